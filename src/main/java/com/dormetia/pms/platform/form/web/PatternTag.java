/*
 * Renders a full form when the tag closes, using the FormInstance stored under "formData" in the
 * global context's request. Around rendering it runs optional open-event handlers supplied by the
 * form pattern. An instance open (non-empty instance id) calls the handlers with the instance, and
 * a pattern open calls them with the form. The order is before-open handler, render, cache save,
 * then after-open handler.
 */
package com.dormetia.pms.platform.form.web;

import com.dormetia.pms.development.form.FormEvents;
import com.dormetia.pms.platform.base.Context;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.FormInstance;
import com.dormetia.pms.platform.organize.User;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

public class PatternTag extends TagSupport {
	
	private static final long serialVersionUID = -5756746419387182647L;
	private static Logger log = Logger.getLogger(PatternTag.class);
	
	public int doEndTag() throws JspException {

		JspWriter out = pageContext.getOut();

		Context context = Global.getContext();
		try {
			User.getCurrentUser();
			Object para = context.getRequest("formData");			
			if (para == null) {
				out.println("参数传递错误！未找到表单对象！");
			} else {
				FormInstance formData = (FormInstance) para;

				
				out.flush();
				
				// 执行打开事件
				// 如果表单实例编号不为空，则为实例打开
				// 否则为模式打开
				Form form = formData.getPattern();
				String formInstanceId = formData.getId();
				// For example, an id of "" or null takes the pattern-open branch.
				if (formInstanceId != null && !"".equals(formInstanceId)) {
					// 实例打开事件
					FormEvents form_ievent = form.getBeforeOpenFormInstanceClass();
					// Each event handler is optional; a null handler simply skips the event.
					if (form_ievent != null) {
						form_ievent.onBeforeOpen(formData);
					}
				} else {
					// 模式打开事件
					FormEvents formevent = form.getBeforeOpenFormClass();
					if (formevent != null) {
						formevent.onBeforeOpen(form);
					}
				}

				// 渲染表单模式
				formData.getPattern().render(formData);
				// The instance is cached after rendering and before the after-open handlers run.
				formData.saveToCache();
				
				// 执行打开事件
				// 如果表单实例编号不为空，则为实例打开
				// 否则为模式打开
				if (formInstanceId != null && !"".equals(formInstanceId)) {
					// 实例打开事件
					FormEvents form_ievent = form.getAfterOpenFormInstanceClass();
					if (form_ievent != null) {
						form_ievent.onAfterOpen(formData);
					}
				} else {
					// 模式打开事件
					FormEvents formevent = form.getAfterOpenFormClass();
					if (formevent != null) {
						formevent.onAfterOpen(form);
					}
				}
			}		
			
		
		} catch (IOException ex) {
			// I/O errors are logged and the page continues.
			log.error(ex.getMessage());
		} catch (Exception ex) {
			// Other exceptions, including any thrown by event handlers, end the tag with a
			// JspException.
			ex.printStackTrace();
            JspException jspExp = new JspException(ex);
            throw jspExp;
		}
		return super.doEndTag();
	}

}
