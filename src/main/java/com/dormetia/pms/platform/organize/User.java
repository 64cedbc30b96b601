/*
 * Represents a platform user and decides who the current user is. A User is filled from a UserBean
 * by init. getCurrentUser checks a per-thread override first; with no request context it uses the
 * configured timer user, and otherwise the session. The login methods verify the user and call
 * setLogin, which stores it in the session and counts it in a shared map of online users, and
 * logout reverses that count. Roles are copied from the bean or loaded lazily.
 */
package com.dormetia.pms.platform.organize;

import com.dormetia.pms.platform.base.BaseObject;
import com.dormetia.pms.platform.base.Context;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.base.PlatformLogger;
import com.dormetia.pms.platform.organize.dao.UserDao;
import com.dormetia.pms.platform.organize.model.RoleBean;
import com.dormetia.pms.platform.organize.model.UserBean;
import com.dormetia.pms.platform.tool.Base64;
import com.dormetia.pms.platform.tool.Guid;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

// 用户：登录、当前用户、用户信息
public class User extends BaseObject
{
    private static final long serialVersionUID = 2L;
    private static final Logger log = Logger.getLogger(User.class);
    /**
     * One static DAO instance is shared by every static and instance method.
     */
    private static UserDao dao = new UserDao();

    /**
     * 用户登录后，将当前用户信息保存在Session中。以此key为key保存
     */
    public static final String CUR_USER_SESSION_KEY = "_JXDPMSUSER";

    /**
     * Computed once at class loading from Global.getName(); setIcon replaces it for every user.
     */
    public static String icon = Global.getName() + "/pms/platform/image/user.gif";

    // 按线程指定的当前用户(流程自动处理时代替会话中的用户)：{用户, 指定时的请求上下文}
    private static final ThreadLocal curUser = new ThreadLocal();

    // 在线用户：用户ID -> 登录会话数
    private static final Map onlineUsers = new HashMap();

    String code;
    String byName;
    String deptId;
    String deptName;
    String compId;
    String compName;
    String dept2Id;
    String dept2Name;
    String jobNumber;
    String passwordExpires;
    int status;
    List roles;
    /**
     * Transient, so a User restored from serialization starts offline and its logout returns at
     * once.
     */
    private transient boolean online = false;

    public User()
    {
    }

    public void init(UserBean bean)
    {
        // A null bean leaves every field at its default. roles stays null when the bean has no
        // roles, so getRoles later loads them from the DAO; bean.getRoles() itself must not be
        // null.
        if ( bean != null )
        {
            this.id = bean.getUserId();
            this.name = bean.getUserName();
            this.showOrder = bean.getShowOrder();
            this.code = bean.getUserCode();
            this.byName = bean.getByName();
            this.deptId = bean.getDeptId();
            this.deptName = bean.getDeptName();
            this.compId = bean.getCompId();
            this.compName = bean.getCompName();
            this.dept2Id = bean.getDept2Id();
            this.dept2Name = bean.getDept2Name();
            this.jobNumber = bean.getJobNumber();
            this.passwordExpires = bean.getPasswordExpires();
            this.status = bean.getStatus();
            if ( bean.getRoles().size() > 0 )
            {
                this.roles = new ArrayList();
                for ( int i = 0; i < bean.getRoles().size(); i++ )
                {
                    this.roles.add(((RoleBean)bean.getRoles().get(i)).getRoleId());
                }
            }
        }
    }

    // 获取当前用户，没有登录返回null
    public static User getCurrentUser()
    {
        Context context = Global.getContext();
        // The holder is {user, context at the time setCurrentUser ran}.
        Object[] holder = (Object[])curUser.get();
        if ( holder != null )
        {
            // 只在指定时的同一请求(或同一后台任务)内有效
            if ( holder[1] == context )
            {
                return (User)holder[0];
            }
            // A holder from an earlier request no longer applies, so it is dropped and the lookup
            // falls through to the timer user or the session.
            curUser.remove();
        }
        if ( context == null )
        {
            // 无请求的后台任务(定时器)以系统定时用户身份运行
            String timerUserId = Global.getConfig("timeruser");
            // getUser never returns null, so a configured timer user id still yields a User
            // object.
            return StringTool.isEmpty(timerUserId) ? null : getUser(timerUserId);
        }
        return (User)context.getSession(CUR_USER_SESSION_KEY);
    }

