/*
 * Models one transition between two flow nodes, typed either normal or untread. load copies ids
 * and flags from a stored bean, while the node objects and the condition are attached later
 * through the setters. submit yields the target node when the condition allows it, and a missing
 * condition always allows it. draw renders the transition as HTML: a script call to LineByDiv with
 * the polyline points and a colour, plus an absolutely positioned condition label near the middle
 * of the path. Given a FlowInstance, the colour reflects the recorded history of the source and
 * target nodes.
 */
package com.dormetia.pms.platform.workflow.service;

import com.dormetia.pms.platform.base.BaseClass;
import com.dormetia.pms.platform.base.Context;
import com.dormetia.pms.platform.base.Global;
import com.dormetia.pms.platform.tool.BeanTool;
import com.dormetia.pms.platform.workflow.model.FlowCellBean;
import com.dormetia.pms.platform.workflow.model.FlowTransBean;

import java.util.ArrayList;
import java.util.List;

public class FlowTrans extends BaseClass {
    private static final long serialVersionUID = 1L;
    private int id;
    private int type;
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_UNTREAD = 1;
    /**
     * Set only through setFrom; load fills fromNodeId instead.
     */
    private FlowNode from;
    private int fromNodeId;
    private FlowNode to;
    private int toNodeId;
    /**
     * When null, isEnabled returns true and getName returns null.
     */
    private FlowCondition condition;
    private boolean canUntread;

    public FlowTrans() {
    }

    /**
     * Only ids, type and the untread flag are copied; from, to and condition are not resolved
     * here.
     */
    public void load(FlowTransBean model) {
        this.id = model.getId();
        this.type = model.getType();
        this.canUntread = model.isCanUntread();
        this.fromNodeId = model.getFrom();
        this.toNodeId = model.getTo();
    }

    public boolean isEnabled(FlowInstance instance) {
        return this.condition == null ? true : this.condition.isEnabled(instance);
    }

    public String draw(FlowCellBean cell, FlowInstance flowInstance) throws Exception {
        if (cell == null) {
            return null;
        } else if (flowInstance == null) {
            return this.draw(cell);
        } else {
            StringBuffer output = new StringBuffer();
            int x1 = cell.getX1();
            int y1 = cell.getY1();
            int x2 = cell.getX2();
            int y2 = cell.getY2();
            int x3 = cell.getX3();
            int y3 = cell.getY3();
            // passed becomes true if any instance of the target node records the source node as
            // its previous node.
            List toNodeInstances = flowInstance.getNodeInstance(this.to);
            int toNodeLen = toNodeInstances.size();
            boolean passed = false;

            FlowNodeInstance toInstance;
            for (int i = 0; i < toNodeLen; ++i) {
                toInstance = (FlowNodeInstance) toNodeInstances.get(i);
                passed = toInstance.isPreNode(this.from);
                if (passed) {
                    break;
                }
            }

            List fromNodeInstances = flowInstance.getNodeInstance(this.from);
            int fromNodeLen = fromNodeInstances.size();
            boolean untread = false;

            // untread becomes true if any instance of the source node records the target node as
            // its previous node, meaning the flow came back along this edge.
            FlowNodeInstance fromInstance;
            for (int i = 0; i < fromNodeLen; ++i) {
                fromInstance = (FlowNodeInstance) fromNodeInstances.get(i);
                untread = fromInstance.isPreNode(this.to);
                if (untread) {
                    break;
                }
            }

            String wayPoint = cell.getWayPoint();
            String transStatus = "#5555dd";
            // && binds tighter than ||: red for an untread edge that was passed or a normal edge
            // that was reversed, green for a normal edge that was passed. An untread edge not
            // passed is hidden (empty string) unless the context parameter isShowUntreadLine is
            // "true", and otherwise keeps the default colour.
            if (this.type == TYPE_UNTREAD && passed || this.type == TYPE_NORMAL && untread) {
                transStatus = "red";
            } else if (this.type == TYPE_NORMAL && passed) {
                transStatus = "green";
            } else if (this.type == TYPE_UNTREAD && !passed && Global.getContext() instanceof Context) {
                String isShowUntreadLine = Global.getContext().getParameter("isShowUntreadLine");
                if (!"true".equals(isShowUntreadLine)) {
                    return "";
                }

                transStatus = "#5555dd";
            }

            // Both lists share the start and the way points, but allPoints ends at (x2,y2) and is
            // used only to place the label, while linePoints ends at (x3,y3) and is drawn.
            List allPoints = new ArrayList<int[]>();
            List linePoints = new ArrayList<int[]>();
            allPoints.add(new int[]{x1, y1});
            linePoints.add(new int[]{x1, y1});
            int count;
            String[] xy;
            if (wayPoint != null && wayPoint.length() != 0) {
                // Way points are "x,y" pairs joined by "@", so "100,50@200,50" adds (100,50) and
                // (200,50); a non-integer part throws NumberFormatException.
                String[] wayPoints = wayPoint.split("@");

                for (count = 0; count < wayPoints.length; ++count) {
                    xy = wayPoints[count].split(",");
                    allPoints.add(new int[]{Integer.parseInt(xy[0]), Integer.parseInt(xy[1])});
                    linePoints.add(new int[]{Integer.parseInt(xy[0]), Integer.parseInt(xy[1])});
                }
            }

            allPoints.add(new int[]{x2, y2});
            linePoints.add(new int[]{x3, y3});
            // Passes the point list and the colour as JSON, a width of 2 and the 'end' marker.
            output.append("<script>LineByDiv(").append(BeanTool.toJson(linePoints)).append(",").append(BeanTool.toJson(transStatus)).append(",2").append(",'end');</script>");
            String conditionName = this.getName();
            if (conditionName != null && conditionName.length() != 0) {
                // A value of "1" drops the label but keeps the line already written.
                String isHideConditionText = Global.getContext().getParameter("h_hideConditionText");
                if ("1".equals(isHideConditionText)) {
                    return output.toString();
                }

                count = allPoints.size();
                int countX;
                int countY;
                // An even count averages the two middle points (with 4 points, indexes 1 and 2);
                // an odd count takes the middle one (with 3 points, index 1).
                if (count % 2 == 0) {
                    countX = (((int[]) allPoints.get(count / 2 - 1))[0] + ((int[]) allPoints.get(count / 2))[0]) / 2;
                    countY = (((int[]) allPoints.get(count / 2 - 1))[1] + ((int[]) allPoints.get(count / 2))[1]) / 2;
                } else {
                    countX = ((int[]) allPoints.get(count / 2))[0];
                    countY = ((int[]) allPoints.get(count / 2))[1];
                }

                output.append("<div nowrap  style='font-size:12px;position:absolute;left:");
                // Moves left 3 px per byte of the name in the platform default encoding to roughly
                // centre it, then 12 px above the midpoint.
                output.append(countX - conditionName.getBytes().length * 3);
                output.append("px;top:").append(countY - 12).append("px'>");
                output.append(conditionName);
                output.append("</div>");
            }

            return output.toString();
        }
    }

