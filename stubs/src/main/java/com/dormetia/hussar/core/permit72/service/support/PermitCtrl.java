// Stand-in for the hussar data-permission service (com.dormetia.hussar.core.permit72.service.support.PermitCtrl):
// applies the platform's data limits configured for the table (JXD7_XT_QX_LIMIT by JXD7_XT_SYSTABLEINFO.TABLENAME),
// evaluated by Limit for the current user; several limits are ORed.
package com.dormetia.hussar.core.permit72.service.support;

import com.dormetia.hussar.core.base72.Const;
import com.dormetia.hussar.core.permit72.IPermitCtrl;
import com.dormetia.pms.platform.Limit.service.Limit;
import com.dormetia.pms.platform.data.DbOper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public class PermitCtrl implements IPermitCtrl {
	private static Logger log = Logger.getLogger(PermitCtrl.class);

	public String getLimitSql(String userId, String tableName, Const.TABLEOPER oper, List columnNames) {
		String sql = "SELECT L.LIMITID FROM [S].JXD7_XT_QX_LIMIT L, [S].JXD7_XT_SYSTABLEINFO T"
				+ " WHERE L.TABLEID = T.TABLEID AND T.TABLENAME = '" + String.valueOf(tableName).replace("'", "''")
				+ "' ORDER BY L.SHOWORDER";
		List ids = new ArrayList();
		try {
			RowSet rs = DbOper.executeQuery(sql);
			while (rs.next()) {
				ids.add(rs.getString("LIMITID"));
			}
		} catch (SQLException e) {
			log.error("读取表" + tableName + "的数据权限失败：" + e.getMessage());
			return "(1=2)";
		}
		if (ids.isEmpty()) {
			return null;
		}
		String limitSql = Limit.getLimitSql((String[]) ids.toArray(new String[ids.size()]), null);
		return limitSql == null ? null : "(" + limitSql + ")";
	}
}
