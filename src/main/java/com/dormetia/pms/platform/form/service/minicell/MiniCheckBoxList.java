/*
 * Builds a checkbox-list form control from a cell model. setData reads the model and its extension
 * attributes, turns coded layout and direction values into words, and gathers non-empty style
 * classes. renderHtml writes a div carrying these attributes and the cell's current value.
 * renderScriptObject writes script that defines the option data loaded through PatternDao and a
 * column-meaning object, registers the client control on defaultForm, and then appends the event
 * script. setDefault must run before renderScriptObject for a default value to be computed.
 */
package com.dormetia.pms.platform.form.service.minicell;

import com.dormetia.pms.platform.form.dao.PatternDao;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.model.ComboBoxColumnMeanBean;
import com.dormetia.pms.platform.form.model.DropDownOptionBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.form.service.ICell;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 复选框列表控件
 */
public class MiniCheckBoxList extends MiniCell implements ICell {
	private static Logger log = Logger.getLogger(MiniRadio.class);
	private static final long serialVersionUID = 1L;
	/**
	 * Holds "flow", "table" or "none" once setRepeatLayout has mapped the coded extension value;
	 * it is "none" until setData runs.
	 */
	private String repeatLayout = "none";
	private String repeatDirection = "horizontal";
	/**
	 * Kept as text because it is written straight into a div attribute; setRepeatItems turns empty
	 * input into "0".
	 */
	private String repeatItems = "0";
	/**
	 * Space-separated class names gathered by addUseDefineCssCls; nothing clears it, so each extra
	 * setData call appends the styles again.
	 */
	private StringBuffer useDefineCssCls = new StringBuffer(100);
	/**
	 * Set only by setDefault; it decides whether renderScriptObject computes a default value.
	 */
	private boolean showDefault = false;

	/**
	 * 构造函数
	 */
	public MiniCheckBoxList(Form pattern) {
		super(pattern);
	}

	/**
	 * 填充数据
	 */
	public void setData(CellBean model) throws Exception {
		super.setData(model);

		// The three extension values read below are coded strings that the setters translate;
		// missing or unknown codes fall back to none, horizontal and 0.
		readAttributesExt();

		// 读取扩展属性
		setRepeatLayout(dataExt.get("59A2A154-CD13-4B99-802A-56568A40FAEF"));
		setRepeatDirection(dataExt.get("8881002D-EDAE-470C-A82D-F571B47522F5"));
		setRepeatItems(dataExt.get("B7BC5344-585E-474F-8ECE-6520F3DCA599"));
		// Each non-empty style joins the user class list in this order: text colour, alignment,
		// font, background; e.g. "red" then "center" gives "red center".
		if (data.textColorStyle != null && data.textColorStyle.length() != 0) {
			this.addUseDefineCssCls(data.textColorStyle);
		}
		if (data.alignStyle != null && data.alignStyle.length() != 0) {
			this.addUseDefineCssCls(data.alignStyle);
		}
		if (data.fontStyle != null && data.fontStyle.length() != 0) {
			this.addUseDefineCssCls(data.fontStyle);
		}
		if (data.bkColorStyle != null && data.bkColorStyle.length() != 0) {
			this.addUseDefineCssCls(data.bkColorStyle);
		}
	}

	/**
	 * 输出Html
	 * 
	 * @param form
	 *            表单实例对象
	 * @return String Html代码
	 */
	protected String renderHtml(FormInstance form) throws Exception {
		MiniDom radioListDom = new MiniDom("div");
		radioListDom.add("id", getCellId());
		radioListDom.add("class", "mini-checkboxlist"); // 必须保留mini-checkboxlist
		radioListDom.add("repeatLayout", repeatLayout);
		radioListDom.add("repeatDirection", repeatDirection);
		radioListDom.add("repeatItems", repeatItems);
		// Position goes into the style attribute, while the sizes and limits are added as the
		// helpers return them.
		radioListDom.addStyle(getCellPositions(form)); // 输出位置信息style
		radioListDom.add(getCellSizes(form));
		radioListDom.add(getCellLimits(form));
		// These classes are added to the div under named keys, apart from useDefineCssCls, which
		// only the script output carries.
		if (data.textColorStyle != null && data.textColorStyle.length() != 0) {
			radioListDom.addClass("text", data.textColorStyle);
		}
		if (data.alignStyle != null && data.alignStyle.length() != 0) {
			radioListDom.addClass("align", data.alignStyle);
		}
		if (data.fontStyle != null && data.fontStyle.length() != 0) {
			radioListDom.addClass("font", data.fontStyle);
		}
		if (data.bkColorStyle != null && data.bkColorStyle.length() != 0) {
			radioListDom.addClass("bgColorStyle", data.bkColorStyle);
		}

		// 设置默认选择项
		String cellValue = null;
		FormCell[] formCell = form.getCell();
		// id indexes the form's cell array; when the instance has no entry for this cell, or the
		// value is empty, no value attribute is written.
		if (id < formCell.length && formCell[id] != null) {
			cellValue = formCell[id].getValue();
			if (cellValue != null && cellValue.length() != 0) {
				radioListDom.add("value", cellValue);
			}
		}

		// 输出
		StringBuffer buffer = new StringBuffer(1024);
		radioListDom.render(buffer);
		return buffer.toString();
	}

