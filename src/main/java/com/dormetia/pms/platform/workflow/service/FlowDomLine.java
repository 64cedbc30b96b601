/*
 * Draws one straight segment as a script element whose text calls LineByDiv with the two end
 * points, the stroke color and the stroke weight; setData builds that text from a bean and getHtml
 * renders the element.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.workflow.model.FlowDomBean;

/**
 * 直线对象（自定义）
 * 
 * 
 */

public class FlowDomLine extends FlowDom {
    private static final long serialVersionUID = 1L;

    FlowDomHtml dom = new FlowDomHtml();

    private int x1; // 起始坐标

    private int y1; // 起始坐标

    private int x2; // 终止坐标

    private int y2; // 终止坐标

    private int strokeweight; // 笔画宽度

    private String strokecolor; // 笔画颜色

    protected FlowDomLine() {
        dom.setTagName("script");
    }

    public FlowDomRect getInstance() {
        return new FlowDomRect();
    }

    /**
     * The end point is the start plus width and height, so a bean with left 10, top 20, width 30
     * and height 0 gives points [[10,20],[40,20]]; a null bean leaves the earlier script text
     * unchanged.
     */
    public void setData(FlowDomBean model) throws Exception {
        if (model == null)
            return;
        x1 = model.getLeft();
        y1 = model.getTop();
        x2 = x1 + model.getWidth();
        y2 = y1 + model.getHeight();
        strokecolor = model.getBackgroundColor();
        strokeweight = model.getLineWidth();
        int[][] points = { { x1, y1 }, { x2, y2 } };
        StringBuffer buffer = new StringBuffer(256);
        buffer.append("LineByDiv(").append(BeanTool.toJson(points)).append(",")
                .append(BeanTool.toJson(strokecolor)).append(",").append(
                        strokeweight).append(",null);");
        dom.innerText = buffer.toString();
    }

    public String getHtml() {
        StringBuffer html = new StringBuffer(256);
        dom.render(html);
        return html.toString();
    }
}
