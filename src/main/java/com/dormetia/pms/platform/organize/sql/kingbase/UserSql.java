/*
 * Adjusts user lookups for Kingbase by overriding two methods of the base UserSql while reusing
 * its getUserBaseSql select and joins. Code matching becomes case-insensitive, and the index-page
 * role filter keeps roles whose page is an empty string.
 */
package com.dormetia.pms.platform.organize.sql.kingbase;


public class UserSql extends com.dormetia.pms.platform.organize.sql.UserSql {
    
    public String getUserByCode(String userCode) {
        StringBuffer sql = new StringBuffer(128);

        sql.append(getUserBaseSql());
        // lower() on both sides lets "ADMIN" find the user stored as "admin"; quotes are doubled
        // before lowering.
        sql.append(" WHERE lower(U.USERCODE) = lower('").append(userCode == null ? null : userCode.replace("'", "''")).append("')");

        return sql.toString();
    }
    
    public String getUserRolesHasIndexPage(String userId) {
        StringBuffer sql = new StringBuffer(128);
        sql.append("SELECT R.SHEETID AS ROLEID, R.SHEETNAME AS ROLENAME, R.ORGANISEID, R.SHOWORDER,R.ROLEINDEXPAGE");
        sql.append(" FROM [S].JXD7_XT_ROLE R,[S].JXD7_XT_USERROLE UR WHERE ");
        // Unlike the base version, this has no <> '' test, so roles whose ROLEINDEXPAGE is empty
        // are included; only nulls are dropped.
        sql.append(" R.SHEETID=UR.ROLEID AND UR.USERID='").append(userId == null ? null : userId.replace("'", "''")).append("' and R.ROLEINDEXPAGE is not null ORDER BY R.SHOWORDER");
        return sql.toString();
    }

}
