/*
 * One sheet condition: id, pattern, type code, name, two operands and comparison code.
 */
package com.dormetia.pms.platform.form.model;

public class ConditionBean
{
	public int id;
    public String patternId;
	public int type;
	public String name;
	public String operatorOne;
	public String operatorTwo;
	public int compareType;
}
