// Stand-in for the hussar form DAO of cell settings (com.dormetia.hussar.core.form72.dao.CellProjectDao);
// Factory.getDao resolves it to support.sql.CellProjectDaoImpl.
package com.dormetia.hussar.core.form72.dao;

import com.dormetia.hussar.core.form72.po.FormCellMeanPo;

import java.sql.SQLException;

public interface CellProjectDao {
	// the field meaning (JXD7_XT_ATTRIMEAN) with the given MEANID
	FormCellMeanPo getFormCellMeanPo(String meanId) throws SQLException;
}
