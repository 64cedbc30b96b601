/*
 * Struts action that does no processing and forwards every request to the forward this mapping
 * calls success.
 */
package com.dormetia.pms.platform.workflow.web;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CreateFlowAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {

		// Struts returns null here when no forward named success is configured for this mapping.
		return mapping.findForward("success");
	}

}
