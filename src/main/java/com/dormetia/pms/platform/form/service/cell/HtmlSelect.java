/*
 * Renders the option list of a form select cell, re-reading its choices on every render through
 * the PatternDao singleton, after the assist info has had keywords and form parameters
 * substituted. Options are written either from a map sorted by option value or in loaded order. In
 * the loaded-order path, a default or matching option is also written back into the instance's
 * cell so its value and text agree. The selected text and value getters are filled only by the
 * sorted path.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.base.DataModify;
import com.dormetia.pms.platform.form.dao.PatternDao;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.model.DropDownOptionBean;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormCell;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.webapp.BeanFactory;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 下拉框
 *
 */
public class HtmlSelect extends DynamicCell {

	private static final long serialVersionUID = 1L;

	// 存放下拉框选项数据
	private List options;

	// 是否自动排序
	private boolean autoSort = false;
	/**
	 * Shared by every instance and reassigned from the bean factory at each render.
	 */
	private static PatternDao dao;
	// 保存排序数据
	private TreeMap optionsForSort = null;
	private String selectedText;
	private String selectedValue;

	private boolean isAddNullOption;

	private ComboBox belongSelect;

	public HtmlSelect(Form pattern) {
		super(pattern);
		this.setPattern(pattern);
		this.options = null;
		this.tagName = "select";
	}

	public String getTextAttribute(){
		return "options[selectedIndex].text";
	}
	
	public String getValueAttribute(){
		return "value";
	}
	
