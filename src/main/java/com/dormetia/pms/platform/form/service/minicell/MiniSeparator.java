/*
 * Renders a separator cell as a bare span and adds the "separator" class only when lineWidth is
 * non-zero; renderScriptObject returns null, so the cell adds no script object.
 */
package com.dormetia.pms.platform.form.service.minicell;

import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;

public class MiniSeparator extends MiniCell{

	public MiniSeparator(Form pattern) {
		super(pattern);
	}

	@Override
	protected String renderHtml(FormInstance _form) throws Exception {
		MiniDom textAreaDom = new MiniDom("span");
		if(data.lineWidth!=0){
			textAreaDom.add("class","separator");
		}
		StringBuffer buffer = new StringBuffer(1024);
		textAreaDom.render(buffer);
		return buffer.toString();
	}

	@Override
	protected String renderScriptObject(FormInstance _form) throws Exception {
		return null;
	}

	
}
