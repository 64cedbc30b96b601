/*
 * Holds the runtime state of one form cell. This covers its text and value, the previous text and
 * value, and the visible, enabled, blank and print flags. It also keeps a limit code, an optional
 * key map and a modification state that starts as NEW. setText and setValue keep one step of
 * history in lastText and lastValue, while addText and addValue append without touching that
 * history. setLimit turns a numeric limit code into three flags at once.
 */
package com.dormetia.pms.platform.form.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.DataModify;

import java.util.HashMap;

public class FormCell extends BaseClass {
	
	private static final long serialVersionUID = 1L;
	protected int cellId = -1;
	protected String text;
	protected String value;
	protected String lastText;
	protected String lastValue;
	protected boolean visible = true;
	protected boolean enabled = true;
	protected boolean blank = true;
	protected boolean print = true;
	protected int limit;

	protected HashMap keys;

	protected DataModify modify = DataModify.NEW;

	public FormCell() {
	}

	public FormCell(int cellId) {
		this.setCellId(cellId);
	}

	public FormCell(int cellId, String text, String value) {
		this.setCellId(cellId);
		this.setText(text);
		this.setValue(value);
	}

	// getters
	public String getText() {
		// Null text reads as an empty string, so this getter never returns null.
		return text == null ? "" : text;
	}

	public void setText(String text) {
		// The current text is saved before it is overwritten, so getLastText returns the previous
		// one; only one level of history is kept.
		this.lastText = this.text;
		this.text = text;
	}

	public void addText(String text) {
		// Appends only when both the current and the new text are non-null; when the current text
		// is null, the argument simply replaces it.
		if (this.text != null) {
			if (text != null)
				this.text = new StringBuffer(this.text).append(text).toString();
		}
		else
			this.text = text;
	}
	
	public String getValue() {
		return value == null ? "" : value;
	}

	public void setValue(String value) {
		this.lastValue = this.value;
		this.value = value;
	}
	
	public void addValue(String value) {
		// Appends to the current value, or adopts the argument when none is set; lastValue is not
		// changed here.
		if (this.value != null) {
			String value0 = this.value;
			this.value = value0+value;
		}
		else
			this.value = value;
	}
	
	public boolean isBlank() {
		return blank;
	}

	public void setBlank(boolean blank) {
		this.blank = blank;
	}

	public void setLimit(int limitId) {
		this.limit = limitId;
		// Each code sets visible, enabled and blank together, and the raw code is kept in limit.
		// For example, code 2 gives visible, editable and not blankable. Codes 3 and 4 behave
		// alike, and any code outside 0 to 4 is treated like code 1.
		switch (limitId) {
		case 0: // 隐藏 同时 设置不可编辑 和 不可空
			setVisible(false);
			setEnabled(false);
			setBlank(false);
			break;
		case 1: // 只读
			setVisible(true);
			setEnabled(false);
			setBlank(false);
			break;
		case 2: // 编辑 但是 不能为空
			setVisible(true);
			setEnabled(true);
			setBlank(false);
			break;
		case 3: // 可编辑 可以为空
		case 4: // 可空 默认是可编辑
			setVisible(true);
			setEnabled(true);
			setBlank(true);
			break;
		default: // 未知类型按只读处理
			setVisible(true);
			setEnabled(false);
			setBlank(false);
			break;
		}
	}

	public void setLimit(String key[], int limitId) {
		setLimit(limitId);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isPrint() {
		return print;
	}

	public void setPrint(boolean print) {
		this.print = print;
	}
	
	public DataModify getModify() {
		return modify;
	}

	public void setModify(DataModify modify) {
		this.modify = modify;
	}

	public int getLimit() {
		return limit;
	}

	public String getLastText() {
		return lastText;
	}

	public String getLastValue() {
		return lastValue;
	}

	public int getCellId() {
		return cellId;
	}

	public void setCellId(int cellId) {
		this.cellId = cellId;
	}

	public void addKey(Object key, Object value) {
		if (keys == null) {
			keys = new HashMap();
		}
		// The first value stored for a key wins, and later calls with the same key are ignored.
		// The map is created on the first call, so getKeys returns null until then.
		if (!keys.containsKey(key)) {
			keys.put(key, value);
		}
	}

	public HashMap getKeys() {
		return keys;
	}
}