	/**
	 * 输出复选框对象创建脚本
	 * 
	 * @param form
	 *            表单实例对象
	 * @return String 复选框对象创建脚本
	 */
	protected String renderScriptObject(FormInstance form) throws Exception {

		// 判断该控件是否已经设置了字段名
		if (data.fieldMeanValue == null || data.fieldMeanValue.length() == 0) {
			// Thrown before any script is built, so the caller gets no partial output.
			throw new Exception("复选框缺少字段含义！");
		}
		StringBuffer sb = new StringBuffer();

		// ********************************************************************
		// --- 取字段含义数据库信息 ----------------------------------------------
		// ********************************************************************
		if (data.fieldMeanValue != null && data.fieldMeanValue.length() != 0) {
			// 字段含义辅助数据
			ComboBoxColumnMeanBean bean = new ComboBoxColumnMeanBean(
					data.meanDataSourceName, data.fieldMeanValue,
					this.getLimitInfoArray());
			// Options are loaded and serialized as a JSON array of {id, text} objects, bound to
			// cmbData plus the cell id, e.g. cmbData7 for id 7; the constructor call below refers
			// to it by that name.
			sb.append("var  cmbData").append(id).append(" = ")
					.append(getComOptsData(LoadOptionsData(form)))
					.append(";");
			sb.append("var cmbMean").append(id)
					.append(" = new com.dormetia.pms.platform.form.cell.ComboBoxColumnMean({");

			// Each bean property is written only when it is non-empty (fillMode only when
			// non-zero); string properties are double-quoted, while assistInfo and fillMode are
			// written raw.
			if (!"".equals(bean.assistInfo)) {
				sb.append("assistInfo:").append(bean.assistInfo);
			}
			if (!"".equals(bean.dataSourceName)) {
				sb.append(",dataSourceName:\"").append(bean.dataSourceName)
						.append("\"");
			}
			if (bean.fillMode != 0) {
				sb.append(",fillMode:").append(bean.fillMode);
			}
			if (!"".equals(bean.id)) {
				sb.append(",id:\"").append(bean.id).append("\"");
			}
			if (!"".equals(bean.moduleName)) {
				sb.append(",moduleName:\"").append(bean.moduleName)
						.append("\"");
			}
			if (!"".equals(bean.name)) {
				sb.append(",name:\"").append(bean.name).append("\"");
			}
			sb.append("});\r\n");
		} else {
			return "";
		}

		// ********************************************************************
		// --- 取得单元格输入限制信息 --------------------------------------------
		// ********************************************************************
		sb.append("defaultForm.addChild(new com.dormetia.pms.platform.form.miniCell.CheckBoxList({id:");
		// The cell id is written as a bare number, and divId as data.areaId without quotes.
		sb.append(id);
		sb.append(",valueField:'").append(data.valueField).append("'");
		sb.append(",textField:'").append(data.textField).append("'");
		sb.append(",tagId:");
		sb.append("\"").append(getCellId()).append("\"");
		sb.append(",divId:").append(data.areaId);
		sb.append(",userDefinfo:");
		// userDefinfo is turned into JSON by StringTool and placed inside single quotes.
		sb.append("'").append(StringTool.toJson(userDefinfo)).append("'");
		sb.append(",bgColorStyle:'").append(data.bkColorStyle).append("'");
		sb.append(",readOnlyBgColorStyle:'").append(data.readBkColorStyle)
				.append("'");
		sb.append(",showName:\"").append(cellName).append("\"");
		// 设置控件数据的输入限定信息
		if (form.getCell() != null && id < form.getCell().length
				&& form.getCell()[id] != null) {
			sb.append(",limit:");
			// The limit goes in as getLimit returns it, with no quotes, so it has to be script
			// text already.
			sb.append(form.getCell()[id].getLimit());
		}

		// 设置默认值
		String defaultValue = "";
		// A default is computed only after setDefault and only when the cell has no current value.
		// The cell label then has its keywords and [$field$] references replaced. For example, a
		// stored value "A" leaves the default empty.
		if (showDefault && form.getCell() != null && id < form.getCell().length
				&& form.getCell()[id] != null) {
			String cellValue = form.getCell()[id].getValue();
			if (cellValue != null && cellValue.length() != 0) {
				defaultValue = "";
			} else if (data.cellLabel != null) {
				defaultValue = StringTool.replaceKeyWord(data.cellLabel);
				defaultValue = FormInstance.replaceParaValue(defaultValue, form);
			}
		} else {
			defaultValue = "";
		}
		// escapeScriptString keeps the default value inside this single-quoted literal.
		sb.append(",defaultValue:'").append(escapeScriptString(defaultValue)).append("'");

		sb.append(",needSave:");
		sb.append(isNeedSave());
		sb.append(",miniid:");
		sb.append("'").append(getCellId()).append("'");
		sb.append(",userDefCls:");
		sb.append("'").append(useDefineCssCls).append("'");
		// The constructor receives the config object, then the cmbMean and cmbData variables
		// declared earlier in this script, so those declarations must come first.
		sb.append("}, cmbMean");
		sb.append(id);
		sb.append(", cmbData").append(id);
		sb.append("));\r\n");
		// ---------------------------------------------------------------------
		// --- 事件创建 ---------------------------------------------------------
		// ---------------------------------------------------------------------
		sb.append(this.getEventScript(form));
		return sb.toString();
	}

