/*
 * Holds one user's account, organisation and status data as plain properties, plus a list of
 * RoleBean objects. Scalar fields are set one at a time through setters that do no checking. The
 * int fields ShowOrder, Status, Dept1Type and Dept2Type stay 0 until they are set. Roles
 * accumulate through addRole, and getRoles hands out that same list, so changes a caller makes to
 * it show up in the bean.
 */
package com.dormetia.pms.platform.organize.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息(JXD7_XT_USER)，由UserDao填充
 */
public class UserBean {
  private String _UserId;

  private String _CompId;

  private String _DeptId;

  private String _UserCode;

  private String _UserName;

  private String _ByName;

  /**
   * Stored exactly as given; the bean itself does no hashing or comparison.
   */
  private String _Passwd;

  private String _CompName;

  private String _DeptName;

  private int _ShowOrder;

  private String _JobNumber;

  private String _PasswordExpires;

  private int _Status;

  /**
   * Kept as a string. MaintainSql writes a RANDOMNUMBER column next to PASSWD when it resets
   * passwords.
   */
  private String _RandomNum;

  private int _Dept1Type;

  /**
   * A second department id, kept apart from DeptId and paired with its own Dept2Type and
   * Dept2Name.
   */
  private String _Dept2Id;

  private int _Dept2Type;

  private String _Dept2Name;

  /**
   * Created together with the bean, so getRoles never returns null and addRole needs no setup.
   */
  private List _Roles = new ArrayList();

  public void setUserId(String h_UserId) {
    this._UserId = h_UserId;
  }

  public String getUserId() {
    return this._UserId;
  }

  public void setCompId(String h_CompId) {
    this._CompId = h_CompId;
  }

  public String getCompId() {
    return this._CompId;
  }

  public void setDeptId(String h_DeptId) {
    this._DeptId = h_DeptId;
  }

  public String getDeptId() {
    return this._DeptId;
  }

  public void setUserCode(String h_UserCode) {
    this._UserCode = h_UserCode;
  }

  public String getUserCode() {
    return this._UserCode;
  }

  public void setUserName(String h_UserName) {
    this._UserName = h_UserName;
  }

  public String getUserName() {
    return this._UserName;
  }

  public void setByName(String h_ByName) {
    this._ByName = h_ByName;
  }

  public String getByName() {
    return this._ByName;
  }

  public void setPasswd(String h_Passwd) {
    this._Passwd = h_Passwd;
  }

  public String getPasswd() {
    return this._Passwd;
  }

  public void setCompName(String h_CompName) {
    this._CompName = h_CompName;
  }

  public String getCompName() {
    return this._CompName;
  }

  public void setDeptName(String h_DeptName) {
    this._DeptName = h_DeptName;
  }

  public String getDeptName() {
    return this._DeptName;
  }

  public void setShowOrder(int h_ShowOrder) {
    this._ShowOrder = h_ShowOrder;
  }

  public int getShowOrder() {
    return this._ShowOrder;
  }

  public void setJobNumber(String h_JobNumber) {
    this._JobNumber = h_JobNumber;
  }

  public String getJobNumber() {
    return this._JobNumber;
  }

  public void setPasswordExpires(String h_PasswordExpires) {
    this._PasswordExpires = h_PasswordExpires;
  }

  public String getPasswordExpires() {
    return this._PasswordExpires;
  }

  public void setStatus(int h_Status) {
    this._Status = h_Status;
  }

  public int getStatus() {
    return this._Status;
  }

  public void setRandomNum(String h_RandomNum) {
    this._RandomNum = h_RandomNum;
  }

  public String getRandomNum() {
    return this._RandomNum;
  }

  public void setDept1Type(int h_Dept1Type) {
    this._Dept1Type = h_Dept1Type;
  }

  public int getDept1Type() {
    return this._Dept1Type;
  }

  public void setDept2Id(String h_Dept2Id) {
    this._Dept2Id = h_Dept2Id;
  }

  public String getDept2Id() {
    return this._Dept2Id;
  }

  public void setDept2Type(int h_Dept2Type) {
    this._Dept2Type = h_Dept2Type;
  }

  public int getDept2Type() {
    return this._Dept2Type;
  }

  public void setDept2Name(String h_Dept2Name) {
    this._Dept2Name = h_Dept2Name;
  }

  public String getDept2Name() {
    return this._Dept2Name;
  }

  // 增加用户的角色
  public void addRole(RoleBean role) {
    // Appends without checking for null or for a role already in the list, so duplicates are kept.
    this._Roles.add(role);
  }

  public List getRoles() {
    // Returns the live list, not a copy.
    return this._Roles;
  }
}
