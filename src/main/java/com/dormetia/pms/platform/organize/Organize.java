/*
 * Turns organization records from a data-access object into BaseObject instances. Static lookups
 * fetch one bean by id or a list by ids, and each bean goes through init, which copies id, name,
 * display order and organization code into a new Organize. All calls share one static DAO bound to
 * the "defaultds" source. The static icon path starts from Global.getName() and setIcon can
 * overwrite it, which affects every caller.
 */
package com.dormetia.pms.platform.organize;

import com.dormetia.pms.platform.base.BaseObject;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.organ.bean.OrganBean;
import com.dormetia.pms.platform.organ.dao.OrganDao;

import java.util.ArrayList;
import java.util.List;

// 获取组织信息
public class Organize extends BaseObject
{
    private static final long serialVersionUID = 2L;
    /**
     * Created once when the class is initialized and shared by every static and instance method
     * below.
     */
    private static OrganDao dao = OrganDao.createInstance("defaultds");
    private String organCode;
    public static String icon = Global.getName() + "/pms/platform/image/organise.gif";

    // 获取指定组织内容
    public static Organize getOrganize(String organizeId) throws Exception
    {
        Organize organize = new Organize();
        // If the DAO returns null, this still returns an Organize, with its fields left unset,
        // because init ignores a null bean.
        organize.init(dao.getOrganInfo(organizeId));
        return organize;
    }
    
    // 根据组织集合获取组织集合
    public static List getOrganizes(List organizeIds) throws Exception
    {
        List list = new ArrayList();
        // The result keeps the DAO list's order and size, and every element must be an OrganBean
        // or the cast below fails.
        List organizeBeans = dao.getOrganInfos(organizeIds);
        int len = organizeBeans.size();
        for ( int i = 0; i < len; i++ )
        {
            Organize organize = new Organize();
            organize.init((OrganBean)organizeBeans.get(i));
            list.add(organize);
        }
        return list;
    }
    
    // 获取符合条件的组织集合
    public static List getOrganizes(List organizeIds, String attachTable, String attachLimit) throws Exception
    {
        List list = new ArrayList();
        // attachTable and attachLimit go to the DAO unchanged, and this class adds no filtering of
        // its own.
        List organizeBeans = dao.getOrganInfos(organizeIds, attachTable, attachLimit);
        int len = organizeBeans.size();
        for ( int i = 0; i < len; i++ )
        {
            Organize organize = new Organize();
            organize.init((OrganBean)organizeBeans.get(i));
            list.add(organize);
        }
        return list;
    }

    public void init(String organizeId) throws Exception
    {
        init(dao.getOrganInfo(organizeId));
    }

    public void init(OrganBean bean) throws Exception
    {
        // A null bean leaves id, name, showOrder and organCode as they were.
        if ( bean != null )
        {
            this.id = bean.getOrganId();
            this.name = bean.getOrganName();
            this.showOrder = bean.getShowOrder();
            this.organCode = bean.getOrganCode();
        }
    }

    // 判断传入的用户是否属于某一组织
    public static boolean isMember(String organizeId, String userId)
    {
        // Delegates straight to the DAO and declares no checked exception, unlike the lookups
        // above.
        return dao.isMember(organizeId, userId);
    }

    public String getOrganCode()
    {
        return organCode;
    }

    public void setOrganCode(String organCode)
    {
        this.organCode = organCode;
    }
    public static void setIcon(String appRoot)
    {
        // The field is static, so setIcon("/app") gives "/app/pms/platform/image/organise.gif" to
        // every caller.
        icon = appRoot + "/pms/platform/image/organise.gif";
    }
}
