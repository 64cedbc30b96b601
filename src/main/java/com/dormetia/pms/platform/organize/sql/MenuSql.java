/*
 * Builds SQL text strings for the menu tree and its maintenance; it runs none of them. Three
 * methods read visible menus: the top level under Constants.rootOrganiseID, the children of one
 * parent, and the children of several parents. All three share one query shape: the menu table
 * joined to the menu ids the current user reaches through roles, then filters for status, time
 * window, the visible flag and an optional project restriction. The rest build a save statement
 * (insert or update), single-menu and flow-name lookups, a menu-id filter and a role-based
 * permission count.
 */
package com.dormetia.pms.platform.organize.sql;

import com.dormetia.pms.platform.base.Constants;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.base.MaxID;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.menuBulid.BuilderMenu;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.Guid;
import com.dormetia.pms.platform.tool.SqlHelper;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.List;
import java.util.Map;

/**
 * <p>Title:菜单业务相关的数据库访问的SQL集合 </p>
 */

public class MenuSql {

    /**
     * 一级菜单的sql
     * @return String
     */
    public String getFirstMenu() {
        // The SQL carries {USERID} and {PARENTMENUID} placeholders; their values are attached with
        // setValue below, and the finished text is read back through getString.
        SqlHelper helper = new SqlHelper();
        StringBuffer str = new StringBuffer();
        // The inner join keeps only menus granted to at least one of the user's roles, traced
        // through user, user-role and role-menu rows. DISTINCT stops a menu granted through two
        // roles from appearing twice. A null or empty ENABLETIME or DISABLETIME leaves that side
        // of the time window open.
        str.append("SELECT M.MENUID, M.MENUNAME, M.PARENTMENUID, M.OPENTYPEID, M.MENULEVEL,")
            .append("M.MENUTYPEID, M.FILLCONTIONTYPE, M.FILLCONTION, M.CONTION, M.ORDERNUM,M.WORKFLOWID,")
            .append("1 AS FUNCTIONID, M.URL, M.APPID, M.PATTERNID,M.ARGUMENT FROM [S].JXD7_XT_FUNCTIONMENU M ")
            .append("INNER JOIN (SELECT DISTINCT R.MENUID FROM [S].JXD7_XT_ROLEMENU R ")
            .append("INNER JOIN [S].JXD7_XT_USERROLE UR ON R.ROLEID = UR.ROLEID ")
            .append("INNER JOIN [S].JXD7_XT_USER U ON UR.USERID = U.USERID ")
            .append("WHERE U.USERID = '{USERID}') T ON M.MENUID = T.MENUID ")
            .append("WHERE M.PARENTMENUID = '{PARENTMENUID}' ")
            .append("AND (M.DATASTATUSID IS NULL OR M.DATASTATUSID=0) and (ENABLETIME is null or ENABLETIME='' or ENABLETIME <= '" + DateTool.getNow() + "') ")
            .append("and (DISABLETIME is null or DISABLETIME='' or DISABLETIME >= '" + DateTool.getNow() + "') and M.ISSHOWMENU = '1' ");

        // 按项目限制菜单显示时，追加项目编号过滤条件
        String isMenuLimitByBuilder = Global.getConfig("isMenuLimitByBuilder"); // 读取配制是否按项目控制菜单显示
        // Only the value "true", in any letter case, turns the project restriction on; a missing
        // or different setting leaves every role-granted menu in the result.
        if ("true".equalsIgnoreCase(isMenuLimitByBuilder)) {
            // The server name of the current request decides the project, so the same user can see
            // different menus depending on the host name used.
            String ip = Global.getContext().getServerName(); // 获取当前访问系统地址
            String xmbh = BuilderMenu.getXmbh(ip); // 通过ip获取项目编号

            if (!StringTool.isEmpty(xmbh)){
                // 只保留该项目编号在部署菜单表中拥有的菜单
                str.append(" and exists (select 1 from JXD7_XT_BUILDMENU where menuid=t.menuid and xmbh = '").append(xmbh).append("')"); // 项目编号

            }else{
                // 未取到项目编号时追加 1=2，使查询不返回任何菜单
                str.append(" and 1=2");
            }

        }

        // ORDER BY is appended only after the optional filters, so that each filter still lands
        // inside the WHERE clause.
        str.append(" ORDER BY SHOWORDER");

        helper.setSql(str.toString());
        // Top-level menus are those whose parent id equals Constants.rootOrganiseID.
        helper.setValue("PARENTMENUID", Constants.rootOrganiseID);
        User user = User.getCurrentUser();
        // USERID is supplied only when a current user exists.
        if (user != null){
            helper.setValue("USERID", user.getId());
        }
        return helper.getString();
    }

