/*
 * Builds SELECT text for users of JXD7_XT_USER, together with their department, parent department
 * and company names from JXD7_XT_ORGANISE, and for the roles a user holds. The single-user lookups
 * reuse getUserBaseSql and differ only in the WHERE clause they append. The list queries write
 * their own shorter column list, add caller-supplied condition text inside AND (...), and sort by
 * USERCODE. getUserByCodeParamSql leaves a ? to be bound; the others write the value into the
 * text.
 */
package com.dormetia.pms.platform.organize.sql;

import com.dormetia.pms.platform.data.DbOper;


public class UserSql {

    /**
     * Returns the column list and joins with no WHERE, so callers append exactly one. The outer
     * joins keep a user whose department, parent department or company row is missing; those names
     * then come back null. D2 is the organisation above D1, reached through D1.PREORGANISEID.
     */
    protected String getUserBaseSql () {
        StringBuffer sql = new StringBuffer(128);
        sql.append("SELECT U.USERID,U.COMPID,U.DEPTID,U.USERCODE,U.USERNAME,U.BYNAME,U.PASSWD,U.SHOWORDER,U.PASSWORDEXPIRES,U.STATUS,U.JOBNUMBER,U.RANDOMNUMBER");
        sql.append("       ,D1.ORGANISENAME AS DEPTNAME,D2.ORGANISENAME AS DEPT2NAME,D1.ORGANISETYPE AS DEPT1TYPE");
        sql.append("       ,D2.ORGANISEID AS DEPT2ID,D2.ORGANISETYPE AS DEPT2TYPE,DC.ORGANISENAME AS COMPNAME");
        sql.append("  FROM [S].JXD7_XT_USER U");        
        sql.append("  LEFT OUTER JOIN [S].JXD7_XT_ORGANISE D1 ON U.DEPTID = D1.ORGANISEID");
        sql.append("  LEFT OUTER JOIN [S].JXD7_XT_ORGANISE D2 ON D1.PREORGANISEID = D2.ORGANISEID");
        sql.append("  LEFT OUTER JOIN [S].JXD7_XT_ORGANISE DC ON U.COMPID = DC.ORGANISEID");
        return sql.toString();
    }

    /**
     * The id goes between quotes as given; a null userId becomes the text 'null'.
     */
    public String getUser(String userId) {
        StringBuffer sql = new StringBuffer(128);
        sql.append(getUserBaseSql());
        sql.append(" WHERE U.USERID='").append(userId).append("'");
        return sql.toString();
    }
    
	/**
	 * Gives the same row shape as getUserByCode, but the caller must bind exactly one parameter,
	 * the user code, when preparing the statement.
	 */
	public String getUserByCodeParamSql() {
		StringBuffer sql = new StringBuffer(128);

		sql.append(getUserBaseSql());
		sql.append(" WHERE U.USERCODE=?");

		return sql.toString();
	}


    public String getUserByCode(String userCode) {
        StringBuffer sql = new StringBuffer(128);

        sql.append(getUserBaseSql());
        // Single quotes in the code are doubled, so O'Neil becomes 'O''Neil' and stays one
        // literal. A null code is appended by StringBuffer as "null", giving WHERE
        // U.USERCODE='null'.
        sql.append(" WHERE U.USERCODE='").append(userCode == null ? null : userCode.replace("'", "''")).append("'");

        return sql.toString();
    }
    
    public String getUserByGh(String gh) {
    	StringBuffer sql = new StringBuffer(128);
    	sql.append(getUserBaseSql());
    	// Matches JOBNUMBER exactly; the value is inserted as given.
    	sql.append(" WHERE U.JOBNUMBER = '").append(gh).append("'");
    	return sql.toString();
    }
    
    
    /**
     * The comma joins are inner joins, so only users that have a department row and at least one
     * JXD7_XT_USERROLE row appear. A user who matches several roles appears once per role. With
     * null or empty roles there is no role filter. limit is raw SQL and may refer to aliases U, D
     * and R; COMPNAME comes from a correlated subquery on COMPID.
     */
    public String getUserByRole(String[] roles, String limit) {
        StringBuffer sql = new StringBuffer(128);
        sql.append("SELECT U.USERID,U.COMPID,U.DEPTID,U.USERCODE,U.USERNAME,U.BYNAME,U.PASSWD,U.SHOWORDER,D.ORGANISENAME AS DEPTNAME,U.JOBNUMBER");
        sql.append(",(SELECT ORGANISENAME FROM [S].JXD7_XT_ORGANISE O WHERE O.ORGANISEID=U.COMPID) AS COMPNAME");
        sql.append(" FROM [S].JXD7_XT_USER U,[S].JXD7_XT_ORGANISE D,[S].JXD7_XT_USERROLE R WHERE ");
        sql.append(" U.DEPTID=D.ORGANISEID AND U.USERID=R.USERID");
        if (roles != null && roles.length > 0) {
            String rolesInsql = DbOper.toInSql(roles);
            sql.append(" AND R.ROLEID IN (").append(rolesInsql).append(")");
        }
        if (limit != null && limit.length() != 0)
            sql.append(" AND (").append(limit).append(")");
        sql.append(" ORDER BY U.USERCODE");
        return sql.toString();
    }
    
