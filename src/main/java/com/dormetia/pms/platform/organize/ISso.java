package com.dormetia.pms.platform.organize;

/**
 * 平台与单点登录系统的交互接口<br>
 * 实现该接口
 */
public interface ISso {
	/**
	 * 获得当前用户信息
	 * 
	 * @param clientIP
	 *            客户端IP
	 * @return 序列化 的用户信息格式如下
	 * 
	 * <pre>
	 *               &lt;?xml version =&quot;1.0&quot; encoding=&quot;UTF-8&quot;?&gt; 
	 *               &lt;LoginUser> 
	 *                &lt;UserId>当前登录用户ID&lt;/UserId> 
	 *                &lt;RoleId>当前登录用户角色ID&lt;/RoleId> 
	 *                &lt;UserLoginInfo>用户登录信息&lt;/UserLoginInfo> 
	 *                &lt;UserStatus>用户状态&lt;/UserStatus> 
	 *               &lt;/LoginUser>
	 * </pre>
	 */
	public String getLoginUser(String clientIP) throws Exception;

	/**
	 * 获得所有用户 <br>
	 * 格式如下:
	 * 
	 * <pre>
	 *               &lt;?xml version =&quot;1.0&quot; encoding=&quot;UTF-8&quot;?&gt; 
	 *               &lt;Users> 
	 *                &lt;PowerUser>
	 *                    &lt;UserId>PowerUser1&lt;/UserId>
	 *                    &lt;UserName>PowerUser1&lt;/UserName>
	 *                 &lt;/PowerUser>
	 *                 &lt;PowerUser> 
	 *                    &lt;UserId>PowerUser2&lt;/UserId> 
	 *                    &lt;UserName>PowerUser2&lt;/UserName> 
	 *                 &lt;/PowerUser> 
	 *               &lt;/Users>
	 * </pre>
	 * 
	 * @return 序列化的用户信息
	 * @throws Exception
	 */
	public String getUsers() throws Exception;

	/**
	 * 获得组织内的用户, <br>
	 * 格式如下:
	 * 
	 * <pre>
	 * 	&lt;?xml version =&quot;1.0&quot; encoding=&quot;UTF-8&quot;?&gt; 
	 * 	&lt;Organise> 
	 *     &lt;Id>G00002&lt;/Id>
	 *     &lt;PowerUser>
	 *     	&lt;UserId>PowerUser2&lt;/UserId>
	 *     	&lt;UserName>PowerUser2&lt;/UserName>
	 *     &lt;/PowerUser>
	 * &lt;/Organise>
	 * </pre>
	 * 
	 * @param organiseId
	 *            组织ID
	 * @return 序列化的用户信息
	 * @throws Exception
	 */
	public String getUsersOfOrg(String organiseId) throws Exception;

	/**
	 * 获得顶层组织
	 * 
	 * <pre>
	 *               &lt;?xml version =&quot;1.0&quot; encoding=&quot;UTF-8&quot;?&gt; 
	 *               &lt;Organises> 
	 *                 &lt;Organise> 
	 *                    &lt;id>G00000&lt;/id> 
	 *                    &lt;OrganName>G00000&lt;/OrganName>
	 *                    &lt;ShowOrder>0&lt;/ShowOrder>
	 *                 &lt;/Organise>
	 *               &lt;/Organises>
	 * </pre>
	 * 
	 * @return 序列化的组织
	 * @throws Exception
	 */
	public String getOrgs() throws Exception;

	/**
	 * 获得组织的子组织
	 * 
	 * <pre>
	 * 	&lt;?xml version =&quot;1.0&quot; encoding=&quot;UTF-8&quot;?&gt;
	 * 	&lt;Organises> 
	 *     &lt;Organise> 
	 *         &lt;Id>G00001&lt;/Id> 
	 *         &lt;OrganName> 猫 满&lt;/OrganName>
	 *         &lt;ShowOrder>0&lt;/ShowOrder>
	 *     &lt;/Organise>
	 *     &lt;Organise> 
	 *         &lt;Id>G00003&lt;/Id> 
	 *         &lt;OrganName> 狗 满&lt;/OrganName>
	 *         &lt;ShowOrder>0&lt;/ShowOrder>
	 *      &lt;/Organise>
	 *  &lt;/Organises>
	 * </pre>
	 * 
	 * @param organiseId
	 *            组织ID
	 * @return 序列化的组织
	 * @throws Exception
	 */
	public String getOrgsOfOrg(String organiseId) throws Exception;

	/**
	 * 获得顶层角色
	 * 
	 * <pre>
	 *     &lt;?xml version =&quot;1.0&quot; encoding=&quot;UTF-8&quot;?&gt; 
	 *                      &lt;Roles> 
	 *                         &lt;Role> 
	 *                            &lt;Id>R00000&lt;/Id> 
	 *                            &lt;RoleName>虚拟角色&lt;/RoleName>
	 *                               &lt;ShowOrder>0&lt;/ShowOrder>
	 *                         &lt;/Role>
	 *                     &lt;/Roles>
	 * </pre>
	 * 
	 * @return 序列化的角色
	 * @throws Exception
	 */
	public String getRoles() throws Exception;

	/**
	 * 添加用户
	 * @param organiseId 所属组织
	 * @param userId
	 * @param userName
	 * @param pwd
	 */
	public void addUser(String organiseId, String userId, String userName, String pwd) throws Exception;
	
	/**
	 * 更新用户信息
	 * @param organiseId 所属组织
	 * @param userId
	 * @param userName
	 */
	public void modifyUser(String organiseId, String userId, String userName, String pwd) throws Exception;
	public void deleteUser(String userId) throws Exception;
	public void addOrg(String parentOrganiseId, String organizeId, String name) throws Exception;
	public void modifyOrg(String parentOrganiseId, String organizeId, String name) throws Exception;
	public void deleteOrg(String organizeId) throws Exception;
}
