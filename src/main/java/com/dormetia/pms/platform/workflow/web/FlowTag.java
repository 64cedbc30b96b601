/*
 * JSP tag that writes drawing output for a flow instance, a flow type or both, chosen by the
 * request parameters "i" (instance id) and "f" (flow type id). The two are handled independently,
 * so a request carrying both gets both drawings, instance first.
 */
package com.dormetia.pms.platform.workflow.web;

import com.dormetia.pms.platform.workflow.service.Flow;
import com.dormetia.pms.platform.workflow.service.FlowInstance;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

/**
 * 在 jsp 页面上进行显示流程状态的标签
 * 
 */
public class FlowTag extends TagSupport {
	private static final long serialVersionUID = 5505762801649803345L;
	private final Logger log = Logger.getLogger(FlowTag.class);

	@Override
	public int doEndTag() throws JspException {
		JspWriter out = pageContext.getOut();
		try {
			out.flush();
			ServletRequest request = pageContext.getRequest();
			// 需要显示的流程实例 id
			String param = request.getParameter("i");
			// 需要显示的流程类型 id
			String flowid = request.getParameter("f");

			// The instance is read from the database without updating the cache, and the cache is
			// tried only when that returns null.
			if (param != null && param.length() != 0) {
				String instanceId = param;
				FlowInstance instance = FlowInstance
						.loadFromDbNotUpdateCache(instanceId);
				if (instance == null) {
					instance = FlowInstance.loadFromCache(instanceId);
				}
				if (instance != null) {
					out.print(instance.draw());
				}
			}

			if (flowid != null && flowid.length() != 0) {
				String id = flowid;
				Flow flow = Flow.getFlow(id);
				out.print(flow.draw(null));
			}
		} catch (Exception exp) {
			log.error(exp.getMessage());
			exp.printStackTrace();
		}

		return super.doEndTag();
	}
}