	/**
	 * The form argument is not used; once set, the flag stays true for the life of this object.
	 */
	public void setDefault(FormInstance form) {
		this.showDefault = true;
	}

	/**
	 * 转义脚本字符串字面量中的特殊字符
	 */
	private static String escapeScriptString(String value) {
		// Null becomes an empty string.
		if (value == null) {
			return "";
		}
		StringBuffer out = new StringBuffer(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\':
				out.append("\\\\");
				break;
			case '\'':
				out.append("\\'");
				break;
			case '"':
				out.append("\\\"");
				break;
			case '\n':
				out.append("\\n");
				break;
			case '\r':
				out.append("\\r");
				break;
			case '<':
				out.append("\\u003C");
				break;
			case '>':
				out.append("\\u003E");
				break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					String hex = Integer.toHexString(c);
					out.append("\\u");
					for (int j = hex.length(); j < 4; j++) {
						out.append('0');
					}
					out.append(hex);
				} else {
					out.append(c);
				}
			}
		}
		return out.toString();
	}

	/**
	 * 装载下拉列表内容
	 * 
	 * @param form
	 *            FormInstance
	 * @return List 列表记录
	 */
	private List LoadOptionsData(FormInstance form) {
		// The field meaning is the query text; keyword and [$field$] substitutions run on it
		// before it goes to the DAO with the data source name and limits.
		String assitInfo = data.fieldMeanValue;

		// 替换[##Keyword##]关键字
		assitInfo = StringTool.replaceKeyWord(assitInfo);

		// 替换[$字段$]为表单字段的值
		assitInfo = FormInstance.replaceParaValue(assitInfo, form);

		// 取数据
		PatternDao dao = (PatternDao) BeanFactory
				.getSingleInstance("PatternDao");
		// The PatternDao bean is fetched from BeanFactory on each load.
		List options = dao.getdropDownOption(data.meanDataSourceName,
				assitInfo, this.getLimitInfoArray());

		return options;
	}

	// 将控件数据封装json字符串
	public static String getComOptsData(List optionArr) {
		// 根据从数据库表获取某列的数组数据
		JSONArray re = new JSONArray();
		// A null list gives "[]"; every element is cast to DropDownOptionBean, and any other type
		// throws ClassCastException.
		if (optionArr != null) {
			for (int i = 0; i < optionArr.size(); i++) {
				DropDownOptionBean option = (DropDownOptionBean) optionArr
						.get(i);
				JSONObject o = new JSONObject();
				o.put("id", option.getOptionValue());
				o.put("text", option.getOptionText());
				re.add(o);
			}
		}
		// 封装为json字符串
		return re.toString();
	}

	public void addUseDefineCssCls(String useDefineCssCls) {
		// A space goes only between entries, so the list never starts with a space.
		if (this.useDefineCssCls.length() > 0) {
			this.useDefineCssCls.append(" ");
		}
		this.useDefineCssCls.append(useDefineCssCls);
	}

	/**************************************************************************
	 * 以下代码为Property属性提供读写方法
	 *************************************************************************/
	public String getRepeatLayout() {
		return repeatLayout;
	}

	public void setRepeatLayout(String repeatLayout) {
		// Code "3" maps to flow and "2" to table; anything else, including null, gives none.
		if ("3".equals(repeatLayout)) {
			this.repeatLayout = "flow";
		} else if ("2".equals(repeatLayout)) {
			this.repeatLayout = "table";
		} else {
			this.repeatLayout = "none";
		}
	}

	public String getRepeatDirection() {
		return repeatDirection;
	}

	public void setRepeatDirection(String repeatDirection) {
		// Only "2" selects vertical; every other input gives horizontal.
		if ("2".equals(repeatDirection)) {
			this.repeatDirection = "vertical";
		} else {
			this.repeatDirection = "horizontal";
		}
	}

	public String getRepeatItems() {
		return repeatItems;
	}

	public void setRepeatItems(String repeatItems) {
		// Input that StringTool.isEmpty treats as empty falls back to "0"; any other text is kept
		// as given.
		if (StringTool.isEmpty(repeatItems)) {
			this.repeatItems = "0";
		} else {
			this.repeatItems = repeatItems;
		}
	}

}
