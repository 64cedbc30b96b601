/*
 * Mutable flow-definition record: id, version, version number, start-up and end dates, show count,
 * module, last-modified time, status and display name. The fields are protected, so subclasses can
 * read them directly, and doing so skips the getters' null handling. The String getters turn null
 * into an empty string, while the Date getters return whatever was stored, null included.
 */
package com.dormetia.pms.platform.workflow.model;

import java.util.Date;

public class FlowBean {

  /** 流程ID **/
  protected String id;
  /** 流程版本 **/
  protected String flowVersion;
  /** 版本ID **/
  protected int versionId;
  /** 启动时间 **/
  protected Date startUpTime;
  /** 废止时间 **/
  protected Date terminate;
  /** 显示次数 **/
  protected int showNum;
  /** 所属模块 **/
  protected String moduleId;
  // 最后修改时间
  protected Date lastModifyTime;
  // 流程状态
  protected int DataStatusId;

  // 流程中文名
  protected String FlowName;

  /**
   * Backed by the capitalised field DataStatusId; as an int it reads 0 until set.
   */
  public int getDataStatusId() {
    return DataStatusId;
  }

  public void setDataStatusId(int dataStatusId) {
    this.DataStatusId = dataStatusId;
  }

  /**
   * Returns "" rather than null; getId, getModuleId and getFlowName follow the same rule, so
   * callers of these four never see null.
   */
  public String getFlowVersion() {
    return flowVersion == null ? "" : flowVersion;
  }

  public void setFlowVersion(String flowVersion) {
    this.flowVersion = flowVersion;
  }

  public String getId() {
    return id == null ? "" : id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getModuleId() {
    return moduleId == null ? "" : moduleId;
  }

  public void setModuleId(String moduleId) {
    this.moduleId = moduleId;
  }

  public int getShowNum() {
    return showNum;
  }

  public void setShowNum(int showNum) {
    this.showNum = showNum;
  }

  public Date getStartUpTime() {
    return startUpTime;
  }

  public void setStartUpTime(Date startUpTime) {
    this.startUpTime = startUpTime;
  }

  public Date getTerminate() {
    return terminate;
  }

  public void setTerminate(Date terminate) {
    this.terminate = terminate;
  }

  public int getVersionId() {
    return versionId;
  }

  public void setVersionId(int versionId) {
    this.versionId = versionId;
  }

  public Date getLastModifyTime() {
    return lastModifyTime;
  }

  public void setLastModifyTime(Date lastModifyTime) {
    this.lastModifyTime = lastModifyTime;
  }

  public String getFlowName() {
    return FlowName == null ? "" : FlowName;
  }

  /**
   * Writes the capitalised field FlowName; null may be passed, because getFlowName maps it back to
   * "".
   */
  public void setFlowName(String flowName) {
    FlowName = flowName;
  }

}