    /**
     * This works like getUserByRole without the role table. A null or empty depts gives every user
     * whose DEPTID has an organisation row, and limit may use aliases U and D.
     */
    public String getUserByDept(String[] depts, String limit) {
        StringBuffer sql = new StringBuffer(128);
        sql.append("SELECT U.USERID,U.COMPID,U.DEPTID,U.USERCODE,U.USERNAME,U.BYNAME,U.PASSWD,U.SHOWORDER,D.ORGANISENAME AS DEPTNAME,U.JOBNUMBER");
        sql.append(",(SELECT ORGANISENAME FROM [S].JXD7_XT_ORGANISE O WHERE O.ORGANISEID=U.COMPID) AS COMPNAME");
        sql.append(" FROM [S].JXD7_XT_USER U,[S].JXD7_XT_ORGANISE D WHERE ");
        sql.append(" U.DEPTID=D.ORGANISEID");
        if (depts != null && depts.length > 0) {
            String deptsInsql = DbOper.toInSql(depts);
            sql.append(" AND D.ORGANISEID IN (").append(deptsInsql).append(")");
        }
        if (limit != null && limit.length() != 0)
            sql.append(" AND (").append(limit).append(")");
        sql.append(" ORDER BY U.USERCODE");
        return sql.toString();
    }

    /**
     * attachTable is added to the FROM list after a comma. Its join condition must come through
     * attachLimit or limit; otherwise every user row pairs with every row of that table. Either
     * condition is skipped when it is null or empty.
     */
    public String getUser(String limit, String attachTable, String attachLimit) {
        StringBuffer sql = new StringBuffer(128);
        sql.append("SELECT U.USERID,U.COMPID,U.DEPTID,U.USERCODE,U.USERNAME,U.BYNAME,U.PASSWD,U.SHOWORDER,OD.ORGANISENAME AS DEPTNAME");
        sql.append(",(SELECT ORGANISENAME FROM [S].JXD7_XT_ORGANISE OC WHERE OC.ORGANISEID=U.COMPID) AS COMPNAME");
        sql.append(" FROM [S].JXD7_XT_ORGANISE OD,[S].JXD7_XT_USER U");
        if (attachTable != null && attachTable.length() != 0)
            sql.append(",").append(attachTable);
        sql.append(" WHERE U.DEPTID=OD.ORGANISEID");
        if (limit != null && limit.length() != 0) 
            sql.append(" AND(").append(limit).append(")");
        if (attachLimit != null && attachLimit.length() != 0) 
            sql.append(" AND(").append(attachLimit).append(")");
        sql.append(" ORDER BY U.USERCODE");
        return sql.toString();
    }

    /**
     * Returns one row per user-role pair, with role columns renamed ROLEID and ROLENAME. limit and
     * attachLimit may refer to U, OD, R_ and UR_.
     */
    public String getUserRoles(String limit, String attachTable, String attachLimit) {
        StringBuffer sql = new StringBuffer(128);
        sql.append("SELECT U.USERID,R_.SHEETID AS ROLEID, R_.SHEETNAME AS ROLENAME,R_.ORGANISEID, R_.SHOWORDER,R_.ROLEINDEXPAGE");
        sql.append(" FROM [S].JXD7_XT_ORGANISE OD,[S].JXD7_XT_USER U,[S].JXD7_XT_ROLE R_,[S].JXD7_XT_USERROLE UR_");
        if (attachTable != null && attachTable.length() != 0) sql.append(",").append(attachTable);
        sql.append(" WHERE U.DEPTID=OD.ORGANISEID AND R_.SHEETID=UR_.ROLEID AND UR_.USERID=U.USERID");
        if (limit != null && limit.length() != 0) sql.append(" AND(").append(limit).append(")");
        if (attachLimit != null && attachLimit.length() != 0) sql.append(" AND(").append(attachLimit).append(")");
        sql.append(" ORDER BY U.USERCODE");
        return sql.toString();
    }

    /**
     * Gives the roles of one user, ordered by the role's SHOWORDER rather than by user code.
     */
    public String getUserRoles(String userId) {
        StringBuffer sql = new StringBuffer(128);
        sql.append("SELECT R.SHEETID AS ROLEID, R.SHEETNAME AS ROLENAME, R.ORGANISEID, R.SHOWORDER,R.ROLEINDEXPAGE");
        sql.append(" FROM [S].JXD7_XT_ROLE R,[S].JXD7_XT_USERROLE UR WHERE ");
        sql.append(" R.SHEETID=UR.ROLEID AND UR.USERID='").append(userId).append("' ORDER BY R.SHOWORDER");
        return sql.toString();
    }
    
   public String getUserRolesHasIndexPage(String userId) {
       StringBuffer sql = new StringBuffer(128);
       sql.append("SELECT R.SHEETID AS ROLEID, R.SHEETNAME AS ROLENAME, R.ORGANISEID, R.SHOWORDER,R.ROLEINDEXPAGE");
       sql.append(" FROM [S].JXD7_XT_ROLE R,[S].JXD7_XT_USERROLE UR WHERE ");
       // The user id has its quotes doubled. Only roles whose ROLEINDEXPAGE is neither null nor
       // the empty string are kept.
       sql.append(" R.SHEETID=UR.ROLEID AND UR.USERID='").append(userId == null ? null : userId.replace("'", "''")).append("' and R.ROLEINDEXPAGE is not null AND R.ROLEINDEXPAGE <> '' ORDER BY R.SHOWORDER");
       return sql.toString();
   }

}