    /**
     * 获取子菜单的sql
     * @param parentmenuid String
     * @return String
     */
    public String getChildMenu(String parentmenuid) {
        SqlHelper helper = new SqlHelper();
        StringBuffer str = new StringBuffer();
        str.append("SELECT M.MENUID, M.MENUNAME, M.PARENTMENUID, M.OPENTYPEID, M.MENULEVEL,");
        str.append("M.MENUTYPEID, M.FILLCONTIONTYPE, M.FILLCONTION, M.CONTION, M.ORDERNUM,M.WORKFLOWID,");
        str.append("1 AS FUNCTIONID, M.URL, M.APPID, M.PATTERNID,M.ARGUMENT FROM [S].JXD7_XT_FUNCTIONMENU M ");
        str.append("INNER JOIN (SELECT DISTINCT R.MENUID FROM [S].JXD7_XT_ROLEMENU R ");
        str.append("INNER JOIN [S].JXD7_XT_USERROLE UR ON R.ROLEID = UR.ROLEID ");
        str.append("INNER JOIN [S].JXD7_XT_USER U ON UR.USERID = U.USERID ");
        str.append("WHERE U.USERID = '{USERID}') T ON M.MENUID = T.MENUID ");
        // Same query as getFirstMenu, except that the parent id comes from the caller and is
        // filled in at the setValue call below.
        str.append("WHERE M.PARENTMENUID = '{PARENTMENUID}' ");
        str.append("AND (M.DATASTATUSID IS NULL OR M.DATASTATUSID=0) and (ENABLETIME is null or ENABLETIME = '' or ENABLETIME <= '" + DateTool.getNow() + "') ");
        str.append("AND (DISABLETIME IS NULL OR DISABLETIME = '' or DISABLETIME >= '" + DateTool.getNow() + "') and M.ISSHOWMENU = '1' ");

        // 按项目限制菜单显示时，追加项目编号过滤条件
        String isMenuLimitByBuilder = Global.getConfig("isMenuLimitByBuilder"); // 读取配制是否按项目控制菜单显示
        // Same project restriction as in getFirstMenu: the project number found for the server
        // name must own the menu in JXD7_XT_BUILDMENU.
        if ("true".equalsIgnoreCase(isMenuLimitByBuilder)) {
            String ip = Global.getContext().getServerName(); // 获取当前访问系统地址
            String xmbh = BuilderMenu.getXmbh(ip); // 通过ip获取项目编号

            if (!StringTool.isEmpty(xmbh)){
                // 只保留该项目编号在部署菜单表中拥有的菜单
                str.append(" AND EXISTS (SELECT 1 FROM JXD7_XT_BUILDMENU WHERE MENUID=T.MENUID AND XMBH = '").append(xmbh).append("')");

            }else{
                // 未取到项目编号时追加 1=2，使查询不返回任何菜单
                str.append(" and 1=2");
            }

        }

        str.append(" ORDER BY SHOWORDER");

        helper.setSql(str.toString());
        helper.setValue("PARENTMENUID", parentmenuid);
        User user = User.getCurrentUser();
        if (user != null){
            helper.setValue("USERID", user.getId());
        }
        return helper.getString();

    }

