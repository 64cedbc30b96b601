/*
 * Static lookups of user and department details in two families: the getCurUser methods start from
 * User.getCurrentUser, and the getUser and getOrgan methods start from an id the caller passes.
 * Each getter loads a whole bean through a new UserCtrl or OrganCtrl and reads one property, so
 * reading several properties repeats the lookup. A missing link anywhere in the chain (no current
 * user, no bean, no department id) ends in null, or -1 for int results. Department lookups go
 * user, then department id, then OrganCtrl.getOrganInfo.
 */
package com.dormetia.pms.platform.organ;

import com.dormetia.pms.platform.organ.bean.OrganBean;
import com.dormetia.pms.platform.organ.bean.UserBean;
import com.dormetia.pms.platform.organ.service.OrganCtrl;
import com.dormetia.pms.platform.organ.service.UserCtrl;
import com.dormetia.pms.platform.organize.User;

import java.util.List;
import java.util.Map;

/**
 * Holds no state; every method is static and builds its own controller per call.
 */
public class Organ {
	/**
	 * Description:得到当前登陆用户的信息
	 * @return UserBean 若没有当前用户 返回null
	 */
	public static UserBean getCurUserInfo(){
		UserCtrl userCtrl=new UserCtrl();
		User user=User.getCurrentUser();
		// Null is returned without any query when nobody is current; otherwise the result is
		// exactly what UserCtrl.getUserInfo gives for that id.
		if(user==null) return null;
		return userCtrl.getUserInfo(user.getId());
	}

	/**
	 * Description:得到当前用户的用户代码
	 * @return String 若没有当前用户 返回null
	 */
	public static String getCurUserCode(){
		// Each getCurUser getter repeats this: load the full bean, return null when it is absent,
		// else read one field.
		UserBean ub = Organ.getCurUserInfo();
		if(ub == null) return null;
		return ub.getUserCode();
	}

	/**
	 * Description:得到当前用户的用户名（姓名）
	 */
	public static String getCurUserName(){
		UserBean ub = Organ.getCurUserInfo();
		if(ub == null) return null;
		return ub.getUserName();
	}

	/**
	 * Description:得到当前用户的用户性别代码
	 * @return String  若没有当前用户 返回null
	 */
	public static String getCurUserSex(){
		UserBean ub = Organ.getCurUserInfo();
		if(ub == null) return null;
		return ub.getSexCode();
	}

	/**
	 * Description:得到当前用户的并发用户数
	 * @return int 若没有当前用户 返回-1
	 */
	public static int getCurUserSession(){
		UserBean ub = Organ.getCurUserInfo();
		// -1 marks no user because an int cannot be null; callers test for -1 before using the
		// count.
		if(ub == null) return -1;
		return ub.getMaxSession();
	}

	/**
	 * Description:得到当前用户的有效开始日期
	 * @return String   若没有当前用户 返回null
	 */
	public static String getCurUserValidityStart(){
		UserBean ub = Organ.getCurUserInfo();
		if(ub == null) return null;
		return ub.getValidityStart();
	}

	/**
	 * Description:得到当前用户的有效结束日期
	 * @return String   若没有当前用户 返回null
	 */
	public static String getCurUserValidityEnd(){
		UserBean ub = Organ.getCurUserInfo();
		if(ub == null) return null;
		return ub.getValidityEnd();
	}

	/**
	 * Description:得到当前用户的参数信息
	 * @return Map  若没有当前用户 返回null
	 */
	public static Map getCurUserPara(){
		UserBean ub = Organ.getCurUserInfo();
		if(ub == null) return null;
		// Null when there is no current user or no bean; otherwise whatever map the bean returns.
		return ub.getParameter();
	}

	/**
	 * Description: 根据参数ID得到当前用户的参数值
	 * @param paraId,String  参数id
	 * @return Object ,Map中的Object
	 */
	public static Object getCurUserOneParaValue(String paraId){
		Map userP = Organ.getCurUserPara();
		if(userP == null) return null;
		// Null here can mean no current user, no parameter map, a missing key or a key mapped to
		// null, and these cannot be told apart.
		return userP.get(paraId);
	}

	/**
	 * Description:得到当前用户的权限信息
	 * @return List   若没有当前用户 返回null
	 */
	public static List getCurUserLimit(){
		UserBean ub = Organ.getCurUserInfo();
		if (ub==null) return null;
		// Null when no current user or no bean; otherwise the bean's own rights list.
		return ub.getLimitInfo();
	}

