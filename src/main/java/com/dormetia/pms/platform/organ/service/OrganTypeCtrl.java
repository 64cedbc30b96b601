/*
 * Thin checks and writes for organisation types over OrganDao.
 */
package com.dormetia.pms.platform.organ.service;

import com.dormetia.pms.platform.organ.bean.OrganTypeBean;
import com.dormetia.pms.platform.organ.dao.OrganDao;

public class OrganTypeCtrl {

	public OrganTypeCtrl() {
	}

	/**
	 * 检查类型代码是否已被其它类型使用
	 * 
	 * @param sheetId
	 *            String
	 * @param typeId
	 *            int
	 * @return boolean
	 */
	public boolean isReSetOrganTypeId(String sheetId, int typeId) {
		OrganDao dao = new OrganDao();
		// Returns true only when the code is held by a different type row; a free code, or one
		// held by the same sheetId, gives false.
		OrganTypeBean bean = dao.getOrganTypeInfoWithCode(typeId);
		if (bean == null) {
			return false;
		}
		if (bean.getSheetId().equals(sheetId)) {
			return false;
		}
		return true;
	}

	/**
	 * 保存下级组织类型
	 */
	public boolean saveChildOrganType(String typeId, String[] cTypeId) {
		OrganDao dao = new OrganDao();
		return dao.updateOrganTypeChild(typeId, cTypeId);
	}

	/**
	 * 删除，返回删除了多少条数据
	 */
	public int deleteOrganType(String[] arrSheetId) {
		OrganDao dao = new OrganDao();
		if (dao.deleteOrganType(arrSheetId) == false) {
			return 0;
		}
		// Reports the number of ids passed in, not a count from the database; 0 means the DAO
		// reported failure.
		return arrSheetId.length;
	}
}