    /**
     * 保存菜单信息
     * @param menuInfo Map
     * @return String
     */
    public String saveMenuInfo(Map menuInfo){
        StringBuffer str = new StringBuffer();

        // A null MENUID selects the insert path. The new Guid is written back into menuInfo, so
        // the caller can read the id of the created menu from the same map.
        if (menuInfo.get("MENUID")==null){
            String menuid = Guid.create();
            menuInfo.put("MENUID", menuid);
            // DATASTATUSID is inserted as NULL, which the menu queries in this class treat as
            // active, just like 0.
            str.append("insert into [S].JXD7_XT_FUNCTIONMENU(DATASTATUSID,MENUID,PARENTMENUID,MENUNAME,OPENTYPEID,URL,PATTERNID,WORKFLOWID,ARGUMENT,SHOWORDER,ENABLETIME,DISABLETIME,NOTES,ISSHOWMENU,CONTION,NEEDLOG)");
            str.append(" values (NULL,");
            str.append("'").append(menuid).append("'");
            str.append(",'").append(esc(menuInfo.get("PARENTMENUID"))).append("'");
            str.append(",'").append(esc(menuInfo.get("MENUNAME"))).append("'");
            // OPENTYPEID is written without quotes, as a numeric literal; a missing or empty value
            // becomes SQL null.
            if (menuInfo.get("OPENTYPEID") != null && !menuInfo.get("OPENTYPEID").equals("")){
                str.append(",").append(menuInfo.get("OPENTYPEID"));
            }else{
                str.append(",null");
            }
            // A missing key passes null to esc, and String.valueOf turns that into the text
            // "null". A menu saved without URL therefore stores the quoted value 'null', not SQL
            // null.
            str.append(",'").append(esc(menuInfo.get("URL"))).append("'");
            str.append(",'").append(esc(menuInfo.get("PATTERNID"))).append("'");
            str.append(",'").append(esc(menuInfo.get("WORKFLOWID"))).append("'");
            str.append(",'").append(esc(menuInfo.get("ARGUMENT"))).append("'");
            // SHOWORDER is not taken from menuInfo; a new menu gets the value MaxID.getMaxID
            // returns for that column.
            str.append(",").append(MaxID.getMaxID("JXD7_XT_FUNCTIONMENU","SHOWORDER"));
            // An empty enable or disable time is stored as null, which the read queries treat as
            // no limit on that side.
            if (menuInfo.get("ENABLETIME") != null && !menuInfo.get("ENABLETIME").equals("")){
                str.append(",'").append(esc(menuInfo.get("ENABLETIME"))).append("'");
            }else{
                str.append(",null");
            }
            if (menuInfo.get("DISABLETIME") != null && !menuInfo.get("DISABLETIME").equals("")){
                str.append(",'").append(esc(menuInfo.get("DISABLETIME"))).append("'");
            }else{
                str.append(",null");
            }
            str.append(",'").append(esc(menuInfo.get("NOTES"))).append("'");
            str.append(",'").append(esc(menuInfo.get("ISSHOWMENU"))).append("'");
            str.append(",'").append(esc(menuInfo.get("CONTION"))).append("'");
            str.append(",'").append(esc(menuInfo.get("NEEDLOG"))).append("'");
            str.append(")");
        }else{
            // The update path never changes PARENTMENUID or SHOWORDER, so a menu keeps its place
            // in the tree and its order; only the listed columns of the row with this MENUID
            // change.
            str.append("update [S].JXD7_XT_FUNCTIONMENU set ");
            str.append("MENUNAME='").append(esc(menuInfo.get("MENUNAME"))).append("'");
            if (menuInfo.get("OPENTYPEID") != null && !menuInfo.get("OPENTYPEID").equals("")){
                str.append(", OPENTYPEID=").append(menuInfo.get("OPENTYPEID"));
            }else{
                str.append(", OPENTYPEID=null");
            }
            str.append(", URL='").append(esc(menuInfo.get("URL"))).append("'");
            str.append(", PATTERNID='").append(esc(menuInfo.get("PATTERNID"))).append("'");
            str.append(", WORKFLOWID='").append(esc(menuInfo.get("WORKFLOWID"))).append("'");
            str.append(", ARGUMENT='").append(esc(menuInfo.get("ARGUMENT"))).append("'");
            if (menuInfo.get("ENABLETIME") != null && !menuInfo.get("ENABLETIME").equals("")){
                str.append(", ENABLETIME='").append(esc(menuInfo.get("ENABLETIME"))).append("'");
            }else{
                str.append(", ENABLETIME=null");
            }
            if (menuInfo.get("DISABLETIME") != null && !menuInfo.get("DISABLETIME").equals("")){
                str.append(", DISABLETIME='").append(esc(menuInfo.get("DISABLETIME"))).append("'");
            }else{
                str.append(", DISABLETIME=null");
            }
            str.append(", NOTES='").append(esc(menuInfo.get("NOTES"))).append("'");
            str.append(", ISSHOWMENU='").append(esc(menuInfo.get("ISSHOWMENU"))).append("'");
            str.append(", CONTION='").append(esc(menuInfo.get("CONTION"))).append("'");
            str.append(", NEEDLOG='").append(esc(menuInfo.get("NEEDLOG"))).append("'");
            str.append(" where MENUID='").append(esc(menuInfo.get("MENUID"))).append("'");
        }
        return str.toString();
    }

