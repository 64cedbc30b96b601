/*
 * Marks the request as a form creation by setting the "h_type" attribute to "create", then
 * forwards to the mapping's "success" target.
 */
package com.dormetia.pms.platform.form.web;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CreateFormAction extends Action{
	
	
	// 日志记录器
	static Logger log = Logger.getLogger(CreateFormAction.class);
	
	public ActionForward execute(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		
		// The forwarded page can read this attribute to tell a create request apart from other
		// uses of the same view.
		request.setAttribute("h_type", "create");						
		return mapping.findForward("success");
		
	}
}
