/*
 * Carries one role's id, name, owning organisation id, display order and index page as plain
 * properties, with no checks or conversion. ShowOrder is an int, so a role whose order was never
 * set reports 0.
 */
package com.dormetia.pms.platform.organize.model;

/**
 * 角色信息(JXD7_XT_ROLE)
 */
public class RoleBean {
  private String _RoleId;

  private String _RoleName;

  /**
   * Id of the organisation the role belongs to. MaintainSql.getRoleCheckSql checks role names
   * within a single ORGANISEID.
   */
  private String _OrganiseId;

  private int _ShowOrder;

  private String _RoleIndexPage;

  public void setRoleId(String h_RoleId) {
    this._RoleId = h_RoleId;
  }

  public String getRoleId() {
    return this._RoleId;
  }

  public void setRoleName(String h_RoleName) {
    this._RoleName = h_RoleName;
  }

  public String getRoleName() {
    return this._RoleName;
  }

  public void setOrganiseId(String h_OrganiseId) {
    this._OrganiseId = h_OrganiseId;
  }

  public String getOrganiseId() {
    return this._OrganiseId;
  }

  public void setShowOrder(int h_ShowOrder) {
    this._ShowOrder = h_ShowOrder;
  }

  public int getShowOrder() {
    return this._ShowOrder;
  }

  public void setRoleIndexPage(String h_RoleIndexPage) {
    this._RoleIndexPage = h_RoleIndexPage;
  }

  public String getRoleIndexPage() {
    return this._RoleIndexPage;
  }
}
