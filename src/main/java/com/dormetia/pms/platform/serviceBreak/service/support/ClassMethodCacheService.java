/*
 * Holds up to 1000 ClassMethodPo records in a synchronized LRUCache keyed by class name joined to
 * method name, and falls back to the DAO on a miss. The DAO and the map are static, so all
 * instances share one cache. Status updates remove entries by sheet id so that the next read
 * reloads them from the database.
 */
package com.dormetia.pms.platform.serviceBreak.service.support;

import com.dormetia.hussar.core.base72.Factory;
import com.dormetia.pms.platform.serviceBreak.dao.ClassMethodDao;
import com.dormetia.pms.platform.serviceBreak.po.ClassMethodPo;
import com.dormetia.pms.platform.serviceBreak.service.IClassMethodCacheService;
import com.dormetia.pms.platform.tool.LRUCache;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class ClassMethodCacheService implements IClassMethodCacheService {
	private static final Logger log = Logger
			.getLogger(ClassMethodCacheService.class);
	private static ClassMethodDao classMethodDao;
	private static final int maxSize = 1000;
	private static final Map<String, ClassMethodPo> cacheMap;
	static {
		try {
			classMethodDao = (ClassMethodDao) Factory
					.getDao(ClassMethodDao.class);
		} catch (Exception e) {
			log.error("属性：ClassMechodDao classMethodDao 初始化异常！");
			e.printStackTrace();
		}

		cacheMap = Collections
				.synchronizedMap(new LRUCache(maxSize));
	}

	public ClassMethodPo getFromCache(String className, String methodName)
			throws Exception {
		// For example, class "a.B" and method "run" give the key "a.Brun".
		String key = className + methodName;
		// 从缓存里取
		ClassMethodPo po = cacheMap.get(key);
		if (po == null) {
			// 如果查不到，从数据库里读取
			po = classMethodDao.getByName(className, methodName);
			if (po != null) {
				// 如果读取到，放入缓存里
				this.addToCache(po);
			}
		}
		return po;
	}

	// 删除相应的缓存
	public boolean delFromCache(String[] sheetids) throws Exception {
		ClassMethodPo po;
		for (String sheetid : sheetids) {
			// 根据sheetid从数据库里查询这个黑白名单
			po = classMethodDao.getById(sheetid);
			this.delFromCache(po);
		}
		return true;
	}

	public boolean delFromCache(ClassMethodPo po) {
		String key = po.getClassName() + po.getMethodName();
		cacheMap.remove(key);
		return true;
	}

	public boolean addToCache(ClassMethodPo po) {
		String key = po.getClassName() + po.getMethodName();
		// At the size limit, the first key from the key set's iterator is removed before the new
		// entry is put.
		if (cacheMap.size() >= maxSize) {
			// 如果缓存已满，移除一个最旧的key
			Set<String> keys = cacheMap.keySet();
			Iterator<String> it = keys.iterator();
			if (it.hasNext()) {
				String temp = it.next();
				cacheMap.remove(temp);
			}
		}

		cacheMap.put(key, po);
		return true;
	}
}
