/*
 * Holds one FS_SHEET row as the field docs map it, with plain setters and normalizing getters.
 * Most String getters return "" for values StringTool.isEmpty treats as empty, so callers get no
 * null from them. The getters for the two Calendar fields createdate and lastsavetime, and for
 * DataStatus, can return null. getLastopentime returns the current time when unset.
 */
package com.dormetia.pms.platform.form.model;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.DataStatus;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.Calendar;

/** 表单实例信息 */
public class FormInstanceBean extends BaseClass {
	
	/**
	 * The version id Java serialization checks on read; changing it makes earlier serialized
	 * instances fail to load.
	 */
	private static final long serialVersionUID = 1L;
	/** 表单实例的ID，对应FS_SHEET中的SHEETID */
	private String sheetId;
	
	/** 表单实例的名称，对应FS_SHEET中的SHEETNAME */
	private String sheetName;
	
	/** 用于排序，对应FS_SHEET中的SHOWORDER */
	private int showOrder;
	
	/** 表单样式，对应FS_SHEET中的PATTERNID */
	private String patternId;
	
	/** 数据状态，对应FS_SHEET中的DATASTATUSID */
	private DataStatus dataStatusId;
	
	/** 创建日期，对应FS_SHEET中的CREATEDATE */
	private Calendar createdate;
	
	/** 创建部门，对应FS_SHEET中的CREATEDEPT */
	private String createdept;
	
	/** 创建部门编码，对应FS_SHEET中的CREATEDEPTID */
	private String createdeptid;
	
	/** 创建单位，对应FS_SHEET中的CREATEORG */
	private String createorg;
	
	/** 创建单位编码，对应FS_SHEET中的CREATEORGID */
	private String createorgid;
	
	/** 创建用户，对应FS_SHEET中的CREATEUSER */
	private String createuser;
	
	/** 创建用户编码，对应FS_SHEET中的CREATEUSERID */
	private String createuserid;
	
	/** 流程创建编码，对应FS_SHEET中的FLOWID */
	private String flowid;
	
	/** 流程实例编码，对应FS_SHEET中的FLOWOBJECTID */
	private String flowobjectid;
	
	/** 流程节点号，对应FS_SHEET中的FLOWNODEID */
	private String flownodeid;
	
	/** 流程节点名称，对应FS_SHEET中的FLOWNODENAME */
	private String flownodename;
	
	/** 单据状态号，对应FS_SHEET中的SHEETSTATUSID */
	private String sheetstatusid;
	
	/** 单据状态名称，对应FS_SHEET中的SHEETSTATUSNAME */
	private String sheetstatusname;
	
	/** 最后打开时间，对应FS_SHEET中的LASTOPENTIME */
	private Calendar lastopentime;
	
	/** 最后打开人员，对应FS_SHEET中的OPENER */
	private String opener;
	
	/** 最后打开人员编码，对应FS_SHEET中的OPENERID */
	private String openerid;
	
	/** 最后保存时间，对应FS_SHEET中的LASTSAVETIME */
	private Calendar lastsavetime;
	
	/** 最后保存人员，对应FS_SHEET中的SAVER */
	private String saver;
	
	/** 最后保存人员编码，对应FS_SHEET中的SAVERID */
	private String saverid;
	
	/** 创建日期，对应FS_SHEET中的CREATEDATE */
	public Calendar getCreatedate() {
		// Null when no date was set; unlike getLastopentime there is no fallback.
		return this.createdate;
	}
	
	public void setCreatedate(Calendar h_createdate) {
		// Keeps the caller's Calendar object itself, so later changes to that object show through
		// this getter.
		this.createdate = h_createdate;
	}
	
	/** 创建部门，对应FS_SHEET中的CREATEDEPT */
	public String getCreatedept() {
		// StringTool.isEmpty decides; a null or empty department reads as "", and the other String
		// getters here follow the same rule.
		if (StringTool.isEmpty(this.createdept)) {
			return "";
		} else {
			return this.createdept;
		}
	}
	
