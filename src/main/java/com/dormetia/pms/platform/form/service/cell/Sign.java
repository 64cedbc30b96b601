/*
 * Signature cell built on Text that is always read-only in HTML and shows a signer's user name
 * while keeping the user ID as its value. setData reads assist info to set signByImg, and
 * renderScriptObject later passes that flag to the per-cell client object Sign_<id>, so setData
 * must run before rendering. Clicking the cell calls onSign() on that object. Default and rendered
 * values are resolved to users through User.getUser, and getSignImgUrl asks the PatternDao bean
 * for a user's signature image URL.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.form.SheetConstants;
import com.dormetia.pms.platform.form.dao.PatternDao;
import com.dormetia.pms.platform.form.model.CellActionBean;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.io.IOException;
import java.io.Writer;

import net.sf.json.JSONArray;

/**
 * 签名控件
 * 
 */
public class Sign extends Text {

	private static final long serialVersionUID = 1L;

	/**
	 * Set only by setData; it stays false unless the first element of the assist info JSON array
	 * is the integer 1.
	 */
	private boolean signByImg = false;

	public Sign(Form pattern) {
		super(pattern);
	}

	public void setData(CellBean model) throws Exception {
		super.setData(model);

		if (data.slaveSignCells != null && data.slaveSignCells.length() != 0) {
			attributes.put("s", data.slaveSignCells);
		}
		// Forced read-only whatever the cell model says.
		attributes.put("readonly", SheetConstants.HTML.ATTTRUE);

		if (!StringTool.isEmpty(model.assitInfo)) {
			// Assist info is read here as a JSON array: [1] gives signByImg true and [0] leaves it
			// false. If the first element is not an integer, the empty catch leaves the flag
			// unchanged.
			JSONArray jsonArray = JSONArray.fromObject(model.assitInfo);
			if (jsonArray != null && jsonArray.size() != 0) {
				try {
					signByImg = jsonArray.getInt(0) == 1;
				} catch (Exception e) {
				}
			}
		}

	}

	@Override
	public void addEvent(CellActionBean action) {
		// An onclick handler that is already bound takes priority. Otherwise the click calls
		// onSign on the object that renderScriptObject declares as Sign_<id>.
		if (!hasEvent("onclick")) {
			addEvent("onclick", "Sign_" + this.id + ".onSign();");
		}
		addEvent("onchange", "if(!arguments.callee.caller.caller)");
		super.addEvent(action);
	}

	public String getRoleIds() {
		String assistInfo = data.assitInfo;
		if (assistInfo == null || assistInfo.length() == 0) {
			return "";
		}
		// Role IDs are the text between the first @ and the first &. For "x@12,34&y", firstChar is
		// 2 and lastChar is 7, giving "12,34". With no @, the slice starts at 0. With no &, or
		// with & before @, the result is empty.
		int firstChar = assistInfo.indexOf("@") + 1;
		int lastChar = assistInfo.indexOf("&");
		if (firstChar > lastChar) {
			return "";
		}
		return assistInfo.substring(firstChar, lastChar);
	}

	@Override
	protected void renderEnable(FormInstance form) throws IOException {
		// Writes d=1 only for a disabled instance cell; an id outside the instance cell array, or
		// one with no cell, writes nothing.
		if (this.id < form.getCell().length
				&& form.getCell()[this.id] != null
				&& !form.getCell()[this.id].isEnabled()) {
			Writer renderHtml = form.getRenderHtml();
			renderHtml.write(" d=1");
		}
	}

	@Override
	protected void renderScriptObject(FormInstance form) {
		StringBuffer sb = new StringBuffer();

		sb.append("var Sign_").append(this.id);
		sb
				.append(" = new com.dormetia.pms.platform.form.cell.Sign({id:")
				.append(this.id);
		sb.append(",tagId:").append("document.getElementById(\"cellId").append(
				this.id).append("\")");
		sb.append(",isPrint:").append(this.data.isPrint);
		sb.append(",bgColorStyle:'").append(this.data.bkColorStyle).append("'");
		sb.append(",readOnlyBgColorStyle:'").append(this.data.readBkColorStyle)
				.append("'");

		sb.append(",signByImg:").append(signByImg);
		sb.append(",showName:\"").append(this.cellName).append("\"");

		// limit is emitted only when the instance has a cell for this id, and conditionId only
		// when checkCondition is not -1.
		if (form.getCell() != null && this.id < form.getCell().length
				&& form.getCell()[this.id] != null) {
			sb.append(",limit:").append(form.getCell()[this.id].getLimit());
		}

		if (this.data.checkCondition != -1) {
			sb.append(",conditionId:").append(this.data.checkCondition);
		}

		sb.append(",divId:").append(this.data.areaId);
		sb.append(",userDefinfo:").append(
				"'" + StringTool.toJson(userDefinfo) + "'");
		sb.append(",needSave:").append(this.isNeedSave());
		sb.append("});\r\n");
		sb
				.append("defaultForm.addChild(Sign_").append(this.id)
				.append(");");
		// The script is registered under a key built from the cell id, giving one script block per
		// Sign cell.
		form.addScript("form_obj_cell_" + this.id, sb.toString());

	}

	protected void renderAttribute(FormInstance form) throws Exception {
		super.renderAttribute(form);
		FormCell[] formCell = form.getCell();
		// The stored value is treated as a user ID; an empty value or an unknown ID leaves the
		// text as it was.
		if (!this.pattern.isHasText() && StringTool.isEmpty(textField)) {
			// 签名控件没有绑定文本控件时，显示签名人的名称
			if (this.id < formCell.length && formCell[this.id] != null) {
				String value = formCell[this.id].getValue();
				if (!StringTool.isEmpty(value)) {
					User user = User.getUser(value);
					if (user != null) {
						formCell[this.id].setText(user.getName());
					}
				}
			}
		}

		// Runs after the lookup above, so any text set there is already on the cell.
		renderValue(form);

		if (this.id < formCell.length && formCell[this.id] != null) {
			// A limit of 1 adds unselectable="on" to the element.
			if (1 == formCell[this.id].getLimit()) {
				Writer renderHtml = form.getRenderHtml();
				renderHtml.write(" unselectable=\"on\" ");
			}
		}
	}

	@Override
	public String getValue(FormCell formCell) {
		return formCell.getValue();
	}

	/**
	 * 获取签名图片地址
	 * 
	 * @param userId
	 *            签名人ID
	 * @return 签名图片的Url
	 * @throws Exception
	 */
	public static String getSignImgUrl(String userId) throws Exception {
		String url = null;

		// The DAO is fetched from the bean factory on every call, and the result is whatever
		// getUserSignImgUrl returns for the ID.
		PatternDao dao = (PatternDao) BeanFactory
				.getSingleInstance("PatternDao");
		url = dao.getUserSignImgUrl(userId);

		return url;
	}

	@Override
	protected void setOldPatternAuto(Form pattern) {
	}

	@Override
	public void setDefault(FormInstance form) {
		// 默认值如果包含有关键字，需要替换
		String defaultValue = this.label;
		// Keywords are replaced before request parameters, and the result must be a user ID for a
		// name to appear.
		defaultValue = StringTool.replaceKeyWord(defaultValue, form);
		defaultValue = FormInstance.replaceParaValue(defaultValue, form);

		if (!StringTool.isEmpty(defaultValue)) {
			User user = User.getUser(defaultValue);
			// The value is stored even when no user matches; in that case the text is left
			// untouched.
			form.getCell()[this.id].setValue(defaultValue); // 将默认值赋值给Value值
			if (user != null) {
				form.getCell()[this.id].setText(user.getName());
			}
		}
	}
}
