/*
 * Core implementation of IClassMethodService. Saves and name lookups go straight to the DAO, which
 * a static block loads once. The two status updates also remove the affected records from the
 * cache service, so the cache does not keep serving the previous black or white status.
 */
package com.dormetia.pms.platform.serviceBreak.service.support;

import com.dormetia.hussar.core.base72.Const;
import com.dormetia.hussar.core.base72.Factory;
import com.dormetia.pms.platform.serviceBreak.dao.ClassMethodDao;
import com.dormetia.pms.platform.serviceBreak.po.ClassMethodPo;
import com.dormetia.pms.platform.serviceBreak.service.IClassMethodCacheService;
import com.dormetia.pms.platform.serviceBreak.service.IClassMethodService;

import org.apache.log4j.Logger;

/**
 * 接口实现类
 * 
 */
public class ClassMethodService implements IClassMethodService {

	private static final Logger log = Logger
			.getLogger(ClassMethodService.class);

	private static ClassMethodDao dao;
	static {
		try {
			dao = (ClassMethodDao) Factory.getDao(ClassMethodDao.class);
		} catch (Exception e) {
			log.error("属性：ClassMechodDao dao 初始化异常！");
			e.printStackTrace();
		}
	}

	public boolean save(ClassMethodPo po) throws Exception {

		return dao.save(po);
	}

	public ClassMethodPo getByName(String className, String methodName)
			throws Exception {

		return dao.getByName(className, methodName);
	}

	public boolean updateToBlack(String[] sheetIds) throws Exception {

		// An empty array skips both the database and the cache and reports true.
		if (sheetIds.length > 0) {
			// The database is changed before the cache entries are removed, so a read-through
			// after the removal loads the new status.
			boolean result = dao.updateToBlack(sheetIds);

			try {
				IClassMethodCacheService cacheService = (IClassMethodCacheService) Factory
						.getService(Const.LAYER.CORE, IClassMethodCacheService.class);
				// A failure here is only logged, so the returned value reflects the database
				// update alone.
				cacheService.delFromCache(sheetIds);
			} catch (Exception e) {
				log.warn("黑白名单缓存删除失败！");
				e.printStackTrace();
			}

			return result;
		} else {
			return true;
		}
	}

	public boolean updateToWhite(String[] sheetIds) throws Exception {

		// Same flow as updateToBlack, using the white-list update.
		if (sheetIds.length > 0) {
			boolean result = dao.updateToWhite(sheetIds);

			try {
				IClassMethodCacheService cacheService = (IClassMethodCacheService) Factory
						.getService(Const.LAYER.CORE, IClassMethodCacheService.class);
				cacheService.delFromCache(sheetIds);
			} catch (Exception e) {
				log.warn("黑白名单缓存删除失败！");
				e.printStackTrace();
			}

			return result;
		} else {
			return true;
		}

	}

}