	public void setCreatedept(String h_createdept) {
		this.createdept = h_createdept;
	}
	
	/** 创建部门编码，对应FS_SHEET中的CREATEDEPTID */
	public String getCreatedeptid() {
		if (StringTool.isEmpty(this.createdeptid)) {
			return "";
		} else {
			return this.createdeptid;
		}
	}
	
	public void setCreatedeptid(String h_createdeptid) {
		this.createdeptid = h_createdeptid;
	}
	
	/** 创建单位，对应FS_SHEET中的CREATEORG */
	public String getCreateorg() {
		if (StringTool.isEmpty(this.createorg)) {
			return "";
		} else {
			return this.createorg;
		}
	}
	
	public void setCreateorg(String h_createorg) {
		this.createorg = h_createorg;
	}
	
	/** 创建单位编码，对应FS_SHEET中的CREATEORGID */
	public String getCreateorgid() {
		if (StringTool.isEmpty(this.createorgid)) {
			return "";
		} else {
			return this.createorgid;
		}
	}
	
	public void setCreateorgid(String h_createorgid) {
		this.createorgid = h_createorgid;
	}
	
	/** 创建用户，对应FS_SHEET中的CREATEUSER */
	public String getCreateuser() {
		if (StringTool.isEmpty(this.createuser)) {
			return "";
		} else {
			return this.createuser;
		}
	}
	
	public void setCreateuser(String h_createuser) {
		this.createuser = h_createuser;
	}
	
	/** 创建用户编码，对应FS_SHEET中的CREATEUSERID */
	public String getCreateuserid() {
		if (StringTool.isEmpty(this.createuserid)) {
			return "";
		} else {
			return this.createuserid;
		}
	}
	
	public void setCreateuserid(String h_createuserid) {
		this.createuserid = h_createuserid;
	}
	
	/** 流程创建编码，对应FS_SHEET中的FLOWID */
	public String getFlowid() {
		if (StringTool.isEmpty(this.flowid)) {
			return "";
		} else {
			return this.flowid;
		}
	}
	
	public void setFlowid(String h_flowid) {
		this.flowid = h_flowid;
	}
	
	/** 流程节点号，对应FS_SHEET中的FLOWNODEID */
	public String getFlownodeid() {
		// Stored as text, so an unset node reads as "", not 0 as in FormFlowInfoBean's int field.
		if (StringTool.isEmpty(this.flownodeid)) {
			return "";
		} else {
			return this.flownodeid;
		}
	}
	
	public void setFlownodeid(String h_flownodeid) {
		this.flownodeid = h_flownodeid;
	}
	
	/** 流程节点名称，对应FS_SHEET中的FLOWNODENAME */
	public String getFlownodename() {
		if (StringTool.isEmpty(this.flownodename)) {
			return "";
		} else {
			return this.flownodename;
		}
	}
	
	public void setFlownodename(String h_flownodename) {
		this.flownodename = h_flownodename;
	}
	
	/** 流程实例编码，对应FS_SHEET中的FLOWOBJECTID */
	public String getFlowobjectid() {
		if (StringTool.isEmpty(this.flowobjectid)) {
			return "";
		} else {
			return this.flowobjectid;
		}
	}
	
	public void setFlowobjectid(String h_flowobjectid) {
		this.flowobjectid = h_flowobjectid;
	}
	
	/** 最后打开时间，对应FS_SHEET中的LASTOPENTIME */
	public Calendar getLastopentime() {
		// An unset open time is not stored back: each call builds a new Calendar at the current
		// moment, so two calls differ and "never opened" looks like "opened now".
		if (this.lastopentime == null) {
			return Calendar.getInstance();
		} else {
			return this.lastopentime;
		}
	}
	
	public void setLastopentime(Calendar h_lastopentime) {
		this.lastopentime = h_lastopentime;
	}
	
	/** 最后保存时间，对应FS_SHEET中的LASTSAVETIME */
	public Calendar getLastsavetime() {
		// May return null; there is no fallback to the current time as in getLastopentime.
		return this.lastsavetime;
	}
	
