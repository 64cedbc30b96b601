/*
 * Fixed set of database kinds, each with a numeric id and a lowercase name; getDbType turns a
 * configured name into one of these constants.
 */
package com.dormetia.pms.platform.data;

public class DbType {
	// 类型id
	public static DbType OTHER = new DbType(0, "other");// 其它数据库
	public static DbType SQL = new DbType(1, "sql");// sql server
	public static DbType ORACLE = new DbType(2, "oracle");// oracle
	public static DbType ACCESS = new DbType(3, "access");// access
	public static DbType DB2 = new DbType(4, "db2");// db2
	public static DbType SYSBASE = new DbType(5, "sysbase");
	public static DbType DM = new DbType(6, "dm");// 达梦数据库
	public static DbType MYSQL = new DbType(7, "mysql");// mysql
	public static DbType SQLITE = new DbType(8, "sqlite");// sqlite
	public static DbType KINGBASE = new DbType(9, "kingbase");// 人大金仓数据库

	private int id;
	private String name;

	private DbType(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	/**
	 * Compares by id only; this overload takes DbType rather than Object, so collections still
	 * compare by identity, and a null argument throws NullPointerException.
	 */
	public boolean equals(DbType o){
		if(this.id==o.getId()) return true;
		else  return false;
	}

	/**
	 * The input is trimmed and upper-cased, then compared case-insensitively, e.g. " MySql "
	 * becomes "MYSQL", which matches "mysql" and returns MYSQL; any unmatched name gives OTHER,
	 * and null throws.
	 */
	public static DbType getDbType(String dbTypeName) {
	    dbTypeName = dbTypeName.trim().toUpperCase();
		if (dbTypeName.equalsIgnoreCase(SQL.getName())) {
			return SQL;
		} else if (dbTypeName.equalsIgnoreCase(ACCESS.getName())) {
			return ACCESS;
		} else if (dbTypeName.equalsIgnoreCase(DB2.getName())) {
			return DB2;
		} else if (dbTypeName.equalsIgnoreCase(SYSBASE.getName())) {
			return SYSBASE;
		} else if (dbTypeName.equalsIgnoreCase(ORACLE.getName())) {
			return ORACLE;
		} else if (dbTypeName.equalsIgnoreCase(DM.getName())) {
			return DM;
		} else if (dbTypeName.equalsIgnoreCase(MYSQL.getName())) {
			return MYSQL;
		} else if (dbTypeName.equalsIgnoreCase(SQLITE.getName())) {
            return SQLITE;
		} else if (dbTypeName.equalsIgnoreCase(KINGBASE.getName())) {
            return KINGBASE;
		} else {
			return OTHER;
		}
	}
}
