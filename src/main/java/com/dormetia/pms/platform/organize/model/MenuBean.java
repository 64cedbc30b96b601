/*
 * Holds one menu row as eleven string properties with plain getters and setters, none of which
 * validates or converts. MenuDao.getFirstMenu fills every field from the matching upper-case
 * column.
 */
package com.dormetia.pms.platform.organize.model;

/**
 * 菜单信息(JXD7_XT_FUNCTIONMENU)，由MenuDao填充
 */
public class MenuBean {
  /**
   * Filled from MENUID.
   */
  private String _Id;

  private String _Name;

  /**
   * Filled from PARENTMENUID. It names the menu this one sits under.
   */
  private String _ParentId;

  /**
   * Filled from OPENTYPEID.
   */
  private String _OpenTypeId;

  private String _FunctionId;

  private String _Url;

  private String _PatternId;

  /**
   * Filled from APPID.
   */
  private String _AppId;

  /**
   * Filled from WORKFLOWID.
   */
  private String _WorkflowId;

  private String _Argument;

  /**
   * Filled from the CONTION column, whose spelling the field name follows.
   */
  private String _Contion;

  public void setId(String h_Id) {
    this._Id = h_Id;
  }

  public String getId() {
    return this._Id;
  }

  public void setName(String h_Name) {
    this._Name = h_Name;
  }

  public String getName() {
    return this._Name;
  }

  public void setParentId(String h_ParentId) {
    this._ParentId = h_ParentId;
  }

  public String getParentId() {
    return this._ParentId;
  }

  public void setOpenTypeId(String h_OpenTypeId) {
    this._OpenTypeId = h_OpenTypeId;
  }

  public String getOpenTypeId() {
    return this._OpenTypeId;
  }

  public void setFunctionId(String h_FunctionId) {
    this._FunctionId = h_FunctionId;
  }

  public String getFunctionId() {
    return this._FunctionId;
  }

  public void setUrl(String h_Url) {
    this._Url = h_Url;
  }

  public String getUrl() {
    return this._Url;
  }

  public void setPatternId(String h_PatternId) {
    this._PatternId = h_PatternId;
  }

  public String getPatternId() {
    return this._PatternId;
  }

  public void setAppId(String h_AppId) {
    this._AppId = h_AppId;
  }

  public String getAppId() {
    return this._AppId;
  }

  public void setWorkflowId(String h_WorkflowId) {
    this._WorkflowId = h_WorkflowId;
  }

  public String getWorkflowId() {
    return this._WorkflowId;
  }

  public void setArgument(String h_Argument) {
    this._Argument = h_Argument;
  }

  public String getArgument() {
    return this._Argument;
  }

  public void setContion(String h_Contion) {
    this._Contion = h_Contion;
  }

  public String getContion() {
    return this._Contion;
  }
}