    /**
     * With no instance there is no history, so passed and untread stay false: an untread edge is
     * red and any other edge keeps the default colour.
     */
    public String draw(FlowCellBean cell) throws Exception {
        if (cell == null) {
            return null;
        } else {
            StringBuffer output = new StringBuffer();
            int x1 = cell.getX1();
            int y1 = cell.getY1();
            int x2 = cell.getX2();
            int y2 = cell.getY2();
            int x3 = cell.getX3();
            int y3 = cell.getY3();
            boolean passed = false;
            boolean untread = false;
            String wayPoint = cell.getWayPoint();
            String transStatus = "#5555dd";
            if (this.type == TYPE_UNTREAD || untread) {
                transStatus = "red";
            } else if (passed) {
                transStatus = "green";
            }
            List allPoints = new ArrayList<int[]>();
            List linePoints = new ArrayList<int[]>();
            allPoints.add(new int[]{x1, y1});
            linePoints.add(new int[]{x1, y1});
            int count;
            String[] xy;
            if (wayPoint != null && wayPoint.length() != 0) {
                String[] wayPoints = wayPoint.split("@");

                for (count = 0; count < wayPoints.length; ++count) {
                    xy = wayPoints[count].split(",");
                    allPoints.add(new int[]{Integer.parseInt(xy[0]), Integer.parseInt(xy[1])});
                    linePoints.add(new int[]{Integer.parseInt(xy[0]), Integer.parseInt(xy[1])});
                }
            }

            allPoints.add(new int[]{x2, y2});
            linePoints.add(new int[]{x3, y3});
            output.append("<script>LineByDiv(").append(BeanTool.toJson(linePoints)).append(",").append(BeanTool.toJson(transStatus)).append(",2").append(",'end');</script>");
            String conditionName = this.getName();
            if (conditionName != null && conditionName.length() != 0) {
                count = allPoints.size();
                int countX;
                int countY;
                if (count % 2 == 0) {
                    countX = (((int[]) allPoints.get(count / 2 - 1))[0] + ((int[]) allPoints.get(count / 2))[0]) / 2;
                    countY = (((int[]) allPoints.get(count / 2 - 1))[1] + ((int[]) allPoints.get(count / 2))[1]) / 2;
                } else {
                    countX = ((int[]) allPoints.get(count / 2))[0];
                    countY = ((int[]) allPoints.get(count / 2))[1];
                }

                output.append("<div nowrap  style='font-size:12px;position:absolute;left:");
                output.append(countX - conditionName.getBytes().length * 3);
                output.append(";top:").append(countY - 12).append("'>");
                output.append(conditionName);
                output.append("</div>");
            }

            return output.toString();
        }
    }

    public void setCondition(FlowCondition condition) {
        this.condition = condition;
    }

    public FlowNode getFrom() {
        return this.from;
    }

    public void setFrom(FlowNode from) {
        // A null argument is ignored and keeps the node already set; the same holds in setTo.
        if (from != null) {
            this.from = from;
        }
    }

    public FlowNode getTo() {
        return this.to;
    }

    public void setTo(FlowNode to) {
        if (to != null) {
            this.to = to;
        }
    }

    /**
     * Returns null when the condition rejects the instance, so callers can skip this edge.
     */
    public FlowNode submit(FlowInstance flowInstance) throws Exception {
        return this.isEnabled(flowInstance) ? this.to : null;
    }

    public String getName() {
        return this.condition != null ? this.condition.getName() : null;
    }

    public int getId() {
        return this.id;
    }

    /**
     * Serialises only the target node id, taken from the loaded bean rather than from the to node.
     */
    public String toJson() {
        return String.valueOf(this.toNodeId);
    }

    public boolean isUntread() {
        return this.type == TYPE_UNTREAD ? true : false;
    }

    public boolean isCanUntread() {
        return this.canUntread;
    }
}
