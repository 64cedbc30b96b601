// Stand-in for the hussar data-permission interface (com.dormetia.hussar.core.permit72.IPermitCtrl).
package com.dormetia.hussar.core.permit72;

import com.dormetia.hussar.core.base72.Const;

import java.util.List;

public interface IPermitCtrl {
	// SQL condition restricting the rows of tableName the user may reach by the operation; null or "" = no restriction
	String getLimitSql(String userId, String tableName, Const.TABLEOPER oper, List columnNames);
}
