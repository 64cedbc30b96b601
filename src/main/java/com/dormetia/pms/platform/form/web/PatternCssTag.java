/*
 * Renders only the CSS of a form when the tag closes, using the FormInstance stored under
 * "formData" in the global context's request. It asks that instance's pattern to render the CSS.
 * If no such object is present, it writes an error message to the page instead.
 */
package com.dormetia.pms.platform.form.web;

import com.dormetia.pms.platform.base.Context;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.organize.User;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

public class PatternCssTag extends TagSupport {
	
	private static final long serialVersionUID = -5756746419387182647L;
	private static Logger log = Logger.getLogger(PatternCssTag.class);
	
	public int doEndTag() throws JspException {

		JspWriter out = pageContext.getOut();

		Context context = Global.getContext();
		try {
			// The returned user is not used here.
			User.getCurrentUser();
			Object para = context.getRequest("formData");			
			if (para == null) {
				out.println("参数传递错误！未找到表单对象！");
			} else {
				FormInstance formData = (FormInstance) para;

				
				// Flushing first sends anything already buffered in the page before renderCss
				// runs.
				out.flush();
				
				// 渲染表单样式
				formData.getPattern().renderCss(formData);
				
			}
		
		} catch (IOException ex) {
			// An I/O failure is only logged, so the tag still ends normally.
			log.error(ex.getMessage());
		} catch (Exception ex) {
			// Any other failure is wrapped in a JspException, which aborts the page.
			ex.printStackTrace();
            JspException jspExp = new JspException(ex);
            throw jspExp;
		}
		return super.doEndTag();
	}

}