	public void setLastsavetime(Calendar h_lastsavetime) {
		this.lastsavetime = h_lastsavetime;
	}
	
	/** 最后打开人员，对应FS_SHEET中的OPENER */
	public String getOpener() {
		if (StringTool.isEmpty(this.opener)) {
			return "";
		} else {
			return this.opener;
		}
	}
	
	public void setOpener(String h_opener) {
		this.opener = h_opener;
	}
	
	/** 最后打开人员编码，对应FS_SHEET中的OPENERID */
	public String getOpenerid() {
		if (StringTool.isEmpty(this.openerid)) {
			return "";
		} else {
			return this.openerid;
		}
	}
	
	public void setOpenerid(String h_openerid) {
		this.openerid = h_openerid;
	}
	
	/** 表单样式，对应FS_SHEET中的PATTERNID */
	public String getPatternId() {
		if (StringTool.isEmpty(this.patternId)) {
			return "";
		} else {
			return this.patternId;
		}
	}
	
	public void setPatternId(String h_patternId) {
		this.patternId = h_patternId;
	}
	
	/** 最后保存人员，对应FS_SHEET中的SAVER */
	public String getSaver() {
		if (StringTool.isEmpty(this.saver)) {
			return "";
		} else {
			return this.saver;
		}
	}
	
	public void setSaver(String h_saver) {
		this.saver = h_saver;
	}
	
	/** 最后保存人员编码，对应FS_SHEET中的SAVERID */
	public String getSaverid() {
		if (StringTool.isEmpty(this.saverid)) {
			return "";
		} else {
			return this.saverid;
		}
	}
	
	public void setSaverid(String h_saverid) {
		this.saverid = h_saverid;
	}
	
	/** 表单实例的ID，对应FS_SHEET中的SHEETID */
	public String getSheetId() {
		// A sheet with no id reads as "", so a caller testing for a missing id sees "" rather than
		// null.
		if (StringTool.isEmpty(this.sheetId)) {
			return "";
		} else {
			return this.sheetId;
		}
	}
	
	public void setSheetId(String h_sheetId) {
		// The raw value is kept, including null or ""; normalizing happens only on read.
		this.sheetId = h_sheetId;
	}
	
	/** 表单实例的名称，对应FS_SHEET中的SHEETNAME */
	public String getSheetName() {
		if (StringTool.isEmpty(this.sheetName)) {
			return "";
		} else {
			return this.sheetName;
		}
	}
	
	public void setSheetName(String h_sheetName) {
		this.sheetName = h_sheetName;
	}
	
	/** 单据状态号，对应FS_SHEET中的SHEETSTATUSID */
	public String getSheetstatusid() {
		if (StringTool.isEmpty(this.sheetstatusid)) {
			return "";
		} else {
			return this.sheetstatusid;
		}
	}
	
	public void setSheetstatusid(String h_sheetstatusid) {
		this.sheetstatusid = h_sheetstatusid;
	}
	
	/** 单据状态名称，对应FS_SHEET中的SHEETSTATUSNAME */
	public String getSheetstatusname() {
		if (StringTool.isEmpty(this.sheetstatusname)) {
			return "";
		} else {
			return this.sheetstatusname;
		}
	}
	
	public void setSheetstatusname(String h_sheetstatusname) {
		this.sheetstatusname = h_sheetstatusname;
	}
	
	/** 用于排序，对应FS_SHEET中的SHOWORDER */
	public int getShowOrder() {
		// An int field, so an unset order reads as 0.
		return this.showOrder;
	}
	
	public void setShowOrder(int h_showOrder) {
		this.showOrder = h_showOrder;
	}
	
	/** 数据状态，对应FS_SHEET中的DATASTATUSID */
	public DataStatus getDataStatusId() {
		// Null until set; there is no default status.
		return this.dataStatusId;
	}
	
	public void setDataStatusId(DataStatus h_dataStatusId) {
		this.dataStatusId = h_dataStatusId;
	}

}
