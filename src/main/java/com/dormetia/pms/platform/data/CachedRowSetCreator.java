package com.dormetia.pms.platform.data;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.RowSet;

/**
 * Interfaccia implementata nelle classe che permettono di creare un oggetto
 * RowSet a partire da un oggetto ResultSet
 * 
 */

interface CachedRowSetCreator {
	RowSet createCachedRowSet(ResultSet p_rsSource) throws SQLException;
}
