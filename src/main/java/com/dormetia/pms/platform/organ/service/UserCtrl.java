/*
 * Service layer for user records: each public method makes its own OrganDao and turns page input
 * into DAO calls, or DAO results into a UserBean. getUserInfo combines the base row with extended
 * parameters from getUserParaValue and permission entries from getUserLimitValue. saveUserInfo
 * writes base data, then parameters, then permissions, and stops at the first step the DAO reports
 * as failed. Deletion, moving, password reset and user-code checks report their outcome as a
 * boolean or a small integer code.
 */
package com.dormetia.pms.platform.organ.service;

import com.dormetia.pms.platform.base.MaxID;
import com.dormetia.pms.platform.organ.bean.UserBean;
import com.dormetia.pms.platform.organ.bean.UserParaBean;
import com.dormetia.pms.platform.organ.dao.OrganDao;
import com.dormetia.pms.platform.tool.BeanTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCtrl {

	public UserCtrl() {
	}

	/**
	 * 
	 * @param userId
	 *            String
	 * @return UserBean
	 */
	public UserBean getUserInfo(String userId) {
		OrganDao dao = new OrganDao();
		UserBean bean = dao.getUserInfo(userId);
		// A missing base record ends the lookup before any parameter or permission query runs.
		if (bean == null)
			return null;
		// 获取用户扩展属性
		List arrParaValue = this.getUserParaValue(userId);
		if (arrParaValue != null) {
			for (int i = 0; i < arrParaValue.size(); i++) {
				Map item = (Map) arrParaValue.get(i);
				// Each entry from getUserParaValue carries the parameter id under "id" and its
				// value under "value". A parameter the user never set arrives with an empty
				// string.
				bean.setParameter((String) item.get("id"), item.get("value"));
			}
		}
		// 获得用户的权限信息
		List arrLimitValue = this.getUserLimitValue(userId);
		if (arrLimitValue != null) {
			for (int i = 0; i < arrLimitValue.size(); i++) {
				bean.setLimitInfo((String) arrLimitValue.get(i));
			}
			return bean;
		}
		return bean;
	}

	/**
	 * 
	 * @param userId
	 *            String
	 * @return List
	 */
	public List getUserParaValue(String userId) {
		OrganDao dao = new OrganDao();
		// 获得用户扩展属性
		List arrPara = dao.getUserPara();
		// Without parameter definitions there is nothing to list, so null is returned, the same
		// result as an empty list at the end.
		if (arrPara == null)
			return null;
		List arrValue = dao.getUserParaValue(userId);
		// A user with no stored values still gets one entry per defined parameter, each with an
		// empty value.
		if (arrValue == null)
			arrValue = new ArrayList();
		List arrParaValue = new ArrayList();
		for (int i = 0; i < arrPara.size(); i++) {
			UserParaBean bean = (UserParaBean) arrPara.get(i);
			Map item = new HashMap();
			String paraId = bean.getParaId();
			item.put("id", paraId);
			item.put("name", bean.getParaName());
			String strValue = "";
			// Linear search over the user's values where the first matching id wins, so a second
			// stored value for the same parameter is ignored. The cost is the number of
			// definitions times the number of values.
			for (int j = 0; j < arrValue.size(); j++) {
				UserParaBean valueBean = (UserParaBean) arrValue.get(j);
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
	 * @param userId
	 *            String
	 * @return List
	 */
	public List getUserLimitValue(String userId) {
		OrganDao dao = new OrganDao();
		return dao.getUserLimitHasParent(userId);
	}

	/**
	 * 
	 * @param userId
	 *            String
	 * @param baseData
	 *            String[]
	 * @param paraData
	 *            String[]
	 * @param limiData
	 *            String[]
	 * @return boolean
	 */
	public boolean saveUserInfo(String userId, String[] baseData, String[] paraData, String[] limiData) {
		OrganDao dao = new OrganDao();
		boolean bRes = false;
		List arrBaseData = new ArrayList();
		for (int i = 0; i < baseData.length; i++) {
			String str = baseData[i];
			// Each entry loses its first and last character before BeanTool.parse, e.g. an entry
			// of length 10 is parsed from characters 1 through 8. An entry shorter than two
			// characters makes substring throw.
			Map item = (Map) BeanTool.parse(str.substring(1, str.length() - 1));
			arrBaseData.add(item);
		}
		UserBean bean = dao.getUserInfo(userId);
		if (bean != null) {
			bRes = dao.updateUserBaseInfo(userId, arrBaseData);
		} else {
			// A new user also gets a SHOWORDER field from MaxID over JXD7_XT_USER, appended in the
			// same fieldName/fieldValue form the DAO receives for the other base fields.
			Map item = new HashMap();
			item.put("fieldName", "SHOWORDER");
			item.put("fieldValue", String.valueOf(MaxID.getMaxID("JXD7_XT_USER", "SHOWORDER")));
			arrBaseData.add(item);
			bRes = dao.insertUserBaseInfo(userId, arrBaseData);
		}
		// A failed base write returns before parameters and permissions are touched.
		if (bRes == false)
			return false;
		List arrParaData = new ArrayList();
		// Starts at index 1, so the first element of paraData is never parsed; the limiData loop
		// below skips its first element the same way. The remaining entries are stripped of their
		// outer characters like the base data.
		for (int i = 1; i < paraData.length; i++) {
			String str = paraData[i];
			Map item = (Map) BeanTool.parse(str.substring(1, str.length() - 1));
			arrParaData.add(item);
		}
		bRes = dao.updateUserParaInfo(userId, arrParaData);
		if (bRes == false)
			return false;
		List arrLimitData = new ArrayList();
		for (int i = 1; i < limiData.length; i++) {
			String str = limiData[i];
			arrLimitData.add(str);
		}
		bRes = dao.updateUserLimiInfo(userId, arrLimitData);
		return bRes;
	}

	/**
	 * 
	 * @param arrUserId
	 *            String[]
	 * @return int
	 */
	public int deleteUser(String[] arrUserId) {
		OrganDao dao = new OrganDao();
		// 查询是否有流程数据
		List arr = dao.getUserFlowInfo(arrUserId);
		// Return codes: 2 when getUserFlowInfo returns any list, and then no deletion is
		// attempted; 1 when the DAO deletion fails; 0 on success.
		if (arr != null) {
			return 2;
		} else {
			if (dao.deleteUser(arrUserId) == false) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * 
	 * @param arrUserId
	 *            String[]
	 * @param orgOrganId
	 *            String
	 * @return int
	 */
	public int moveUser(String[] arrUserId, String orgOrganId) {
		OrganDao dao = new OrganDao();
		if (dao.moveUser(arrUserId, orgOrganId) == false) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * 重置密码
	 * 
	 * @param arrUserId
	 *            String[]
	 * @return boolean
	 */
	public boolean initUserPassWord(String[] arrUserId) {
		OrganDao dao = new OrganDao();
		// Users are updated one at a time, all with the same fixed stored value. The first failure
		// returns false, and users earlier in the array have already had their update call made.
		for (int i = 0; i < arrUserId.length; i++) {
			if (dao.updateUserPassWord(arrUserId[i], "21E7D8C79D965D2BC334DAD71B147B76") == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 检查是否可以保存用户代码
	 * 
	 * @param userCode
	 *            String
	 * @return boolean
	 */
	public boolean isReSetUserCode(String userId, String userCode) {
		OrganDao dao = new OrganDao();
		UserBean bean = dao.getUserInfoWithUserCode(userCode);
		// Returns true only when userCode belongs to a user whose id differs from userId. An
		// unused code, or the user's own code, gives false.
		if (bean == null) {
			return false;
		}
		if (userId.equals(bean.getUserId())) {
			return false;
		}
		return true;
	}
}
