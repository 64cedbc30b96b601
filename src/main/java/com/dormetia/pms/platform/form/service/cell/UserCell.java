/*
 * Turns a form cell into a user-picker text area. setData swaps the model's assitInfo and
 * slaveSignCells before handing it to the parent text area. It then reads role ids back out of the
 * role field and stores them as the "s" attribute. addEvent registers a click handler that opens
 * user selection, unless one exists, before adding the configured action.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.form.dao.DataConst;
import com.dormetia.pms.platform.form.model.CellActionBean;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;

/**
 * 用户选择控件
 */
public class UserCell extends TextArea {

	private static final long serialVersionUID = 1L;

	public UserCell(Form pattern) {
		super(pattern);
	}

	public void addEvent(CellActionBean action) {
		if (!hasEvent("onclick")) {
			addEvent("onclick", "selUserForCell()");
		}
		super.addEvent(action);
	}

	protected void renderAttribute(FormInstance form) throws Exception {
		super.renderAttribute(form);
		renderValue(form);
	}

	public void setData(CellBean model) throws Exception {
		String temp = model.slaveSignCells;
		// getRoleIds reads slaveSignCells, so after this swap it sees the role field in its
		// "@roleId&" form.
		model.slaveSignCells = model.assitInfo;			// 这里把assistInfo里存着的用户角色组合字段(标识字段)放到了slaveSignCells里
		model.assitInfo = temp;							// 把slaveSignCells里原有的信息放到了assitInfo里
		
		model.scroll = DataConst.CELL.SCROLL.NO;		//角色用户字段设置无滚动条
		
		super.setData(model);

		// 下面就是把s="@roleId&"这样从assitInfo里拿出来的字段（roleId）放到attributes里
		temp = getRoleIds();							// 角色id
		if (temp != null && temp.length() != 0) {
			attributes.put("s", temp);
		}
	}

	public String getRoleIds() {
		String assistInfo = data.slaveSignCells;
		if (assistInfo == null || assistInfo.length() == 0) {
			return "";
		}
		// For "x@12,34&y", firstChar is 2 and lastChar is 7, giving "12,34". With no "&", lastChar
		// is -1, so "" is returned. With no "@", firstChar is 0, so everything before "&" is
		// returned.
		int firstChar = assistInfo.indexOf("@") + 1;
		int lastChar = assistInfo.indexOf("&");
		if (firstChar > lastChar) {
			return "";
		} else {
			return assistInfo.substring(firstChar, lastChar);
		}
	}
}
