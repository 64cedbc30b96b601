/*
 * Holds a role's id and name, both starting as empty strings, each with a getter and setter.
 */
package com.dormetia.pms.platform.Limit.bean;

public class RoleBean {
  private String _RoleId = "";

  private String _RoleName = "";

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

}
