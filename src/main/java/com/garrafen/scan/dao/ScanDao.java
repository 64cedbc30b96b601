/*
 * Stores, reads and deletes scan-login records in the JXD7_XT_SCANLOGIN table, building each SQL
 * statement as a string in which every value goes through escapeSql first. saveScan calls getScan
 * to choose between an UPDATE and an INSERT. It then hands DbOper a list holding a purge of
 * expired rows followed by that statement. SQL errors are printed and become false or null in
 * saveScan and getScan, while delScan passes them to its caller.
 */
package com.garrafen.scan.dao;

import com.garrafen.scan.entity.ScanEntity;
import com.dormetia.pms.platform.data.DbOper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.sql.RowSet;

public class ScanDao {
	
	
	
	/**
	 * 保存
	 * @param po
	 * @return
	 */
	
	public static boolean saveScan(ScanEntity po){
        List<String> sqlList = new ArrayList<String>();
        try {
        	// 添加删除过期记录的语句
        	long now = Calendar.getInstance().getTimeInMillis();
        	// existTime holds epoch milliseconds from ScanEntity.createEntity, so rows whose
        	// existTime is earlier than this instant are purged. The purge is queued ahead of the
        	// write.
        	String delSql = "delete from JXD7_XT_SCANLOGIN where existTime < '" + now + "'";
            sqlList.add(delSql);
            // This lookup runs on its own before the list is executed, so the UPDATE/INSERT choice
            // is made before the purge runs.
            ScanEntity p = getScan(po.getUuid());
            String sql = null;
            
            if (p != null) {
            	// An existing row gets the login user code and refreshed time limits, and its
            	// CREATETIME is left as it was.
            	sql = "UPDATE JXD7_XT_SCANLOGIN SET " +
            			"USERID='" + escapeSql(po.getLoginerCode()) + "'," +      			
            			"LIMITTIME='" + escapeSql(po.getLimitTime()) + "',"+
            			"EXISTTIME='" + escapeSql(po.getExistTime()) + "' " +
            			"WHERE UUID='" + escapeSql(po.getUuid()) + "'";
            } else {
                // A new row gets no USERID, and SHEETID comes from the database's newid()
                // function.
                sql = "INSERT INTO JXD7_XT_SCANLOGIN(SHEETID,UUID,CREATETIME,LIMITTIME,EXISTTIME)" +
                		"VALUES(newid(),'" + escapeSql(po.getUuid()) + "','" + escapeSql(po.getCreateTime()) + "','" 
                		+ escapeSql(po.getLimitTime()) +"','"
                		+ escapeSql(po.getExistTime()) +"')";
            }

            sqlList.add(sql);

            // Any count below 1 from DbOper is reported as a failed save.
            int i = DbOper.executeNonQuery(sqlList);
            if (i < 1)
                return false;
            else
                return true;
        } catch (SQLException e) {
            // After the trace is printed, control falls through to the final return false.
            e.printStackTrace();
        }
		return false;
    }
	
	public static boolean delScan(ScanEntity po) throws SQLException {return delScan(po.getUuid());}
	
    /**
     * Returns true when at least one row matched the uuid.
     */
    public static boolean delScan(String  uuid) throws SQLException {
        String sql = "DELETE FROM JXD7_XT_SCANLOGIN WHERE UUID='" + escapeSql(uuid) + "'";
        
        int rows = DbOper.executeNonQuery(sql);
        if (rows > 0) return true;
        return false;
    }

 
    public static ScanEntity getScan(String uuid) {
        ScanEntity po = null;
        try {
            String sql = "SELECT UUID,USERID,CREATETIME,LIMITTIME,EXISTTIME FROM JXD7_XT_SCANLOGIN WHERE UUID='" + escapeSql(uuid) + "'";
            
            RowSet rs = DbOper.executeQuery(sql);
            // Only the first matching row is read, and with no match po stays null.
            if (rs.next()) {
                po = new ScanEntity();
                // The uuid comes from the argument, not from the selected UUID column.
                po.setUuid(uuid);
                String createTime = rs.getString("CREATETIME");
                po.setCreateTime(createTime);
                String limtTemp = rs.getString("LIMITTIME");
                po.setLimitTime(limtTemp);
                String existTime = rs.getString("EXISTTIME");
                po.setExistTime(existTime);
                String userCode = rs.getString("USERID");
                po.setLoginerCode(userCode);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // A query error also yields null, the same as no match, so saveScan would then try an
            // INSERT.
            po = null;
        }
        return po;
    }

    // 转义单引号，防止拼接SQL时被注入
    private static String escapeSql(String value) {
        // Each single quote is doubled, so O'Brien becomes O''Brien. A null value stays null, and
        // the string concatenation in the callers then writes the word null between the quotes.
        return value == null ? null : value.replace("'", "''");
    }
}
