/*
 * Renders a mini-button cell as an anchor MiniDom plus a script line that registers a matching
 * Button object on defaultForm. setData must run first, because it reads the extended attributes
 * that supply the margins and icon. renderHtml then combines size, label, limits and position with
 * style pairs that getStyleInfo pulls from the shared Css table. renderScriptObject emits the
 * client object keyed by the same cell id and adds the event script.
 */
package com.dormetia.pms.platform.form.service.minicell;

import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.model.Css;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.tool.StringTool;

import java.util.HashMap;
import java.util.Map;

public class MIniButton extends MiniCell {
	private String marginLeft = "0";
	private String marginRight = "0";

	public MIniButton(Form form) {
		super(form);
	}

	@Override
	public void setData(CellBean data) throws Exception {
		super.setData(data);
		this.readAttributesExt();
		// A missing margin key falls back to "0", so renderHtml always has a number to put before
		// "px"; an absent left margin gives margin-left:0px.
		this.marginLeft = (this.dataExt
				.get(AttrConfig.MINI.BUTTON.MARGIN_LEFT) == null) ? "0"
				: this.dataExt.get(AttrConfig.MINI.BUTTON.MARGIN_LEFT);
		this.marginRight = (this.dataExt
				.get(AttrConfig.MINI.BUTTON.MARGIN_RIGHT) == null) ? "0"
				: this.dataExt.get(AttrConfig.MINI.BUTTON.MARGIN_RIGHT);
	}

	protected String renderHtml(FormInstance fi) throws Exception {
		// The bounds check on id keeps the array access below from failing when the instance holds
		// fewer cells than this id.
		if ("CLOSE".equals(data.assitInfo) && id < fi.getCell().length) {
            FormCell fCell = fi.getCell()[id];
            if (fCell == null) {
                fCell = new FormCell(id);
            }
            fCell.setLimit(3);

        }
		MiniDom btn = new MiniDom("a");
		btn.add("id", getCellId());
		btn.add("class", "mini-button");
		btn.add("width", getWidth());
		btn.add("height", getHeight());
		btn.add("borderStyle", getBorderStyle());
		btn.add("text", data.cellLabel);

		// Margins are applied only under relative positioning; with any other position the stored
		// margins are ignored.
		if ("relative".equals(position)) {
			btn.addStyle("margin-left", marginLeft + "px");
			btn.addStyle("margin-right", marginRight + "px");
		}
		if (dataExt.get(AttrConfig.MINI.BUTTON.ICON_TYPT) != null
				&& dataExt.get(AttrConfig.MINI.BUTTON.ICON_TYPT) != "") {
			btn.add("iconCls", dataExt.get(AttrConfig.MINI.BUTTON.ICON_TYPT));
		}
		// A background color style that yields at least one property pair switches the button to
		// its plain look.
		Map m = getStyleInfo(data.bkColorStyle);
		if (m != null && m.size() != 0)
			btn.add("plain", "true");

		// 禁用部分
		btn.add(this.getCellLimits(fi));
		// 单元格样式
		btn.addStyle(getHtmlInfoss(fi));
		StringBuffer sb = new StringBuffer(1024);
		btn.render(sb);
		return sb.toString();
	}

	protected String renderScriptObject(FormInstance fi) throws Exception {
		StringBuffer r = new StringBuffer();
		r.append("defaultForm.").append("addChild(new com.dormetia.pms.platform.form.miniCell.");
		r.append("Button({id:").append(id);
		r.append(",miniid:'").append(getCellId()).append("'");
		r.append(",tagId:").append("document.getElementById(\"cellId"+id+"\")");
		r.append(",divId:").append(data.areaId);
		r.append(",userDefinfo:").append("'" + StringTool.toJson(userDefinfo)
				+ "'");
		// needSave, needPrint and showName are emitted only when Form.FOrmType is "0".
		if (Form.FOrmType.equals("0")) {
			r.append(",needSave:").append(this.isNeedSave());
		}
		if (Form.FOrmType.equals("0")) {
			r.append(",needPrint:").append(fi.getCell()[id].isPrint());
			r.append(",showName:\"").append(cellName + "\"");
		}

		r.append("}));\r\n");
		//高度修改
		r.append("if(document.getElementById('cellId'+").append(id).append(").style.verticalAlign=='middle'){");
		// The inner span's line height is the cell height minus 5 px, so a 30 px tall cell gets
		// 25px. It is set only when the cell is vertically centred.
		r.append("document.getElementById('cellId'+").append(id).append(").getElementsByTagName('span')[0].style.lineHeight='"+(this.height-5)+"px';}");
		r.append(this.getEventScript(fi));
		return r.toString();
	}

	/**
	 * Merges style pairs in a fixed order: position first, then background, alignment, font and
	 * text color. A later source overwrites an earlier one on the same property.
	 */
	private Map getHtmlInfoss(FormInstance fi) {
		Map styleInfo = new HashMap();
		styleInfo.putAll(getCellPositions(fi));
		if (getStyleInfo(data.bkColorStyle) != null)
			styleInfo.putAll(getStyleInfo(data.bkColorStyle));
		if (getStyleInfo(data.alignStyle) != null)
			styleInfo.putAll(getStyleInfo(data.alignStyle));
		if (getStyleInfo(data.fontStyle) != null)
			styleInfo.putAll(getStyleInfo(data.fontStyle));
		if (getStyleInfo(data.textColorStyle) != null)
			styleInfo.putAll(getStyleInfo(data.textColorStyle));
		return styleInfo;
	}

	/**
	 * Looks the class name up in Form's Css table and splits its style text on ';' and then ':'.
	 * Only parts with exactly one colon are kept, so "color:red;a:b:c" yields just {color=red}.
	 * Returns null for an empty name or an unknown class.
	 */
	private Map getStyleInfo(String css) {
		if (StringTool.isEmpty(css))
			return null;
		Css c = (Css) Form.getCss().get(css);
		if (c != null) {
			String s = c.getStyletext();
			String[] temp = s.split(";");
			Map style = new HashMap();
			for (int i = 0; i < temp.length; i++) {
				if (temp[i].split(":").length == 2)
					style.put(temp[i].split(":")[0], temp[i].split(":")[1]);
			}
			return style;
		}

		return null;
	}
}