	protected void renderBody(FormInstance instance) throws IOException {
		String assitInfo = data.assitInfo;
		assitInfo = StringTool.replaceKeyWord(assitInfo);
		assitInfo = FormInstance.replaceParaValue(assitInfo, instance);
		dao = (PatternDao) BeanFactory.getSingleInstance("PatternDao");
		// Options are reloaded on each render, replacing whatever list was held before.
		options = dao.getdropDownOption(meanDataSourceName, assitInfo, this.getLimitInfoArray());
		Writer writer = instance.getRenderHtml();
		String cellValue = null;
		String cellText = null;
		FormCell[] c = instance.getCell();
		// The cell id may lie beyond the instance's cell array; then value and text stay null and
		// nothing is preselected.
		if (this.id < c.length) {
			if (c[this.id] != null) {
				cellValue = c[this.id].getValue();
				cellText = c[this.id].getText();
			}
		}
		TreeMap selectedKey = new TreeMap();
		if (this.id < instance.getCell().length) {
			if (c[this.id] != null && c[this.id].isEnabled()) {
				if (cellValue != null && cellValue.length() != 0) {
					// Several selected values are joined with "@", e.g. "A@B" marks both A and B,
					// but this set is only consulted in the sorted path.
					String[] selectedValue = cellValue.split("@");
					int i = 0;
					while (i < selectedValue.length) {
						selectedKey.put(selectedValue[i], selectedValue[i]);
						i++;
					}
				}
			}
		}

		// A leading empty option lets the field be left blank; it also stops the first option from
		// being auto-selected below.
		if (isAddNullOption) {
			writer.write("<option");
			writer.write(" value=\"");
			writer.write("\">");
			writer.write("</option>");
		}

		if (autoSort && optionsForSort != null) {// 进行排序处理
			Iterator it = optionsForSort.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry m = (Map.Entry) it.next();
				DropDownOptionBean option = (DropDownOptionBean) m.getValue();
				writer.write("<option");
				if (selectedKey.containsKey(option.getOptionValue())) {
					writer.write(" selected");
					selectedText = option.getOptionText();
					selectedValue = option.getOptionValue();
				}
				writer.write(" value=\"");
				writer.write(escapeHtml(option.getOptionValue()));
				writer.write("\">");
				writer.write(escapeHtml(option.getOptionText()));
				writer.write("</option>");
			}
		} else if (options != null) {
			String defaultValue = this.label;
			String[] defaultValueArr = null;
			try {
				defaultValue = StringTool.replaceKeyWord(defaultValue, instance);
				defaultValue = FormInstance.replaceParaValue(defaultValue, instance);
				// If any step throws, defaultValueArr stays null and no default is applied.
				defaultValueArr = (String[]) StringTool.strToArray(defaultValue);
			} catch (Exception ex) {
			}
			for (int i = 0; i < options.size(); i++) {
				DropDownOptionBean option = (DropDownOptionBean) options.get(i);
				writer.write("<option");
				// Since && binds tighter than ||, the enabled check only guards the empty-value
				// case: defaults apply for a new record when the default time is not 1, or for an
				// empty enabled cell when it is 1.
				if (defaultValueArr != null && belongSelect != null && ((DataModify.NEW.is(instance
						.getModify()) && this.getDefaultValueTime() != 1) || (StringTool.isEmpty(instance
						.getCellValue(this.id)) && this.getDefaultValueTime() == 1)
						&& instance.getCell()[this.id].isEnabled())) {
					// 默认值有
					if (defaultValueArr[0].equals("0")) {// 固定值
						// The second element is a zero-based option index, e.g. {"0","2"} selects
						// the third option.
						if (defaultValueArr.length > 1 && Integer.parseInt(defaultValueArr[1]) == i) {
							writer.write(" selected");
							c[this.id].setValue(option.getOptionValue());
							c[this.id].setText(option.getOptionText());
						}
					} else {// 变量
						if (defaultValueArr.length > 1 && defaultValueArr[1].equals(option.getOptionValue())) {
							writer.write(" selected");
							c[this.id].setValue(option.getOptionValue());
							c[this.id].setText(option.getOptionText());
						}
					}
				} else if (cellValue != null && cellText != null) {
					// With no stored value or text, the first real option becomes selected and is
					// copied into the cell.
					if (cellValue.length() == 0 && cellText.length() == 0 && i == 0 && !isAddNullOption
							&& c[this.id].isEnabled()) {
						writer.write(" selected");
						c[this.id].setValue(option.getOptionValue());
						c[this.id].setText(option.getOptionText());
					}
					if (cellValue.equals(option.getOptionValue())) {
						writer.write(" selected");
						if (cellText.length() == 0) {
							c[this.id].setText(option.getOptionText());
						}
					} else if (cellValue.length() == 0 && !cellText.equals("")
							&& cellText.equals(option.getOptionText())) {
						writer.write(" selected");
						c[this.id].setValue(option.getOptionValue());
					}
				}
				writer.write(" value=\"");
				writer.write(escapeHtml(option.getOptionValue()));
				writer.write("\">");
				writer.write(escapeHtml(option.getOptionText()));
				writer.write("</option>");
			}
		}
		if (belongSelect != null && instance.getModify() != null) {
			instance.getModify().is(DataModify.NEW);
		}
		writer.write(cellBody);
	}

	protected void setAutoSort(boolean isAutoSort) {
		// The sorted map is built only once, and only if options are already loaded; later reloads
		// do not rebuild it.
		if (optionsForSort == null && options != null) {// 进行排序预处理
			optionsForSort = new TreeMap();
			for (int i = 0; i < options.size(); i++) {
				DropDownOptionBean option = (DropDownOptionBean) options.get(i);
				optionsForSort.put(option.getOptionValue(), option);
			}
		}
		autoSort = isAutoSort;
	}

	public void setData(CellBean data) throws Exception {
		super.setData(data);
	}

	public String getSelectedText() {
		return selectedText;
	}

	public ComboBox getBelongSelect() {
		return belongSelect;
	}

	public void setBelongSelect(ComboBox belongSelect) {
		this.belongSelect = belongSelect;
	}

	public String getSelectedValue() {
		return selectedValue;
	}

	public boolean isAddNullOption() {
		return isAddNullOption;
	}

	public void setAddNullOption(boolean isAddNullOption) {
		this.isAddNullOption = isAddNullOption;
	}

	/**
	 * Escapes the five HTML-special characters so option values and texts cannot break out of the
	 * attribute or tag; null passes through unchanged.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(ch);
			}
		}
		return sb.toString();
	}
}