    /**
     * Doubles every single quote, so O'Neil becomes O''Neil and stays one literal between the
     * surrounding quotes. A null value becomes the four-letter text null.
     */
    private static String esc(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * 获取菜单信息
     * @param menuId String
     * @return String
     */
    public String getMenuInfo(String menuId){
        StringBuffer str = new StringBuffer();
        str.append("select M.*, ");
        // The correlated subquery yields a null PATTERNNAME when no pattern row matches the menu's
        // PATTERNID.
        str.append("(select PATTERNNAME from [S].JXD7_PM_PATTERN P where P.PATTERNID=M.PATTERNID) as PATTERNNAME");
        str.append(" from [S].JXD7_XT_FUNCTIONMENU M");
        str.append(" where M.MENUID='").append(menuId).append("'");
        return str.toString();
    }

    /**
     * 获取流程名称sql
     * @param flowVersionId String
     * @return String
     */
    public String getFlowName(String flowVersionId) {
        StringBuffer str = new StringBuffer();
        str.append("select FLOWNAME from [S].JXD7_WF_FLOW F where F.FLOWVERSION = '");
        str.append(flowVersionId).append("'");
        // Sorting by VERSIONID descending puts the newest version first, so a caller reading only
        // the first row gets the latest flow name.
        str.append(" order by VERSIONID desc");
        return str.toString();
    }

    /**
     * 根据appID,patternId流程获得的过滤后的菜单集合
     * @param appID String
     * @param patternId String
     * @param flowId String
     * @return String
     */
    public String getMenu(String appID, String patternId, String flowId){
        StringBuffer str = new StringBuffer();
        // The 1=1 lets each optional condition start with AND. Empty arguments are skipped, so
        // with all three empty the query returns every menu id.
        str.append("SELECT DISTINCT M.MENUID FROM [S].JXD7_XT_FUNCTIONMENU M WHERE 1=1");
        if (!StringTool.isEmpty(appID)){
            str.append(" AND M.APPID='").append(appID).append("'");
        }
        if (!StringTool.isEmpty(patternId)){
            str.append(" AND M.PATTERNID='").append(patternId).append("'");
        }
        if (!StringTool.isEmpty(flowId)){
            str.append(" AND M.WORKFLOWID='").append(flowId).append("'");
        }
        return str.toString();
    }

    /**
     * 根据用户角色和菜单判断用户是否有权限
     * @param menus List
     * @return String
     */
    public String getLimitMenu(List menus){
        StringBuffer str = new StringBuffer();
        str.append("SELECT COUNT(1) AS NUM FROM [S].JXD7_XT_USERROLE U ");
        // DbOper.toIn1000Sql builds the MENUID condition from the list. A NUM above zero means the
        // current user holds a role granted at least one of the menus.
        str.append(",(SELECT DISTINCT R.ROLEID FROM [S].JXD7_XT_ROLEMENU R WHERE ")
            .append(DbOper.toIn1000Sql("R.MENUID", menus)).append(") ROLE");
        // Needs a current user, because getId is called on it with no null check.
        str.append(" WHERE ROLE.ROLEID=U.ROLEID AND U.USERID='").append(User.getCurrentUser().getId()).append("'");
        return str.toString();
    }

    /**
     * 获取子菜单的sql
     * @param parentmenuids String[]
     * @return String
     */
    public String getChildMenu(String[] parentmenuids){
        SqlHelper helper = new SqlHelper();
        StringBuffer str = new StringBuffer();
        str.append("SELECT M.MENUID, M.MENUNAME, M.PARENTMENUID, M.OPENTYPEID, M.MENULEVEL,")
            .append("M.MENUTYPEID, M.FILLCONTIONTYPE, M.FILLCONTION, M.CONTION, M.ORDERNUM,M.WORKFLOWID,")
            .append("1 AS FUNCTIONID, M.URL, M.APPID, M.PATTERNID,M.ARGUMENT FROM [S].JXD7_XT_FUNCTIONMENU M ")
            .append("INNER JOIN (SELECT DISTINCT R.MENUID FROM [S].JXD7_XT_ROLEMENU R ")
            .append("INNER JOIN [S].JXD7_XT_USERROLE UR ON R.ROLEID = UR.ROLEID ")
            .append("INNER JOIN [S].JXD7_XT_USER U ON UR.USERID = U.USERID ")
            .append("WHERE U.USERID = '{USERID}') T ON M.MENUID = T.MENUID ")
            .append("WHERE M.PARENTMENUID in ({PARENTMENUID}) ")
            .append("AND (M.DATASTATUSID IS NULL OR M.DATASTATUSID=0) and (ENABLETIME is null or ENABLETIME='' or ENABLETIME <= '" + DateTool.getNow()+"') ")
            .append("AND (DISABLETIME IS NULL OR DISABLETIME = '' OR DISABLETIME >= '" + DateTool.getNow()+"') and M.ISSHOWMENU = '1' ");

        // 按项目限制菜单显示时，追加项目编号过滤条件
        String isMenuLimitByBuilder = Global.getConfig("isMenuLimitByBuilder");
        // 读取配制是否按项目控制菜单显示
        if ("true".equalsIgnoreCase(isMenuLimitByBuilder)) {
            String ip = Global.getContext().getServerName(); // 获取当前访问系统地址
            String xmbh = BuilderMenu.getXmbh(ip); // 通过ip获取项目编号

            // Project restriction, as in the single-parent query.
            if (!StringTool.isEmpty(xmbh)) { // 只保留该项目编号在部署菜单表中拥有的菜单
                str.append(" AND EXISTS (SELECT 1 FROM JXD7_XT_BUILDMENU WHERE MENUID=T.MENUID AND XMBH = '").append(xmbh).append("')");
            }else{
                str.append(" and 1=2"); // 未取到项目编号时追加 1=2，使查询不返回任何菜单
            }

        }

        str.append(" ORDER BY SHOWORDER");
        helper.setSql(str.toString());
        helper.setValue("PARENTMENUID", DbOper.toInSql(parentmenuids));
        User user = User.getCurrentUser();
        if (user != null){
            helper.setValue("USERID", user.getId());
        }
        return helper.getString();

    }

}
