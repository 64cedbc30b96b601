/*
 * Issues single sign-on keys, resolves them to a logged-in user, pushes user and department
 * changes out to other systems, and serves as the service side of ISso. getSignalKey stores a new
 * key with the current user's code and issue time through the shared static dao. The
 * loginBySignalKey methods send a key to a remote getLoginUser operation and log in the user code
 * it returns. The invoke* methods read the system list from the dao and call each system's
 * SERVICEURL. The ISso methods read or write through the same dao and return users, departments or
 * roles as JSON-array text.
 */
package com.dormetia.pms.platform.organize;

import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.organize.dao.SsoDao;
import com.dormetia.pms.platform.platWebServices.service.InvokeAplicate;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.tool.Guid;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 单点登录的类
 */
public class Sso implements ISso {
	
	/**
	 * 重要：单点登录服务端的dao对象
	 */
	private static SsoDao dao = SsoDao.createInstance();
	
	/**
	 * 方便用户得到signalKey
	 * @return signalKey
	 * @throws Exception
	 */
	public static String getSignalKey() throws Exception {
		//1.获取一个signalKey
		String key = Guid.create();
		//2.将获取的signalKey和他的签发时间存放到数据库中去
		User user = User.getCurrentUser();
		// The key is stored against the code of whoever is logged in now, so it can only be issued
		// inside an existing login.
		String userId = user.getCode();
		
		// The issue time is stored with the key. getLoginUser later gives the dao a cutoff one
		// minute before its own call time for the same key.
		Calendar calendar = Calendar.getInstance();
		dao.createSignalKey(key,userId,calendar);
				
		return key;
	}
	
	/**
	 * 重要：根据传来的signalKey去验证用户是否已登录，
	 * 如果验证成功，则将登陆用户的信息存放到session中
	 * @param signalKey
	 * @throws Exception
	 */
	public static void loginBySignalKey(String signalKey) throws Exception {
		//1.从配置中取得单点登录服务地址
		String ssoUrl=Global.getConfig("ssourl");
		String ssoWsdlUrl=ssoUrl;
		// Calls the remote getLoginUser operation with one string parameter named signalKey and a
		// timeout argument of 60000. The result is cast to String, so any other return type throws
		// here.
		String loginUser= (String) InvokeAplicate.invokeNetWebServices(ssoWsdlUrl,"getLoginUser",new String[]{"signalKey"},new String[]{"string"},new Object[]{signalKey}, 60000);
		
		//2.验证用户登录：如果验证成功，则将登陆用户的信息存放到session中
		if (!StringTool.isEmpty(loginUser)) {
			// Only a non-empty user code logs anyone in. A null or empty answer returns quietly,
			// without error and without touching the session.
			User.loginNoPass(loginUser);
		}
	}
	
	/**
	 * Does the same as the one-argument version, except that the caller supplies the service
	 * address instead of the ssourl config entry.
	 */
	public static void loginBySignalKey(
		String httpPath,String signalKey) throws Exception {
		//1.使用传入的服务地址验证signalKey
		String ssoWsdlUrl=httpPath;
		String loginUser = null;
		
		loginUser= (String) InvokeAplicate.invokeNetWebServices(ssoWsdlUrl,"getLoginUser",new String[]{"signalKey"},new String[]{"string"},new Object[]{signalKey}, 60000);
		
		//2.验证用户登录：如果验证成功，则将登陆用户的信息存放到session中
		if (!StringTool.isEmpty(loginUser)) {
			User.loginNoPass(loginUser);
		}
	}
	