	/**
	 * Description: 得到当前用户所属部门的ID
	 */
	public static String getCurUserOrganId(){
		User user=User.getCurrentUser();
		if(user==null) return null;
		// Takes the department id straight from the session User via getDeptId, unlike
		// getUserOrganId, which reads getOrganId from the UserBean loaded by UserCtrl.
		return user.getDeptId();
	}

	/**
	 * Description:将当前用户所属部门的所有信息封装在一个bean中
	 */
	public static OrganBean getCurUserOrganInfo(){
		User user=User.getCurrentUser();
		if(user==null) return null;
		String organId=user.getDeptId();
		// Both the user and its department id are checked so getOrganInfo never receives null.
		if(organId==null) return null;
		OrganCtrl organCtrl=new OrganCtrl();
		return organCtrl.getOrganInfo(organId);
	}

	/**
	 * Description:得到当前用户所在部门的部门代码
	 */
	public static String getCurUserOrganCode(){
		// Each getCurUserOrgan getter reloads the department through getCurUserOrganInfo, so
		// reading code and name costs two full lookups.
		OrganBean ob = Organ.getCurUserOrganInfo();
		if (ob==null) return null;
		return ob.getOrganCode();
	}

	/**
	 * Description:得到当前用户所在部门的部门名
	 */
	public static String getCurUserOrganName(){
		OrganBean ob = Organ.getCurUserOrganInfo();
		if (ob==null) return null;
		return ob.getOrganName();
	}

	/**
	 * Description:得到当前用户所在部门的部门类型代码
	 */
	public static int getCurUserOrganTypeCode(){
		OrganBean ob = Organ.getCurUserOrganInfo();
		// -1 means no department was found, as in the other int getters.
		if (ob==null) return -1;
		return ob.getOrganTypeCode();
	}

	/**
	 * Description:得到当前用户所在部门的有效开始日期
	 */
	public static String getCurUserOrganValidityStart(){
		OrganBean ob = Organ.getCurUserOrganInfo();
		if (ob==null) return null;
		return ob.getValidityStart();
	}

	/**
	 * Description:得到当前用户所在部门的有效结束日期
	 */
	public static String getCurUserOrganValidityEnd(){
		OrganBean ob = Organ.getCurUserOrganInfo();
		if (ob==null) return null;
		return ob.getValidityEnd();
	}

	/**
	 * Description:得到当前用户所在部门的部门参数集合
	 */
	public static Map getCurUserOrganPara(){
		OrganBean ob = Organ.getCurUserOrganInfo();
		if(ob==null) return null;
		return ob.getParameter();
	}

	/**
	 * Description:根据参数ID得到当前用户所在部门的某个参数对应的值
	 * @param paraId,String  参数ID
	 * @return Object ,与参数id对应的参数值
	 */
	public static Object getCurUserOneOrganPara(String paraId){
		Map oraganP = Organ.getCurUserOrganPara();
		if(oraganP==null) return null;
		return oraganP.get(paraId);
	}

	/**
	 * Description: 得到当前用户所在部门的部门权限
	 */
	public static List getCurUserOrganLimit(){
		OrganBean ob = Organ.getCurUserOrganInfo();
		if(ob==null) return null;
		return ob.getLimitInfo();
	}

	/**
	 * Description: 得到当前用户所在部门的所有下级部门的信息封装到List中
	 */
	public static List getCurUserOrganSub(){
		// Based on the session department id, so the list is null when there is no user or no
		// department id.
		String organId=Organ.getCurUserOrganId();
		if(organId==null) return null;
		OrganCtrl organCtrl=new OrganCtrl();
		return organCtrl.getOrganSubOrganId(organId);
	}

	/**
	 * Description: 按用户ID得到用户信息，UserBean
	 * @param userId,String 用户ID
	 */
	public static UserBean getUserInfo(String userId){
		UserCtrl userCtrl=new UserCtrl();
		// userId goes to UserCtrl as given and its result is returned unchanged.
		return userCtrl.getUserInfo(userId);
	}

	/**
	 * Description:按用户ID得到用户代码
	 * @param userId,String 用户ID
	 */
	public static String getUserCode(String userId){
		UserBean ub = Organ.getUserInfo(userId);
		if(ub == null) return null;
		return ub.getUserCode();
	}

	/**
	 * Description:按用户ID得到用户名
	 * @param userId,String 用户ID
	 */
	public static String getUserName(String userId){
		UserBean ub = Organ.getUserInfo(userId);
		if(ub == null) return null;
		return ub.getUserName();
	}

