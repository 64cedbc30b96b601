// Stand-in for the hussar framework's constants (com.dormetia.hussar.core.base72.Const):
// the service layer passed to Factory.getService and the table operation passed to IPermitCtrl.getLimitSql.
package com.dormetia.hussar.core.base72;

public class Const {
	public enum LAYER {
		CORE
	}

	public enum TABLEOPER {
		SELECT
	}
}