    // 指定当前线程的当前用户，null为取消指定
    public static void setCurrentUser(String userId)
    {
        if ( userId == null )
        {
            curUser.remove();
        }
        else
        {
            // Captures the current context so the override expires when a different request runs
            // on this thread. With no context, holder[1] is null and matches any later call that
            // also has no context.
            curUser.set(new Object[] { getUser(userId), Global.getContext() });
        }
    }

    // 判断指定的用户是否为当前用户
    public static boolean isCurrent(String userId)
    {
        User user = getCurrentUser();
        // A null userId gives false, and so does a current user whose id is null.
        return user != null && user.getId() != null && user.getId().equals(userId);
    }

    // 获取指定用户，不存在时返回空用户
    public static User getUser(String userId)
    {
        User user = new User();
        // Never returns null; a null id gives an empty User with a null id.
        if ( userId != null )
        {
            user.init(dao.getUser(userId));
        }
        return user;
    }

    // 获取符合条件的用户(userId -> UserBean)
    public static TreeMap getUser(String limit, String attachTable, String attachLimit)
    {
        return dao.getUser(limit, attachTable, attachLimit);
    }

    public static TreeMap getUserByDept(String[] depts, String limit)
    {
        return dao.getUserByDept(depts, limit);
    }

    public static TreeMap getUserByRole(String[] roles, String limit)
    {
        return dao.getUserByRole(roles, limit);
    }

    // 根据工号获取用户
    public static User getUserByGh(String gh)
    {
        User user = new User();
        user.init(dao.getUserByGh(gh));
        return user;
    }

    // 用户名、密码登录
    public static boolean login(String userCode, String userPass) throws Exception
    {
        UserBean bean = dao.getUserByCode(userCode);
        // The DAO result must be non-null, and an unknown code shows up as a null user id. Unknown
        // users and wrong passwords throw the same LoginException; success always returns true.
        if ( bean.getUserId() == null || userPass == null || !isPassword(bean, userPass) )
        {
            throw new LoginException("用户名或密码错误！");
        }
        User user = new User();
        user.init(bean);
        user.setLogin();
        return true;
    }

    // 用户名、密码均经Base64编码的登录
    public static boolean loginByEncode(String userCode, String userPass) throws Exception
    {
        // Both values are Base64-decoded before the normal login runs.
        return login(Base64.decode(userCode), Base64.decode(userPass));
    }

    // 不验证密码登录(单点登录、扫码登录、微信)
    public static void loginNoPass(String userCode)
    {
        if ( StringTool.isEmpty(userCode) )
        {
            return;
        }
        UserBean bean = dao.getUserByCode(userCode);
        // An unknown code is only logged, and the caller gets no signal of failure.
        if ( bean.getUserId() == null )
        {
            log.warn("登录用户不存在：" + userCode);
            return;
        }
        User user = new User();
        user.init(bean);
        user.setLogin();
    }

    // 用户下线(会话结束时调用)
    public void logout()
    {
        // The online flag stops a second logout of the same object from lowering the count again.
        if ( !online )
        {
            return;
        }
        online = false;
        synchronized ( onlineUsers )
        {
            Integer count = (Integer)onlineUsers.get(id);
            // Example: a count of 2 drops to 1, while a count of 1 or a missing entry removes the
            // key, so userIsOnline turns false.
            if ( count == null || count.intValue() <= 1 )
            {
                onlineUsers.remove(id);
            }
            else
            {
                onlineUsers.put(id, Integer.valueOf(count.intValue() - 1));
            }
        }
        PlatformLogger.log(id, "", "", getName(), PlatformLogger.LOGOUT);
    }