	/**
	 * Description:按用户ID得到用户性别代码
	 * @param userId,String 用户ID
	 */
	public static String getUserSex(String userId){
		UserBean ub = Organ.getUserInfo(userId);
		if(ub == null) return null;
		return ub.getSexCode();
	}

	/**
	 * Description:按用户ID得到用户的并发用户数
	 * @param userId,String 用户ID
	 */
	public static int getUserSession(String userId){
		UserBean ub = Organ.getUserInfo(userId);
		// As with getCurUserSession, -1 marks an id with no matching bean.
		if(ub == null) return -1;
		return ub.getMaxSession();
	}

	/**
	 * Description: 按用户ID得到用户有效开始日期
	 * @param userId,String 用户ID
	 */
	public static String getUserValidityStart(String userId){
		UserBean ub = Organ.getUserInfo(userId);
		if(ub == null) return null;
		return ub.getValidityStart();
	}

	/**
	 * Description:按用户ID得到用户有效结束日期
	 * @param userId,String 用户ID
	 */
	public static String getUserValidityEnd(String userId){
		UserBean ub = Organ.getUserInfo(userId);
		if(ub == null) return null;
		return ub.getValidityEnd();
	}

	/**
	 * Description:按用户Id得到用户参数集合
	 * @param userId,String 用户ID
	 */
	public static Map getUserPara(String userId){
		UserBean ub = Organ.getUserInfo(userId);
		if(ub == null) return null;
		return ub.getParameter();
	}

	/**
	 * Description:按用户ID和参数Id得到特定的用户参数
	 * @param userId,String 用户ID
	 * @param paraId ,String 参数ID
	 */
	public static Object getUserOneParaValue(String userId,String paraId){
		Map userP = Organ.getUserPara(userId);
		if(userP == null) return null;
		// Example: getUserOneParaValue("u1","p") loads u1's bean once, takes its parameter map and
		// returns the value under key p, or null.
		return userP.get(paraId);
	}

	/**
	 * Description:按用户Id得到用户权限集合
	 * @param userId,String 用户ID
	 */
	public static List getUserLimit(String userId){
		 UserBean ub=Organ.getUserInfo(userId);
		if (ub==null) return null;
		 return ub.getLimitInfo();
	}

	/**
	 * Description:按用户ID得到用户所属部门的部门id
	 * @param userId,String 用户ID
	 */
	public static String getUserOrganId(String userId){
		UserBean ub= Organ.getUserInfo(userId);
		if(ub==null) return null;
		// Example: getUserOrganName("u1") reaches this for the department id, then calls
		// OrganCtrl.getOrganInfo with it, then reads getOrganName.
		return ub.getOrganId();
	}

	/**
	 * Description:按用户ID得到用户所在部门的信息，封装到OrganBean中
	 * @param userId,String 用户ID
	 */
	public static OrganBean getUserOrganInfo(String userId){
		// A missing user or a user without department id stops the chain here with null.
		String organId=Organ.getUserOrganId(userId);
		if(organId==null) return null;
		OrganCtrl organCtrl=new OrganCtrl();
		return organCtrl.getOrganInfo(organId);
	}

	/**
	 * Description:按用户ID得到用户所在部门的部门代码
	 * @param userId,String 用户ID
	 */
	public static String getUserOrganCode(String userId){
		OrganBean ob = Organ.getUserOrganInfo(userId);
		if (ob==null) return null;
		return ob.getOrganCode();
	}

	/**
	 * Description:按用户ID得到用户所在部门的部门名
	 * @param userId,String 用户ID
	 */
	public static String getUserOrganName(String userId){
		OrganBean ob = Organ.getUserOrganInfo(userId);
		if (ob==null) return null;
		return ob.getOrganName();
	}

	/**
	 * Description:按用户ID得到用户所在部门的部门类型代码
	 * @param userId,String 用户ID
	 */
	public static int getUserOrganTypeCode(String userId){
		OrganBean ob = Organ.getUserOrganInfo(userId);
		if (ob==null) return -1;
		return ob.getOrganTypeCode();
	}

	/**
	 * Description:按用户ID得到用户所在部门的有效开始日期
	 * @param userId,String 用户ID
	 */
	public static String getUserOrganValidityStart(String userId){
		OrganBean ob = Organ.getUserOrganInfo(userId);
		if (ob==null) return null;
		return ob.getValidityStart();
	}

	/**
	 * Description:按用户ID得到用户所在部门的有效结束日期
	 * @param userId,String 用户ID
	 */
	public static String getUserOrganValidityEnd(String userId){
		OrganBean ob = Organ.getUserOrganInfo(userId);
		if (ob==null) return null;
		return ob.getValidityEnd();
	}

