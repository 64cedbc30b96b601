/*
 * Models a stylesheet reference emitted as a link tag. setData builds the path from
 * Global.getName() followed by the bean's assist info, and publishes it as both id and href, with
 * rel stylesheet and type text/css. render writes only the start and end tags, and renderAttribute
 * writes just the common attributes.
 */
package com.dormetia.pms.platform.form.service;

import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.cell.CommonCell;

/**
 * 引用CSS
 */

public class LinkedCss extends CommonCell {
	
	private static final long serialVersionUID = 1L;
	public String type;
	public String charset;
	private String name;
	public String path;
	
	public LinkedCss(Form pattern) {
		super(pattern);
		tagName = "link";
		type = "text/css";
		charset = "GBK";
	}
	
	public void setData(CellBean data) {
		this.data = data;
		this.id = data.cellId;
		this.cellName = data.cellLabel;
		this.path = Global.getName() + data.assitInfo;
		attributes.put("id", path);
		attributes.put("rel", "stylesheet");
		attributes.put("type", type);
		attributes.put("href", path);
	}
	
	public void render(final FormInstance sheet) throws Exception {
		renderStartTag(sheet);
		renderEndTag(sheet);
	}
	
	protected void renderAttribute(final FormInstance sheet) throws Exception {
		renderCommonAttribute(sheet);
	}
	
	// setters
	public void setPath(final String path) {
		// Changes only the field; the id and href attributes written by setData keep their earlier
		// path.
		this.path = path;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(final String name) {
		this.name = name;
	}
	
}
