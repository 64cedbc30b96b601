/*
 * Wraps a form Dom cell for flow-chart element HTML: innerText is kept non-null and is copied into
 * the cell body on every render, so the latest text is always output.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.form.service.cell.Dom;

/**
 * 流程图元素的html输出对象
 */
public class FlowDomHtml extends Dom {
	private static final long serialVersionUID = 1L;

	public String innerText = "";

	public void setInnerText(String innerText) {
		this.innerText = innerText == null ? "" : innerText;
	}

	@Override
	public void render(StringBuffer container) {
		setCellBody(innerText);
		super.render(container);
	}
}