	/**
	 * Description：按用户ID得到用户所在部门的部门参数集合
	 * @param userId,String 用户ID
	 */
	public static Map getUserOrganPara(String userId){
		OrganBean ob = Organ.getUserOrganInfo(userId);
		if(ob==null) return null;
		return ob.getParameter();
	}

	/**
	 * Description: 按用户ID和参数Id得到用户所在部门的部门指定参数
	 * @param userId,String 用户ID
	 * @param paraId ,String 参数ID
	 */
	public static Object getUserOneOrganPara(String userId,String paraId){
		// Called without the Organ prefix, which resolves to the same static method of this class.
		Map oraganP = getUserOrganPara(userId);
		if(oraganP==null) return null;
		return oraganP.get(paraId);
	}

	/**
	 * Description:按用户ID得到用户所在部门的部门权限
	 * @param userId,String 用户ID
	 */
	public static List getUserOrganLimit(String userId){
		OrganBean ob = Organ.getUserOrganInfo(userId);
		if(ob==null) return null;
		return ob.getLimitInfo();
	}

	/**
	 * Description: 按用户Id得到用户所在部门的所有下级部门的信息封装到List中
	 * @param userId,String 用户ID
	 */
	public static List getUserOrganSub(String userId){
		String organId=Organ.getUserOrganId(userId);
		if(organId==null) return null;
		OrganCtrl organCtrl=new OrganCtrl();
		return organCtrl.getOrganSubOrganId(organId);
	}

	/**
	 * Description: 按照维度ID得到部门信息OrganBean
	 * @param organId,String 维度ID
	 */
	public static OrganBean getOrganInfo(String organId){
		OrganCtrl organCtrl=new OrganCtrl();
		// organId is passed straight on; the id-based getOrgan getters below each build on this
		// one lookup.
		return organCtrl.getOrganInfo(organId);
	}

	/**
	 * Description: 通过部门ID得到部门代码
	 * @param organId,String 维度ID
	 */
	public static String getOrganCode(String organId){
		OrganBean ob = Organ.getOrganInfo(organId);
		if (ob==null) return null;
		return ob.getOrganCode();
	}

	/**
	 * Description:得到部门的部门名
	 * @param organId,String 维度ID
	 */
	public static String getOrganName(String organId){
		OrganBean ob = Organ.getOrganInfo(organId);
		if (ob==null) return null;
		return ob.getOrganName();
	}

	/**
	 * Description:得到部门的部门类型代码
	 * @param organId,String 维度ID
	 */
	public static int getOrganTypeCode(String organId){
		OrganBean ob = Organ.getOrganInfo(organId);
		// Returns -1 when the department is not found.
		if (ob==null) return -1;
		return ob.getOrganTypeCode();
	}

	/**
	 * Description:得到部门的有效开始日期
	 * @param organId,String 维度ID
	 */
	public static String getOrganValidityStart(String organId){
		OrganBean ob = Organ.getOrganInfo(organId);
		if (ob==null) return null;
		return ob.getValidityStart();
	}

	/**
	 * Description:得到部门的有效 结束日期
	 * @param organId,String 维度ID
	 */
	public static String getOrganValidityEnd(String organId){
		OrganBean ob = Organ.getOrganInfo(organId);
		if (ob==null) return null;
		return ob.getValidityEnd();
	}

	/**
	 * Description:得到特定部门的部门参数集合
	 * @param organId,String 维度ID
	 */
	public static Map getOrganPara(String organId){
		OrganBean ob = Organ.getOrganInfo(organId);
		if(ob==null) return null;
		return ob.getParameter();
	}

	/**
	 * Description:得到特定部门的部门参数
	 * @param organId,String 维度ID
	 * @param paraId 参数ID
	 */
	public static Object getOneOrganPara(String organId,String paraId){
		Map oraganP = getOrganPara(organId);
		if(oraganP==null) return null;
		return oraganP.get(paraId);
	}

	/**
	 * Description: 得到特定部门的部门权限
	 * @param organId,String 维度ID
	 */
	public static List getOrganLimit(String organId){
		OrganBean ob = Organ.getOrganInfo(organId);
		if(ob==null) return null;
		return ob.getLimitInfo();
	}

	/**
	 * Description: 得到特定部门的所有下级的信息
	 * @param organId,String 维度ID
	 */
	public static List getOrganSub(String organId){
		OrganCtrl organCtrl=new OrganCtrl();
		// organId reaches OrganCtrl as given, with no null check here, unlike the two other
		// sub-department getters.
		return organCtrl.getOrganSubOrganId(organId);
	}
}
