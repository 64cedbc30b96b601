/*
 * Builds SQL text selecting one role's id, name, organisation and display order by matching its
 * id.
 */
package com.dormetia.pms.platform.organize.sql;

/**
 * <p>Title: 角色业务相关的数据库访问的SQL集合</p>
 */
public class RoleSql {
    public RoleSql() {
    }

    public String getRole(String roleId) {
        StringBuffer str = new StringBuffer(128);
        str.append("SELECT R.SHEETID,R.SHEETNAME,R.ORGANISEID,R.SHOWORDER");
        str.append(" FROM [S].JXD7_XT_ROLE R WHERE ");
        // roleId is appended verbatim inside quotes, and a null roleId becomes the text 'null'.
        str.append("R.SHEETID='").append(roleId).append("'");
        return str.toString();
    }
}
