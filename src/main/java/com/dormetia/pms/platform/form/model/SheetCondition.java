/*
 * Holds one condition for a sheet: a left and right operand, a condition type code and a compare
 * type code, plus a success flag that callers can set and read back. No evaluation happens here;
 * every field is plain get/set.
 */
package com.dormetia.pms.platform.form.model;

public class SheetCondition {

	private int conditionId = -1;// sheet条件ID

	private String conditionName = "";// sheet条件名称

	private String operatorOne = ""; // 左操作数

	private String operatorTwo = ""; // 右操作数

	/**
	 * Defaults to -1, which is none of the listed codes, so an unset type can be told apart from
	 * code 0.
	 */
	private int conditionType = -1; // 条件类型 0:== 1:!= 2:< 3:> 4:<= 5:>= 6:&

	private int compareType = -1; // 比较类型 0:值比较 1:长度 2:日期 3:时间 4:已输入 5:已输入需验证的数据

	/**
	 * Starts false and changes only through setBSuccess.
	 */
	private boolean bSuccess = false;

	/**
	 * @return 返回bSuccess。
	 */
	public boolean isBSuccess() {
		return bSuccess;
	}

	/**
	 * @param success
	 *            要设置的 bSuccess。
	 */
	public void setBSuccess(boolean success) {
		bSuccess = success;
	}

	public int getCompareType() {
		return compareType;
	}

	public void setCompareType(int compareType) {
		this.compareType = compareType;
	}

	public int getConditionId() {
		return conditionId;
	}

	public void setConditionId(int conditionId) {
		this.conditionId = conditionId;
	}

	public String getConditionName() {
		return conditionName;
	}

	public void setConditionName(String conditionName) {
		this.conditionName = conditionName;
	}

	public int getConditionType() {
		return conditionType;
	}

	public void setConditionType(int conditionType) {
		this.conditionType = conditionType;
	}

	public String getOperatorOne() {
		return operatorOne;
	}

	public void setOperatorOne(String operatorOne) {
		this.operatorOne = operatorOne;
	}

	public String getOperatorTwo() {
		return operatorTwo;
	}

	public void setOperatorTwo(String operatorTwo) {
		this.operatorTwo = operatorTwo;
	}

}
