/*
 * Carries one form parameter's id, type and value, plus the sheet, table, data source and
 * parameter it is taken from. The static renderScript turns a FormInstance's parameter array into
 * JavaScript. That script creates window.FormParaData for the form id and calls setValue once per
 * non-null parameter with its object value. refreshFormParaInstance hands the refresh of one
 * parameter of a pattern to RefreshFormParamIns and returns its result.
 */
package com.dormetia.pms.platform.form.service;

import com.dormetia.pms.platform.Rubbish.RefreshFormParamIns;
import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.tool.StringTool;

public class FormParameterData extends BaseClass {
	
	private static final long serialVersionUID = 1L;
	private int paraID = -1;
	private int paraType = -1;
	private String paraValue = null;
	private String objValue = null;
	private String objSrcSheetID = null;
	private String objSrcSheetTableName = null;
	private String objSrcSheetDataSourceName = null;
	private String objSrcSheetDataUserName = null;
	private int objSrcParaID = -1;

	/**
	 * Value and source fields start as empty strings, and type and source parameter start at -1;
	 * the data source and user names stay null.
	 */
	public FormParameterData(int ID) {
		paraID = ID;
		paraType = -1;
		paraValue = "";
		objValue = "";
		objSrcSheetID = "";
		objSrcSheetTableName = "";
		objSrcParaID = -1;
	}

	public int getParaID() {
		return paraID;
	}

	public void setParaID(int id) {
		paraID = id;
	}

	public int getParaType() {
		return paraType;
	}

	public void setParaType(int type) {
		paraType = type;
	}

	public String getParaValue() {
		return paraValue;
	}

	public void setParaValue(String value) {
		paraValue = value;
	}
	
	public String getObjValue() {
		return objValue;
	}

	public void setObjValue(String value) {
		objValue = value;
	}
	
	public String getObjSrcSheetID() {
		return objSrcSheetID;
	}

	public void setObjSrcSheetID(String strID) {
		objSrcSheetID = strID;
	}

	public String getObjSrcTableName() {
		return objSrcSheetTableName;
	}

	public void setObjSrcTableName(String strName) {
		objSrcSheetTableName = strName;
	}
	
	public int getObjSrcParaID() {
		return objSrcParaID;
	}

	public void setObjSrcParaID(int nID) {
		objSrcParaID = nID;
	}

	public static String renderScript(FormInstance form) {
		StringBuffer scriptItem = new StringBuffer();
		FormParameterData[] paraData = form.getParaData();
		int nCount = paraData.length;
		// Null slots in the array are skipped, so the script can hold fewer setValue calls than
		// the array length.
		for (int i = 0; i < nCount; i++)
			if (paraData[i] != null) {
				scriptItem.append("FormParaData.setValue(");
				scriptItem.append(paraData[i].getParaID()).append(", ");
				// The object value is passed through StringTool.toJson and wrapped in double
				// quotes. For parameter 3 this yields a line of the form FormParaData.setValue(3,
				// "...");
				scriptItem.append("\"").append(
						StringTool.toJson(paraData[i].getObjValue())).append(
						"\"");
				scriptItem.append(");\n");
			}

		// With no non-null parameters the result is an empty string, rather than a constructor
		// call followed by no values.
		if (scriptItem.length() <= 0)
			return "";

		StringBuffer script = new StringBuffer();
		// The constructor line comes first so that window.FormParaData exists before the setValue
		// lines run.
		script.append(
				"window.FormParaData = new com.dormetia.pms.platform.form.FormParameterData('")
				.append(form.getId()).append("');");
		script.append("\n");
		script.append(scriptItem.toString());
		return script.toString();
	}

	public static boolean refreshFormParaInstance(String patternId,
			String paramId) {
		RefreshFormParamIns rfpi = new RefreshFormParamIns();
		return rfpi.refreshParamIns(patternId, paramId);
	}

	public String getObjSrcSheetDataUserName() {
		return objSrcSheetDataUserName;
	}

	public String getObjSrcSheetDataSourceName() {
		return objSrcSheetDataSourceName;
	}

	public void setObjSrcSheetDataSourceName(String objSrcSheetDataSourceName) {
		this.objSrcSheetDataSourceName = objSrcSheetDataSourceName;
	}

	public void setObjSrcSheetDataUserName(String objSrcSheetDataUserName) {
		this.objSrcSheetDataUserName = objSrcSheetDataUserName;
	}

}
