/*
 * Holds per-database WHERE fragments that hide tree nodes with nothing relevant beneath them, one
 * field per tree and database (oracle, sql, dm, mysql, db2). Each Oracle fragment is a correlated
 * EXISTS over a CONNECT BY walk that starts at the outer row t, so the enclosing query must alias
 * its table as t. Every other variant is the always-true 1=1, which hides nothing. The fields are
 * package-private statics, so only code in this package can read them.
 */
package com.dormetia.pms.platform.sqlOfDistinctDB;

/**
 * 不同数据库中所用到的sql语句
 * <p>Description: 实现相应功能所使用的sql语句</p>
 */

public class sql {
    /************************** 权限控制 ***************************/
    //权限控制树结构中，包含因限制项数据
    //模块-功能模块对应树，模块下面没有限制项的不显示
    static String limitTree_module_oracle=" exists (select * from JXD7_DM_MODULE M where exists (select * from JXD7_XT_SYSTABLEINFO ST,JXD7_XT_QX_LIMIT L where ST.TABLEID=L.TABLEID and ST.MODULEID=M.MODULEID) start with M.MODULEID = t.MODULEID connect by prior M.MODULEID = M.PARENTID)";
    /**
     * Outside Oracle every module stays in the limit tree; the Oracle form walks down from t's
     * module through PARENTID.
     */
    static String limitTree_module_sql=" 1=1 ";
    static String limitTree_module_dm=" 1=1 ";
    static String limitTree_module_mysql=" 1=1 ";
    static String limitTree_module_db2=" 1=1 ";
    /***************************************************************/

    //模块-功能模块对应树，模块下面没有工作流程的不显示
    static String moduleFlowNodeTree_module_oracle=" exists (select * from JXD7_DM_MODULE M where exists (select * from JXD7_WF_FLOW WF where WF.MODULEID=M.MODULEID) start with M.MODULEID = t.MODULEID connect by prior M.MODULEID = M.PARENTID)";
    static String moduleFlowNodeTree_module_sql=" 1=1 ";
    static String moduleFlowNodeTree_module_dm=" 1=1 ";
    static String moduleFlowNodeTree_module_mysql=" 1=1 ";
    static String moduleFlowNodeTree_module_db2=" 1=1 ";

    //模块-功能模块对应树，模块下面没有限制项的不显示
    static String modulePattern_module_oracle=" exists (select * from JXD7_DM_MODULE M where exists (select * from JXD7_PM_PATTERN P where P.MODULEID=M.MODULEID and exists (select 1 from JXD7_V_QX_BUTTONLIMIT s where s.lpatternid = P.patternid ))  start with M.MODULEID = t.MODULEID connect by prior M.MODULEID = M.PARENTID)";
    /**
     * The Oracle form keeps a module when it or a descendant owns a pattern listed as lpatternid
     * in JXD7_V_QX_BUTTONLIMIT.
     */
    static String modulePattern_module_sql=" 1=1 ";
    static String modulePattern_module_dm=" 1=1 ";
    static String modulePattern_module_mysql=" 1=1 ";
    static String modulePattern_module_db2=" 1=1 ";

    //机构树 - 机构角色，机构及其下级没有角色的不显示
    static String organRole_organ_oracle=" exists (select 1 from JXD7_XT_ORGANISE O where exists (select 1 from JXD7_XT_ROLE R where R.ORGANISEID = O.ORGANISEID) start with O.ORGANISEID = t.ORGANISEID connect by prior O.ORGANISEID = O.PREORGANISEID)";
    static String organRole_organ_sql=" 1=1 ";
    static String organRole_organ_dm=" 1=1 ";
    static String organRole_organ_mysql=" 1=1 ";
    static String organRole_organ_db2=" 1=1 ";

    //机构树 - 机构用户，机构及其下级没有用户的不显示
    static String organUser_organ_oracle=" exists (select 1 from JXD7_XT_ORGANISE O where exists (select 1 from JXD7_XT_USER U where U.DEPTID = O.ORGANISEID) start with O.ORGANISEID = t.ORGANISEID connect by prior O.ORGANISEID = O.PREORGANISEID)";
    /**
     * Users tie to organs through DEPTID, and the Oracle walk goes down through PREORGANISEID as
     * in the role tree.
     */
    static String organUser_organ_sql=" 1=1 ";
    static String organUsere_organ_dm=" 1=1 ";
    static String organUser_organ_dm=" 1=1 ";
    static String organUsere_organ_mysql=" 1=1 ";
    static String organUser_organ_mysql=" 1=1 ";
    static String organUsere_organ_db2=" 1=1 ";
    static String organUser_organ_db2=" 1=1 ";
}
