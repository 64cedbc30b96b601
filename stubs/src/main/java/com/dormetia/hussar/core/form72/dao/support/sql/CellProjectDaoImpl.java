// Stand-in for the hussar form DAO implementation (SQL Server dialect) of CellProjectDao.
package com.dormetia.hussar.core.form72.dao.support.sql;

import com.dormetia.hussar.core.form72.dao.CellProjectDao;
import com.dormetia.hussar.core.form72.po.FormCellMeanPo;
import com.dormetia.pms.platform.data.DbOper;

import java.sql.SQLException;

import javax.sql.RowSet;

public class CellProjectDaoImpl implements CellProjectDao {
	public FormCellMeanPo getFormCellMeanPo(String meanId) throws SQLException {
		FormCellMeanPo po = new FormCellMeanPo();
		String sql = "SELECT DATASOURCENAME, ASSITINFO FROM [S].JXD7_XT_ATTRIMEAN WHERE MEANID='"
				+ String.valueOf(meanId).replace("'", "''") + "'";
		RowSet rs = DbOper.executeQuery("defaultds", sql);
		if (rs.next()) {
			po.setDataSourceName(rs.getString("DATASOURCENAME"));
			po.setAssitinfo(rs.getString("ASSITINFO"));
		}
		return po;
	}
}
