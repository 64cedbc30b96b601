/*
 * Turns a cell record into a script include tag for a form page, or into a stylesheet link when
 * the resolved path ends in .css. setData must run before render: it fills the id, builds the path
 * from the application name plus the record's assist info, and sets the tag attributes that render
 * writes out. For stylesheets, render then replaces those attributes.
 */
package com.dormetia.pms.platform.form.service;

import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.cell.CommonCell;

public class Script extends CommonCell {
	private static final long serialVersionUID = 1L;
	public String packageName;
	public String type;
	public String charset; // script参数type,charset
	private String name; // 例如:TextLength.js
	public String path;

	public Script(Form pattern) {
		super(pattern);

		this.tagName = "script";

		this.type = "text/javascript";
		this.charset = "GBK";
	}

	@Override
	public void setData(CellBean model) {
		this.data = model;

		this.id = model.cellId;

		packageName = model.cellName; // javascript脚本名称
		this.cellName = model.cellLabel; // 脚本在表单中显示名称
		this.path = Global.getName() + model.assitInfo; // 脚本链接地址

		attributes.put("id", path);
		attributes.put("type", type);
		attributes.put("charset", charset);
		// The _version query carries Global.sysTime, so browsers fetch the file again when that
		// value changes; the stylesheet branch in render does not add it.
		attributes.put("src", path + "?_version=" + Global.sysTime);
	}

	/**
	 * 输出脚本标签，.css文件输出为link标签<br/>
	 */
	@Override

	public void render(FormInstance form) throws Exception {

		// Paths containing /pms/platform produce no output at all. The path must contain a '.',
		// because otherwise lastIndexOf yields -1 and substring throws; for "/app/js/a.css" the
		// extension is ".css".
		if(this.path != null && this.path.indexOf("/pms/platform") < 0) {
			String pathType = ".js";

			pathType = this.path.substring(this.path.lastIndexOf('.'),this.path.length());

			if(pathType.equals(".css")){
				// These changes stay on the object, so later renders also emit a link tag.
				this.tagName = "link";
				this.type = "text/css";
				attributes.clear();

				attributes.put("id", path);
				attributes.put("type", type);
				attributes.put("charset", charset);
				attributes.put("rel", "stylesheet");
				attributes.put("href", path);

			}

			this.renderStartTag(form);
			this.renderEndTag(form);
		}
	}

	@Override
	protected void renderAttribute(FormInstance form) throws Exception {
		this.renderCommonAttribute(form);
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}
}
