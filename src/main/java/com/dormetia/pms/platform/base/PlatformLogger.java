/*
 * Writes audit records of user operations into the jxd7_xt_log table, filtered by per-type
 * switches. load() fills the statusList switches from the logcontent setting read through
 * SysConfig and from the SECURITY_AUDIT flag, both when the class initialises and whenever
 * SysConfig.reload() runs. The single-record log overloads check those switches and insert one row
 * through the defaultds datasource, while the batch log(Object) runs all its inserts together
 * without checking them. Database errors go to log4j and are never passed to callers.
 */
package com.dormetia.pms.platform.base;

import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.DateTool;
import com.dormetia.pms.platform.tool.Guid;
import com.dormetia.pms.platform.tool.SqlHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 系统日志
 */
public final class PlatformLogger {
	/**
	 * Each code is both the index into statusList and the czlx value stored with the row.
	 */
	public static final int CREATE = 1;
	public static final int SAVE = 2;
	public static final int DELETE = 3;
	public static final int COMMIT = 4;
	public static final int LOGIN = 5;
	public static final int LOGOUT = 6;
	public static final int MODIFYPASS = 7;
	public static final int EXCEEDACCESS = 8;
	public static final int SQLINJECTION = 9;

	public static final int USERROLEASSIGN = 10; // 分配用户角色
	public static final int USERROLECONFIRM = 11; // 用户角色认证
	public static final int ASSESSALLOW = 12; // 访问设备
	public static final int ASSESSBLOCK = 13; // 非法访问

	public static final int ROLEADD = 14; // 角色增加
	public static final int ROLEDELETE = 15; // 角色删除
	public static final int ROLEMODIFY = 16; // 角色修改
	
	public static final int USERADD = 17; // 用户增加
	public static final int USERDELETE = 18; // 用户删除
	public static final int USERMODIFY = 19; // 用户修改

	/**
	 * Highest code the single-record log methods accept; statusList has 20 slots, so indexes 0 to
	 * 19 fit.
	 */
	private static final int LAST = 19;

	private static final Logger m_logger = Logger.getLogger(PlatformLogger.class);
	// 1表示要记录,0不要记录.
	private static final int[] statusList = new int[20];

	// 另在SysConfig.reload()里调用
	static {
		load();
	}

	/**
	 * Names in the comma-separated logcontent are trimmed and matched case-insensitively, and
	 * unknown names are ignored. For example "create, Login" sets slots 1 and 5, while an empty
	 * setting splits into one empty item and enables none of 1 to 9.
	 */
	public static void load() {
		String value = SysConfig.getInstance().getString("logcontent");
		String[] status = value.split(",");
		for (int i = 0; i <= 9; i++) {
			statusList[i] = 0;
		}
		for (int i = 0; i < status.length; i++) {
			String item = status[i].trim();
			if ("CREATE".equalsIgnoreCase(item)) {
				statusList[CREATE] = 1;
			} else if ("SAVE".equalsIgnoreCase(item)) {
				statusList[SAVE] = 1;
			} else if ("DELETE".equalsIgnoreCase(item)) {
				statusList[DELETE] = 1;
			} else if ("COMMIT".equalsIgnoreCase(item)) {
				statusList[COMMIT] = 1;
			} else if ("LOGIN".equalsIgnoreCase(item)) {
				statusList[LOGIN] = 1;
			} else if ("LOGOUT".equalsIgnoreCase(item)) {
				statusList[LOGOUT] = 1;
			} else if ("MODIFYPASS".equalsIgnoreCase(item)) {
				statusList[MODIFYPASS] = 1;
			} else if ("EXCEEDACCESS".equalsIgnoreCase(item)) {
				statusList[EXCEEDACCESS] = 1;
			} else if ("SQLINJECTION".equalsIgnoreCase(item)) {
				statusList[SQLINJECTION] = 1;
			}
		}
		// When SECURITY_AUDIT is true every slot from 10 upward is enabled, covering the role and
		// user audit codes that logcontent has no names for.
		String securityAudit = Global.getConfig("SECURITY_AUDIT");
		if ("true".equalsIgnoreCase(securityAudit)) {
			int length = statusList.length;
			for (int i = 10; i < length; i++) {
				statusList[i] = 1;
			}
		}
	}

	/**
	 * The switch is checked before the current user is looked up, so a disabled type needs no
	 * lookup; with no signed-in user an empty id is recorded.
	 */
	public static void log(String mbid, String slid, String beizu, int type) {
		if (type <= LAST && 1 == statusList[type]) {
			User curUser = User.getCurrentUser();
			String curUserId = "";
			if (curUser != null) {
				curUserId = curUser.getId();
			}
			log(curUserId, mbid, slid, beizu, type);
		}
	}

	public static void log(String userId, String mbid, String slid,
			String beizu, int type) {
		// Checked again because callers can enter this overload directly with their own user id.
		if (type <= LAST && 1 == statusList[type]) {
			String sheetId = Guid.create();
			String curTime = DateTool.getNow();

			SqlHelper sqlHelper = new SqlHelper(
					"insert into [S].jxd7_xt_log"
							+ "  (sheetid, createuserid, createdate, mbid, slid, bz, czlx)"
							+ "  values('{sheetid}', '{createuserid}', '{createdate}'"
							+ ", '{mbid}', '{slid}', '{bz}', {czlx})");
			sqlHelper.setValue("sheetid", sheetId);
			sqlHelper.setValue("createuserid", userId);
			sqlHelper.setValue("createdate", curTime);
			sqlHelper.setValue("mbid", mbid);
			sqlHelper.setValue("slid", slid);
			sqlHelper.setValue("bz", beizu);
			sqlHelper.setValue("czlx", type);

			try {
				DbOper.executeNonQuery("defaultds", sqlHelper.getString());
			} catch (SQLException e) {
				m_logger.error(e);
			}
		}
	}

	/**
	 * obj must be an Object[] of maps with the keys mbid, slid, beizu and typeId, where typeId is
	 * a string placed unquoted in czlx. All rows share one user and one timestamp.
	 */
	public static void log(Object obj) {
		User curUser = User.getCurrentUser();
		String curUserId = "";
		if (curUser != null) {
			curUserId = curUser.getId();
		}

		Object[] items = (Object[]) obj;

		String curTime = DateTool.getNow();

		List<String> sqlArr = new ArrayList<String>();
		for (int i = 0; i < items.length; i++) {

			String sheetId = Guid.create();

			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) items[i];
			String mbid = map.get("mbid");
			String slid = map.get("slid");
			String beizu = map.get("beizu");
			String type = map.get("typeId");
			SqlHelper sqlHelper = new SqlHelper(
					"insert into [S].jxd7_xt_log"
							+ "  (sheetid, createuserid, createdate, mbid, slid, bz, czlx)"
							+ "  values('{sheetid}', '{createuserid}', '{createdate}'"
							+ ", '{mbid}', '{slid}', '{bz}', {czlx})");
			sqlHelper.setValue("sheetid", sheetId);
			sqlHelper.setValue("createuserid", curUserId);
			sqlHelper.setValue("createdate", curTime);
			sqlHelper.setValue("mbid", mbid);
			sqlHelper.setValue("slid", slid);
			sqlHelper.setValue("bz", beizu);
			sqlHelper.setValue("czlx", type);

			sqlArr.add(sqlHelper.getString());

		}
		try {
			// A failure is only logged, so callers cannot tell whether any rows were written.
			DbOper.executeNonQuery(sqlArr);
		} catch (SQLException e) {
			m_logger.error(e);
		}
	}

	private PlatformLogger() {
	}
}
