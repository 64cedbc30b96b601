package com.dormetia.pms.platform.form.service.minicell;

import com.dormetia.pms.platform.form.service.ICell;

public interface CellEvents {

	/**
	 * 函数描述：渲染html时提供代理的方法
	 * @param {ICell} cell
	 * @param {MiniDom} miniDom
	 */
	MiniDom afterRenderHtml(ICell cell,MiniDom miniDom);
}
