/*
 * Holds one permission record (id, name, business table id, remark and data source name), read and
 * written through plain accessors.
 */
package com.dormetia.pms.platform.Limit.bean;

import com.dormetia.pms.platform.base.BaseClass;

public class LimitBean extends BaseClass {
  /**
   * String fields start as empty strings and _ShowOrder as -1, while dataSourceName starts as
   * null.
   */
  private String _LimitId = "";// 权限id

  private int _ShowOrder = -1;// 显示顺序

  private String _TableId = "";// 业务表id

  private String _LimitName = "";// 权限名称

  private String _BeiZhu = "";// 备注
  
  
  private String dataSourceName;
  public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public void setLimitId(String h_LimitId) {
    this._LimitId = h_LimitId;
  }

  public String getLimitId() {
    return this._LimitId;
  }

  public void setTableId(String h_TableId) {
    this._TableId = h_TableId;
  }

  /**
   * The table id is read through geTableId, spelled as shown. No getTableId exists in this class.
   */
  public String geTableId() {
    return this._TableId;
  }

  public void setLimitName(String h_LimitName) {
    this._LimitName = h_LimitName;
  }

  public String getLimitName() {
    return this._LimitName;
  }

  public void setBeiZhu(String h_BeiZhu) {
    this._BeiZhu = h_BeiZhu;
  }

  public String getBeiZhu() {
    return this._BeiZhu;
  }

}