	/**
	 * 重要：当平台新增用户时需要调用这个方法，通知各子系统新增该用户
	 * @param userId   用户ID
	 * @param userCode 用户代码
	 * @param userName 用户名称
	 * @param deptId   用户所属的部门
	 * @throws Exception 
	 */
	public static void invokeAddUser(
			String userId,String userCode,String userName,String deptId) 
			throws Exception{
		
		List sys = null;
		// Each element is cast to HashMap and read for its SERVICEURL entry. That entry names the
		// address where the system receives change notices.
		sys = dao.getSystem();
		for (int i = 0; i < sys.size(); i++) {
			// The try block is per system, so one unreachable system does not stop the rest.
			// Failures are only printed and never rethrown, so the caller cannot tell which
			// systems missed the change.
			try {
				Map sysInfo = (HashMap) sys.get(i);
				String serviceUrl = (String) sysInfo.get("SERVICEURL");
				// Systems with a blank SERVICEURL are skipped. An element that is not a HashMap
				// throws ClassCastException, which the catch below also swallows.
				if (!StringTool.isEmpty(serviceUrl)) {
					// Sends the addUser operation with four string parameters, in the order
					// userId, userCode, userName, deptId.
					InvokeAplicate.invokeNetWebServices(serviceUrl,"addUser",
							new String[]{"userId","userCode","userName","deptId"},
							new String[]{"string","string","string","string"},
							new Object[]{userId,userCode,userName,deptId}, 60000);
				}
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
		
	}
	/**
	 * 重要：当平台修改用户时需要调用这个方法，通知各子系统修改该用户
	 * @param userId   用户ID
	 * @param userCode 用户代码
	 * @param userName 用户名称
	 * @param deptId   用户所属的部门
	 * @throws Exception 
	 */
	public static void invokeModifyUser(
			String userId,String userCode,String userName,String deptId) 
			throws Exception{
		
		List sys = null;
		sys = dao.getSystem();
		for (int i = 0; i < sys.size(); i++) {
			try {
				Map sysInfo = (HashMap) sys.get(i);
				String serviceUrl = (String) sysInfo.get("SERVICEURL");
				if (!StringTool.isEmpty(serviceUrl)) {
					// Sends the modifyUser operation with the same four parameters, in the same
					// order as invokeAddUser.
					InvokeAplicate.invokeNetWebServices(serviceUrl,"modifyUser",
							new String[]{"userId","userCode","userName","deptId"},
							new String[]{"string","string","string","string"},
							new Object[]{userId,userCode,userName,deptId}, 60000);

				}
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	}
	/**
	 * 重要：当平台删除用户时需要调用这个方法，通知各子系统删除该用户
	 * @param userId   用户ID
	 * @throws Exception 
	 */
	public static void invokeDeleteUser(String userId) throws Exception{
		
		List sys = null;
		sys = dao.getSystem();
		for (int i = 0; i < sys.size(); i++) {
			try {
				Map sysInfo = (HashMap) sys.get(i);
				String serviceUrl = (String) sysInfo.get("SERVICEURL");
				if (!StringTool.isEmpty(serviceUrl)) {
					// Sends the deleteUser operation with the userId only.
					InvokeAplicate.invokeNetWebServices(serviceUrl,"deleteUser",
							new String[]{"userId"},
							new String[]{"string"},
							new Object[]{userId}, 60000);						
				}
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
			//删除本地记录中的该用户
		dao.deleteUser(userId);
	}
	/**
	 * 重要：当平台新增部门时需要调用这个方法，通知各子系统新增该部门
	 * @param orgId    部门ID
	 * @param orgName  部门名称
	 * @param preOrgId 父部门的ID
	 * @throws Exception 
	 */
	public static void invokeAddOrg(
			String orgId,String orgName,String preOrgId) 
			throws Exception{
		
		List sys = null;
		sys = dao.getSystem();
		for (int i = 0; i < sys.size(); i++) {
			try {
				Map sysInfo = (HashMap) sys.get(i);
				String serviceUrl = (String) sysInfo.get("SERVICEURL");
				if (!StringTool.isEmpty(serviceUrl)) {
					// Sends addOrg with orgId, orgName and preOrgId. Like the user broadcasts, it
					// never writes locally.
					InvokeAplicate.invokeNetWebServices(serviceUrl,"addOrg",
							new String[]{"orgId","orgName","preOrgId"},
							new String[]{"string","string","string"},
							new Object[]{orgId,orgName,preOrgId}, 60000);
				}
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	}
	/**
	 * 重要：当平台修改部门时需要调用这个方法，通知各子系统修改该部门
	 * @param orgId    部门ID
	 * @param orgName  部门名称
	 * @param preOrgId 父部门的ID
	 * @throws Exception 
	 */
	public static void invokeModifyOrg(
			String orgId,String orgName,String preOrgId) 
			throws Exception{
		
		List sys = null;
		sys = dao.getSystem();
		for (int i = 0; i < sys.size(); i++) {
			try {
				Map sysInfo = (HashMap) sys.get(i);
				String serviceUrl = (String) sysInfo.get("SERVICEURL");
				if (!StringTool.isEmpty(serviceUrl)) {
					// Sends modifyOrg with the same three parameters as addOrg.
					InvokeAplicate.invokeNetWebServices(serviceUrl,"modifyOrg",
							new String[]{"orgId","orgName","preOrgId"},
							new String[]{"string","string","string"},
							new Object[]{orgId,orgName,preOrgId}, 60000);				
				}
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	}
	/**
	 * 
	 * 重要：当平台删除部门时需要调用这个方法，通知各子系统删除该部门
	 * @param orgId   部门ID
	 * @throws Exception 
	 */
	public static void invokeDeleteOrg(String orgId) throws Exception{
		
		List sys = null;
		sys = dao.getSystem();
		for (int i = 0; i < sys.size(); i++) {
			try {
				Map sysInfo = (HashMap) sys.get(i);
				String serviceUrl = (String) sysInfo.get("SERVICEURL");
				if (!StringTool.isEmpty(serviceUrl)) {
					// Sends deleteOrg with the orgId only. Unlike invokeDeleteUser, nothing is
					// deleted locally here.
					InvokeAplicate.invokeNetWebServices(serviceUrl,"deleteOrg",
							new String[]{"orgId"},
							new String[]{"string"},
							new Object[]{orgId}, 60000);						
				}
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	}


	/**
	 * @see com.dormetia.pms.platform.organize.ISso#getLoginUser(String key)
	 */
	@Override
	public String getLoginUser(String key) throws Exception {
		String userCode = null;
		Calendar time = Calendar.getInstance();
		// Sets the cutoff to one minute before now. For a call at 10:05:30 the dao receives
		// 10:04:30 together with the key.
		time.add(Calendar.MINUTE, -1);
		userCode = dao.getLoginUser(key, time);
		return userCode;
	}
	
	/**
	 * @see com.dormetia.pms.platform.organize.ISso#getUsers
	 */
	@Override
	public String getUsers() throws Exception {
		// Each element must be a Map; its entries become the properties of one JSON object.
		ArrayList users = null;
		users = dao.getUsers();

		// 将用户写成JSON格式...
		StringBuffer buffer = new StringBuffer(128);
		// A null or empty list yields an empty string, not "[]".
		if (users != null && users.size() > 0) {
			buffer.append("[");
			for (int index = 0, len = users.size(); index < len; index++) {
				buffer.append("{");
				Map map = (Map) users.get(index);
				for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					// Keys are written between quotes without escaping, while values go through
					// BeanTool.toJson.
					buffer
						.append("\"").append(entry.getKey()).append("\"")
						.append(":")
						.append(BeanTool.toJson(entry.getValue()))
						.append(",");
				}
				// Trims the comma after the last property. A map with no entries skips this step;
				// otherwise the "{" would be cut and the result would be "}" instead of "{}".
				if (map.size() > 0) {
					buffer.setLength(buffer.length() - 1);
				}
				buffer.append("},");
			}
			// Drops the comma after the last object. For example, rows {A=1} and {B=2} give
			// [{"A":1},{"B":2}].
			buffer.setLength(buffer.length() - 1);
			buffer.append("]");
		}
		return buffer.toString();
	}

	/**
	 * @see com.dormetia.pms.platform.organize.ISso#getUsersOfOrg
	 */
	@Override
	public String getUsersOfOrg(String orgId) throws Exception {
		ArrayList users = null;
		// Uses the same JSON building as getUsers, applied to the dao's users for orgId.
		users = dao.getUsers(orgId);

		// 将用户写成JSON格式...
		StringBuffer buffer = new StringBuffer(128);
		if (users != null && users.size() > 0) {
			buffer.append("[");
			for (int index = 0, len = users.size(); index < len; index++) {
				buffer.append("{");
				Map map = (Map) users.get(index);
				for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					buffer
						.append("\"").append(entry.getKey()).append("\"")
						.append(":")
						.append(BeanTool.toJson(entry.getValue()))
						.append(",");
				}
				if (map.size() > 0) {
					buffer.setLength(buffer.length() - 1);
				}
				buffer.append("},");
			}
			buffer.setLength(buffer.length() - 1);
			buffer.append("]");
		}
		return buffer.toString();
	}

	/**
	 * @see com.dormetia.pms.platform.organize.ISso#getOrgs
	 */
	@Override
	public String getOrgs() throws Exception {
		ArrayList organs = null;
		// Builds the same array-of-objects text from the department rows.
		organs = dao.getOrganizations();

		// 将部门写成JSON格式...
		StringBuffer buffer = new StringBuffer(128);
		if (organs != null && organs.size() > 0) {
			buffer.append("[");
			for (int index = 0, len = organs.size(); index < len; index++) {
				buffer.append("{");
				Map map = (Map) organs.get(index);
				for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					buffer
						.append("\"").append(entry.getKey()).append("\"")
						.append(":")
						.append(BeanTool.toJson(entry.getValue()))
						.append(",");
				}
				if (map.size() > 0) {
					buffer.setLength(buffer.length() - 1);
				}
				buffer.append("},");
			}
			buffer.setLength(buffer.length() - 1);
			buffer.append("]");
		}
		return buffer.toString();
	}

	/**
	 * @see com.dormetia.pms.platform.organize.ISso#getOrgsOfOrg
	 */
	@Override
	public String getOrgsOfOrg(String orgId) throws Exception {
		ArrayList organs = null;
		// Builds the same array-of-objects text from the department rows for orgId.
		organs = dao.getOrganizations(orgId);

		// 将部门写成JSON格式...
		StringBuffer buffer = new StringBuffer(128);
		if (organs != null && organs.size() > 0) {
			buffer.append("[");
			for (int index = 0, len = organs.size(); index < len; index++) {
				buffer.append("{");
				Map map = (Map) organs.get(index);
				for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					buffer
						.append("\"").append(entry.getKey()).append("\"")
						.append(":")
						.append(BeanTool.toJson(entry.getValue()))
						.append(",");
				}
				if (map.size() > 0) {
					buffer.setLength(buffer.length() - 1);
				}
				buffer.append("},");
			}
			buffer.setLength(buffer.length() - 1);
			buffer.append("]");
		}
		return buffer.toString();
	}
	
	/**
	 * @see com.dormetia.pms.platform.organize.ISso#getRoles
	 */
	@Override
	public String getRoles() throws Exception {
		ArrayList organs = null;
		// Builds the same text from the role rows, even though the local variable is named organs.
		organs = dao.getRoles();

		// 将角色写成JSON格式...
		StringBuffer buffer = new StringBuffer(128);
		if (organs != null && organs.size() > 0) {
			buffer.append("[");
			for (int index = 0, len = organs.size(); index < len; index++) {
				buffer.append("{");
				Map map = (Map) organs.get(index);
				for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					buffer
						.append("\"").append(entry.getKey()).append("\"")
						.append(":")
						.append(BeanTool.toJson(entry.getValue()))
						.append(",");
				}
				if (map.size() > 0) {
					buffer.setLength(buffer.length() - 1);
				}
				buffer.append("},");
			}
			buffer.setLength(buffer.length() - 1);
			buffer.append("]");
		}
		return buffer.toString();
	}

	/**
	 * @see com.dormetia.pms.platform.organize.ISso#addUser
	 */
	@Override
	public void addUser(String userId, String userCode, String userName, String deptId) throws Exception {
		// Writes only to the local store through the dao and notifies no other system.
		dao.addUser(userId, userCode, userName, deptId, 0);
	}

	/**
	 * @see com.dormetia.pms.platform.organize.ISso#modifyUser
	 */
	@Override
	public void modifyUser(String userId, String userCode, String userName, String deptId) throws Exception {
		dao.modifyUser(userId, userCode, userName, deptId, 0);
	}

	/**
	 * @see com.dormetia.pms.platform.organize.ISso#deleteUser
	 */
	@Override
	public void deleteUser(String userId) throws Exception {
		// Deletes only the local record; no broadcast goes out.
		dao.deleteUser(userId);
	}

	/**
	 * @see com.dormetia.pms.platform.organize.ISso#addOrg
	 */
	@Override
	public void addOrg(String orgId, String orgName, String preOrgId) throws Exception {
		// Writes only to the local store through the dao and notifies no other system.
		dao.addOrg(orgId, orgName, preOrgId, 0);
	}

	/**
	 * @see com.dormetia.pms.platform.organize.ISso#modifyOrg
	 */
	@Override
	public void modifyOrg(String orgId, String orgName, String preOrgId) throws Exception {
		dao.modifyOrg(orgId, orgName, preOrgId, 0);
	}

	/**
	 * @see com.dormetia.pms.platform.organize.ISso#deleteOrg
	 */
	@Override
	public void deleteOrg(String orgId) throws Exception {
		// Deletes only the local department record.
		dao.deleteOrg(orgId);
	}
}
