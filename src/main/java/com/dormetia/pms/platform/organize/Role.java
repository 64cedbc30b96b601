/*
 * Turns role records from a DAO into BaseObject instances. Single-id and id-list lookups both
 * build new Role objects through init, which copies id, name, owning organization id and display
 * order. The DAO comes from the BeanFactory singleton registered as "RoleDao" and is shared by all
 * calls. Membership checks go straight to the DAO, and a static icon path can be reset with
 * setIcon.
 */
package com.dormetia.pms.platform.organize;

import com.dormetia.pms.platform.base.BaseObject;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.organize.dao.RoleDao;
import com.dormetia.pms.platform.organize.model.RoleBean;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.util.ArrayList;
import java.util.List;

// 获取角色信息
public class Role extends BaseObject
{
    private static final long serialVersionUID = 2L;
    /**
     * The lookup and cast run at class initialization, so a missing or wrongly typed bean surfaces
     * as an error on first use of Role.
     */
    private static RoleDao dao = (RoleDao)BeanFactory.getSingleInstance("RoleDao");
    /**
     * Package-visible and filled only from the bean in init.
     */
    String organiseId;
    public static String icon = Global.getName() + "/pms/platform/image/role.gif";

    /**
     * 初始化，用户登录后，将当前用户信息保存在Session中。以此key为key保存
     */
    public static final String CUR_USER_SESSION_KEY = "_JXDPMSUSER";

    // 获取指定角色
    public static Role getRole(String roleId) throws Exception
    {
        Role role = new Role();
        role.init(dao.getRole(roleId));
        return role;
    }
    
    // 根据角色集合获取角色集合
    public static List getRoles(List roleIds) throws Exception
    {
        // Passes null for both extra conditions and so uses the same DAO call as the filtered
        // overload.
        return getRoles(roleIds, null, null);
    }
    
    // 获取符合条件的角色集合
    public static List getRoles(List roleIds, String attachTable, String attachLimit) throws Exception
    {
        List list = new ArrayList();
        List roleBeans = dao.getRoles(roleIds, attachTable, attachLimit);
        int len = roleBeans.size();
        for ( int i = 0; i < len; i++ )
        {
            Role role = new Role();
            // Each list element must be a RoleBean, or the cast throws.
            role.init((RoleBean)roleBeans.get(i));
            list.add(role);
        }
        return list;
    }

    public void init(String roleId) throws Exception
    {
        init(dao.getRole(roleId));
    }

    public void init(RoleBean bean) throws Exception
    {
        // A null bean leaves all four fields unchanged.
        if ( bean != null )
        {
            this.id = bean.getRoleId();
            this.name = bean.getRoleName();
            this.organiseId = bean.getOrganiseId();
            this.showOrder = bean.getShowOrder();
        }
    }
    
    // 根据传入的用户ID判断该用户是否属于当前角色
    public static boolean isMember(String roleId, String userId)
    {
        return dao.isMember(roleId, userId);
    }

    /**
     * 设置角色图标
     */
    public static void setIcon(String appRoot)
    {
        // For example, setIcon("/app") sets "/app/pms/platform/image/role.gif" for all roles,
        // because the field is static.
        icon = appRoot + "/pms/platform/image/role.gif";
    }
}
