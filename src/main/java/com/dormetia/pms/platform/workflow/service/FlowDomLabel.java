/*
 * Renders a workflow text label as an absolutely positioned div. setData copies position, size,
 * CSS classes and HTML-escaped text from a FlowDomBean into the wrapped FlowDomHtml, and getHtml
 * renders that element to a string.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.tool.StringTool;
import com.dormetia.pms.platform.workflow.model.FlowDomBean;

import java.util.Collection;
import java.util.Iterator;

/**
 * 标签对象
 * 
 */
public class FlowDomLabel extends FlowDom {
    private static final long serialVersionUID = 1L;

    FlowDomHtml dom = new FlowDomHtml();

    protected FlowDomLabel() {
        dom.setTagName("div");
    }

    /**
     * Returns a new, empty label on each call without copying anything from this one.
     */
    public FlowDomLabel getInstance() {
        return new FlowDomLabel();
    }

    /**
     * A null model leaves the div with only its tag name.
     */
    public void setData(FlowDomBean model) throws Exception {
        if (model == null)
            return;
        dom.setPosition("absolute");
        dom.setTop(model.getTop());
        dom.setLeft(model.getLeft());
        dom.setWidth(model.getWidth() + "px");
        dom.setHeight(model.getHeight() + "px");
        Collection cssClassName = model.getCssClassName();
        for (Iterator it = cssClassName.iterator(); it.hasNext();) {
            String className = (String) it.next();
            dom.addClass(className, className);
        }
        String innerText = model.getInnerText();
        // The ampersand must be escaped first; otherwise entities added by later steps, such as
        // &lt;, would become &amp;lt;.
        innerText = StringTool.replace(innerText, "&", "&amp;");
        innerText = StringTool.replace(innerText, "<", "&lt;");
        innerText = StringTool.replace(innerText, ">", "&gt;");
        innerText = StringTool.replace(innerText, "\"", "&quot;");
        innerText = StringTool.replace(innerText, "'", "&#39;");
        innerText = StringTool.replace(innerText, " ", "&nbsp;");
        // Runs after the angle brackets are escaped so the inserted <BR> stays markup; a lone \n
        // is left as is.
        innerText = StringTool.replace(innerText, "\r\n", "<BR>");
        dom.setInnerText(innerText);
    }

    public String getHtml() {
        StringBuffer html = new StringBuffer(256);
        dom.render(html);
        return html.toString();
    }
}
