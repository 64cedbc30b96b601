/*
 * Abstract base for workflow page elements. A subclass is found by its simple class name in this
 * package and filled from a FlowDomBean through setData. getHtml then turns it into markup, so
 * setData must come before getHtml.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.workflow.model.FlowDomBean;

/**
 * 流程界面元素基类
 * 
 */

public abstract class FlowDom extends BaseClass {
    public static FlowDom getInstance(String domClassName) throws Exception {
        return (FlowDom) BeanTool.getInstance(FlowDom.class.getPackage()
                .getName()
                + "." + domClassName);
    }

    /**
     * Resolves the class named by the bean, then loads the bean into it.
     */
    public static FlowDom getInstance(FlowDomBean domBean) throws Exception {
        FlowDom flowDom = FlowDom.getInstance(domBean.getDomClassName());
        flowDom.setData(domBean);
        return flowDom;
    }

    public abstract void setData(FlowDomBean dom) throws Exception;

    public abstract String getHtml() throws Exception;
}
