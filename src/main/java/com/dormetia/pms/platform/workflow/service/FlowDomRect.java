/*
 * Draws a rectangle outline as four FlowDomLine edges; setData derives each edge's geometry from
 * one bean and getHtml joins the four rendered scripts.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.workflow.model.FlowDomBean;

/**
 * 矩形对象（自定义）
 * 
 */

public class FlowDomRect extends FlowDom {
    private static final long serialVersionUID = 1L;

    FlowDomLine leftDom = new FlowDomLine();

    FlowDomLine topDom = new FlowDomLine();

    FlowDomLine rightDom = new FlowDomLine();

    FlowDomLine bottomDom = new FlowDomLine();

    protected FlowDomRect() {

    }

    public FlowDomRect getInstance() {
        return new FlowDomRect();
    }

    /**
     * Reuses the caller's bean for all four edges and overwrites its position and size each time,
     * so on return it holds the bottom edge's values (left, top + height, width, 0) rather than
     * the original box.
     */
    public void setData(FlowDomBean model) throws Exception {
        if (model == null)
            return;
        int left = model.getLeft();
        int top = model.getTop();
        int width = model.getWidth();
        int height = model.getHeight();
        // 左
        model.setLeft(left);
        model.setTop(top);
        model.setWidth(0);
        model.setHeight(height);
        leftDom.setData(model);
        // 右
        model.setLeft(left + width);
        model.setTop(top);
        model.setWidth(0);
        model.setHeight(height);
        rightDom.setData(model);
        // 上
        model.setLeft(left);
        model.setTop(top);
        model.setWidth(width);
        model.setHeight(0);
        topDom.setData(model);
        // 下
        model.setLeft(left);
        model.setTop(top + height);
        model.setWidth(width);
        model.setHeight(0);
        bottomDom.setData(model);
    }

    public String getHtml() {
        StringBuffer html = new StringBuffer(256);
        html.append(leftDom.getHtml());
        html.append(topDom.getHtml());
        html.append(rightDom.getHtml());
        html.append(bottomDom.getHtml());
        return html.toString();
    }
}
