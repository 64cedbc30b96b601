/*
 * Coordinates organisation reads and writes over OrganDao, creating a fresh DAO in each method.
 * getOrganInfo merges base data, parameter values and permission ids into one OrganBean.
 * saveOrganInfo parses string arrays and writes base data, then parameters, then permissions.
 * deleteOrgan and moveOrgan check every id before changing anything and return 0, 1 or 2.
 */
package com.dormetia.pms.platform.organ.service;

import com.dormetia.pms.platform.base.MaxID;
import com.dormetia.pms.platform.organ.bean.OrganBean;
import com.dormetia.pms.platform.organ.bean.OrganParaBean;
import com.dormetia.pms.platform.organ.dao.OrganDao;
import com.dormetia.pms.platform.tool.BeanTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrganCtrl {

	public OrganCtrl() {
	}

	/**
	 * 获取组织机构信息(含扩展属性和权限)
	 * 
	 * @param organId
	 *            String
	 * @return OrganBean 若没有，返回null
	 */
	public OrganBean getOrganInfo(String organId) {
		OrganDao dao = new OrganDao();
		OrganBean bean = dao.getOrganInfo(organId);
		// A null bean ends the call before parameters or permissions are read.
		if (bean == null)
			return null;
		// 获取组织扩展属性
		List arrParaValue = this.getOrganParaValue(organId, String.valueOf(bean.getOrganTypeCode()));
		if (arrParaValue != null) {
			for (int i = 0; i < arrParaValue.size(); i++) {
				Map item = (Map) arrParaValue.get(i);
				bean.setParameter((String) item.get("id"), item.get("value"));
			}
		}
		// 获得组织的权限信息
		List arrLimitValue = dao.getOrganLimit(organId);
		if (arrLimitValue != null) {
			for (int i = 0; i < arrLimitValue.size(); i++) {
				bean.setLimitInfo((String) arrLimitValue.get(i));
			}
		}
		return bean;
	}

	/**
	 * 得到下级组织机构的信息
	 * 
	 * @param organId
	 *            String
	 * @return List OrganBean的集合，若没有，返回null
	 */
	public List getOrganSubOrganId(String organId) {
		OrganDao dao = new OrganDao();
		return dao.getOrganSub(organId);
	}

	/**
	 * 
	 * @param organId
	 *            String
	 * @param organTypeId
	 *            String 组织类型代码
	 * @return List
	 */
	public List getOrganParaValue(String organId, String organTypeId) {
		// Returns one map per parameter defined for the type, with keys id, name and value, and a
		// parameter with no stored value gets "". It returns null, not an empty list, when the
		// type has no definitions.
		OrganDao dao = new OrganDao();
		// 获得组织扩展属性
		List arrPara = dao.getOrganPara(organTypeId);
		if (arrPara == null)
			return null;
		List arrValue = dao.getOrganParaValue(organId);
		if (arrValue == null)
			arrValue = new ArrayList();
		List arrParaValue = new ArrayList();
		for (int i = 0; i < arrPara.size(); i++) {
			OrganParaBean bean = (OrganParaBean) arrPara.get(i);
			Map item = new HashMap();
			String paraId = bean.getParaId();
			item.put("id", paraId);
			item.put("name", bean.getParaName());
			String strValue = "";
			// Linear search in which the first value row with the same paraId wins, so any later
			// duplicates are ignored.
			for (int j = 0; j < arrValue.size(); j++) {
				OrganParaBean valueBean = (OrganParaBean) arrValue.get(j);
				if (paraId.equals(valueBean.getParaId())) {
					strValue = valueBean.getParaValue();
					break;
				}
			}
			item.put("value", strValue);
			arrParaValue.add(item);
		}
		if (arrParaValue.size() <= 0) {
			return null;
		}
		return arrParaValue;
	}

	/**
	 * 
	 * @param organId
	 *            String
	 * @param baseData
	 *            String[]
	 * @param paraData
	 *            String[]
	 * @param limiData
	 *            String[]
	 * @return boolean
	 */
	public boolean saveOrganInfo(String organId, String[] baseData, String[] paraData, String[] limiData) {
		OrganDao dao = new OrganDao();
		boolean bRes = false;
		List arrBaseData = new ArrayList();
		for (int i = 0; i < baseData.length; i++) {
			String str = baseData[i];
			// Each entry loses its first and last characters before BeanTool.parse, so an entry
			// shorter than two characters throws.
			Map item = (Map) BeanTool.parse(str.substring(1, str.length() - 1));
			arrBaseData.add(item);
		}
		OrganBean bean = dao.getOrganInfo(organId);
		if (bean != null) {
			bRes = dao.updateOrganBaseInfo(organId, arrBaseData);
		} else {
			Map item = new HashMap();
			item.put("fieldName", "SHOWORDER");
			// Only a new organisation gets SHOWORDER from MaxID for the organisation table;
			// existing ones keep theirs.
			item.put("fieldValue", String.valueOf(MaxID.getMaxID("JXD7_XT_ORGANISE", "SHOWORDER")));
			arrBaseData.add(item);
			bRes = dao.insertOrganBaseInfo(organId, arrBaseData);
		}
		// Only a failed base save returns false; the parameter and permission writes run
		// afterwards, and their results are not checked.
		if (bRes == false)
			return false;
		List arrParaData = new ArrayList();
		// The parameter and permission arrays are read from index 1, so their element 0 is never
		// used.
		for (int i = 1; i < paraData.length; i++) {
			String str = paraData[i];
			Map item = (Map) BeanTool.parse(str.substring(1, str.length() - 1));
			arrParaData.add(item);
		}
		dao.updateOrganParaInfo(organId, arrParaData);
		List arrLimitData = new ArrayList();
		for (int i = 1; i < limiData.length; i++) {
			arrLimitData.add(limiData[i]);
		}
		dao.updateOrganLimiInfo(organId, arrLimitData);
		return true;
	}

	/**
	 * 删除组织机构
	 * 
	 * @param arrOrganId
	 *            String[]
	 * @return int 0:成功 1:失败 2:有下级组织或用户，不能删除
	 */
	public int deleteOrgan(String[] arrOrganId) {
		OrganDao dao = new OrganDao();
		for (int i = 0; i < arrOrganId.length; i++) {
			// All ids are checked before any deletion, so if one has a child organisation or a
			// user, none is deleted and 2 is returned.
			if (dao.getChildOrganInfo(arrOrganId[i]) != null || dao.getUserInfoByDeptId(arrOrganId[i]) != null) {
				return 2;
			}
		}
		if (dao.deleteOrgan(arrOrganId) == false) {
			return 1;
		}
		return 0;
	}

	/**
	 * 移动组织机构
	 * 
	 * @param organId
	 *            String[]
	 * @param orgOrganId
	 *            String 目标组织
	 * @param orgOrganType
	 *            String 目标组织的类型
	 * @return int 0:成功 1:失败 2:目标组织下不允许该类型的组织
	 */
	public int moveOrgan(String[] organId, String orgOrganId, String orgOrganType) {
		OrganDao dao = new OrganDao();
		for (int i = 0; i < organId.length; i++) {
			// Every organisation must be allowed under the target type before any is moved, and
			// one refusal returns 2 with nothing moved.
			if (dao.isChildInOrganType(organId[i], orgOrganType) == false) {
				return 2;
			}
		}
		if (dao.moveOrgan(organId, orgOrganId) == false) {
			return 1;
		}
		return 0;
	}
}
