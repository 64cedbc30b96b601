/*
 * Holds a form's workflow position: flow id, numeric node id and name, sheet status id and name,
 * flow object id and sheet id.
 */
package com.dormetia.pms.platform.form.model;

import com.dormetia.pms.platform.tool.StringTool;

class FormFlowInfoBean {

  private String flowid;
  /**
   * An int here, so an unset node reads as 0, while FormInstanceBean keeps the node id as text.
   */
  private int flownodeid;
  private String flownodename;
  private String sheetstatusid;
  private String sheetstatusname;
  private String flowobjectid;
  private String sheetId;

  public FormFlowInfoBean() {
  }

  public String getFlowid() {
    return flowid;
  }

  public void setFlowid(String flowid) {
    this.flowid = flowid;
  }

  public int getFlownodeid() {
    return flownodeid;
  }

  public void setFlownodeid(int flownodeid) {
    this.flownodeid = flownodeid;
  }

  public String getFlownodename() {
    // The name getters turn values StringTool treats as empty into "", while the id getters return
    // the field as stored, possibly null.
    if (StringTool.isEmpty(flownodename)) {
      return "";
    }
    return flownodename;
  }

  public void setFlownodename(String flownodename) {
    this.flownodename = flownodename;
  }

  public String getFlowobjectid() {
    return flowobjectid;
  }

  public void setFlowobjectid(String flowobjectid) {
    this.flowobjectid = flowobjectid;
  }

  public String getSheetId() {
    return sheetId;
  }

  public void setSheetId(String sheetId) {
    this.sheetId = sheetId;
  }

  public String getSheetstatusid() {
    return sheetstatusid;
  }

  public void setSheetstatusid(String sheetstatusid) {
    this.sheetstatusid = sheetstatusid;
  }

  public String getSheetstatusname() {
    if (StringTool.isEmpty(sheetstatusname)) {
      return "";
    }
    return sheetstatusname;
  }

  public void setSheetstatusname(String sheetstatusname) {
    this.sheetstatusname = sheetstatusname;
  }
}
