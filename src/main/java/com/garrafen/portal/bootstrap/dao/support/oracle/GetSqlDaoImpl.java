/*
 * Builds the Oracle form of the same pending-item query, with the three receiver-type branches
 * inside a sorted subquery.
 */
package com.garrafen.portal.bootstrap.dao.support.oracle;

import com.garrafen.portal.bootstrap.dao.GetSqlDao;

public class GetSqlDaoImpl implements GetSqlDao {

	@Override
	public String getSql(String receiverId, int topNumber) {
		// 转义单引号，防止SQL注入
		String safeId = receiverId == null ? null : receiverId.replace("'", "''");
		StringBuffer sql = new StringBuffer();
		sql.append("select WAITDOID,OPERID,OPERNAME,OPERURL,SENDER,RECEIVERTYPE,RECEIVER,RESLIMIT,SENDTIME,OPERCONTENT,OPENTYPE from"+
                "(select * from jxd7_xt_waitdo where ");
        // rownum is applied outside the subquery so it counts rows after the SENDTIME sort; with
        // topNumber 3 the three newest remain.
        sql.append(" ((RECEIVERTYPE = 0 AND RECEIVER = '").append(safeId).append("')")
                .append("OR (RECEIVERTYPE = 2 AND EXISTS (SELECT 1 FROM JXD7_XT_USER U, JXD7_XT_ORGANISE O1 WHERE U.DEPTID = O1.ORGANISEID AND U.USERID = '")
                .append(safeId).append("' AND O1.ORGANISEID = RECEIVER))").append(
                        "OR (RECEIVERTYPE = 1 AND EXISTS (SELECT 1 FROM JXD7_XT_USERROLE R WHERE R.ROLEID = RECEIVER AND R.USERID = '")
                .append(safeId).append("'))) order by SENDTIME desc) where rownum<=").append(topNumber);
        return sql.toString();
    }
}