    // 判断用户是否在线
    public static boolean userIsOnline(String userId)
    {
        synchronized ( onlineUsers )
        {
            return onlineUsers.containsKey(userId);
        }
    }

    // 设置用户图标
    public static void setIcon(String appRoot)
    {
        icon = appRoot + "/pms/platform/image/user.gif";
    }

    // 密码按MD5加密后比较；启用PasswordSecurityLevel时再用随机数加密
    private static boolean isPassword(UserBean bean, String userPass)
    {
        String psd = StringTool.encryptStr(userPass);
        String random = bean.getRandomNum();
        // The random step applies only when the setting is exactly "true" and the stored random
        // value is non-empty; the result must equal the stored password field.
        if ( "true".equals(Global.getConfig("PasswordSecurityLevel")) && !StringTool.isEmpty(random) )
        {
            psd = StringTool.encryptStr2(psd, random);
        }
        return psd.equals(bean.getPasswd());
    }

    // 保存到会话中，并记为在线
    private void setLogin()
    {
        Context context = Global.getContext();
        // Without a request context nothing is stored or counted, although login still returns
        // true.
        if ( context == null )
        {
            return;
        }
        User old = (User)context.getSession(CUR_USER_SESSION_KEY);
        if ( old != null )
        {
            // A user already in this session is logged out first, so its online count drops before
            // the new user's count rises.
            old.logout();
        }
        context.setSession(CUR_USER_SESSION_KEY, this);
        // Each login puts a new USERUUID in the session.
        context.setSession("USERUUID", Guid.create());
        synchronized ( onlineUsers )
        {
            Integer count = (Integer)onlineUsers.get(id);
            // Example: the same user logged in on two sessions has a count of 2.
            onlineUsers.put(id, Integer.valueOf(count == null ? 1 : count.intValue() + 1));
        }
        online = true;
        PlatformLogger.log(id, "", "", getName(), PlatformLogger.LOGIN);
    }

    public String getCode()
    {
        return code;
    }

    public String getByName()
    {
        return byName;
    }

    public String getDeptId()
    {
        return deptId;
    }

    public String getDeptName()
    {
        return deptName;
    }

    public String getCompId()
    {
        return compId;
    }

    public String getCompName()
    {
        return compName;
    }

    public String getJobNumber()
    {
        return jobNumber;
    }

    // 用户的角色ID集合
    public List getRoles()
    {
        // Loaded once and cached on this object, so later role changes are not seen. A null id
        // gives an empty list.
        if ( roles == null )
        {
            roles = new ArrayList();
            if ( id != null )
            {
                List list = dao.getUserRoles(id);
                for ( int i = 0; i < list.size(); i++ )
                {
                    roles.add(((RoleBean)list.get(i)).getRoleId());
                }
            }
        }
        return roles;
    }

    // 用户的角色ID，用于SQL的IN条件，如 'r1','r2'
    public String getStrRoles()
    {
        // Example: roles r1 and r2 give 'r1','r2'; no roles give '' so that an IN clause still
        // parses.
        List list = getRoles();
        if ( list.size() == 0 )
        {
            return "''";
        }
        StringBuffer str = new StringBuffer();
        for ( int i = 0; i < list.size(); i++ )
        {
            if ( i > 0 )
            {
                str.append(",");
            }
            str.append("'").append(list.get(i)).append("'");
        }
        return str.toString();
    }

    public boolean equals(Object obj)
    {
        if ( this == obj )
        {
            return true;
        }
        if ( !(obj instanceof User) )
        {
            return false;
        }
        // Users are equal by id alone, and two users with null ids are equal, matching hashCode
        // returning 0 for both.
        String otherId = ((User)obj).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    public int hashCode()
    {
        return id == null ? 0 : id.hashCode();
    }
}
