/*
 * Wraps a FormInstance together with a flag telling whether the caller loaded it outside the
 * cache. closeForm clears the instance's cache only when that flag is set. The two index getters
 * pass through to the instance and to its pattern.
 */
package com.dormetia.pms.platform.workflow.tool;

import com.dormetia.pms.platform.form.service.FormInstance;

import java.util.TreeMap;

/**
 * 表单实例对象
 */
public class FormIns {

	// 表单实例对象
	private FormInstance formInstance;
	// 控制是否由代码自行关闭表单(非缓存)
	private boolean loadBySelf = false;

	/**
	 * @param formInstance
	 *            表单实例对象
	 * @param loadBySelf
	 *            是否由代码自行关闭表单(非缓存)
	 */
	public FormIns(FormInstance formInstance, boolean loadBySelf) {
		this.formInstance = formInstance;
		this.loadBySelf = loadBySelf;
	}

	public FormInstance getFormInstance() {
		return formInstance;
	}

	/**
	 * 关闭表单
	 */
	public void closeForm() {
		// When loadBySelf is false, closeForm does nothing.
		if (this.loadBySelf)
			this.formInstance.clearCache();
	}

	public TreeMap getIndex() {
		return formInstance.getIndex();
	}

	public TreeMap getCellIndex() {
		// This reads the cell index from the form's pattern, not from the instance itself as
		// getIndex does.
		return this.formInstance.getPattern().getCellIndex();
	}

}
