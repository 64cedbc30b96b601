/*
 * Represents a condition element tagged "con" that copies a ConditionBean into its fields. Each
 * field is also mirrored into the inherited attributes map under a short key: id, n, t, ct, o1 and
 * o2. Every protected setter writes the field and its attribute together, so the two stay in step.
 * cellId combines SheetConstants.CELL.CONDITION_PREFIX with the bean's numeric id.
 */
package com.dormetia.pms.platform.form.service;

import com.dormetia.pms.platform.form.SheetConstants;
import com.dormetia.pms.platform.form.model.ConditionBean;
import com.dormetia.pms.platform.form.service.cell.Cell;

public class Condition extends Cell {
	
	private static final long serialVersionUID = 1L;
	public static final int ID_CONST = 0;
	public static final int ID_ID = 1;
	public static final int CON_CON = 2;
	public static final int CONTAIN = 0;
	public static final int LESS = 1;
	public static final int LESSEQUAL = 2;
	public static final int BIG = 3;
	public static final int BIGEQUAL = 4;
	public static final int EQUAL = 5;
	public static final int NOTEQUAL = 6;
	public static final int AND = 7;
	public static final int OR = 8;
	public static final int NOT = 9;
	public static final int NOTCONTAIN = 10;
	public static final int GETVALUE = 11;
	private Form pattern = null;
	private String operatorOne;
	private String operatorTwo;
	private int type;
	private int compareType;

	public Condition(Form pattern) {
		this.pattern = pattern;
		tagName = "con";
	}

	// getters
	public int getCompareType() {
		return compareType;
	}

	public String getOperatorOne() {
		return operatorOne;
	}

	public String getOperatorTwo() {
		return operatorTwo;
	}

	public Form getPattern() {
		return pattern;
	}

	public int getType() {
		return type;
	}

	// setters
	protected void setCompareType(int compareType) {
		this.compareType = compareType;
		// The attribute holds the decimal string of the code; for example, 5 is stored as "5".
		attributes.put("ct", String.valueOf(compareType));
	}

	public void setData(ConditionBean model) {
		// A null bean leaves the condition and all its attributes untouched.
		if (model == null)
			return;
		id = model.id;
		// The prefixed cellId, not the raw id, is what gets published as the "id" attribute.
		cellId = SheetConstants.CELL.CONDITION_PREFIX + id;
		attributes.put("id", cellId);

		setName(model.name);
		setType(model.type);
		setCompareType(model.compareType);
		setOperatorOne(model.operatorOne);
		setOperatorTwo(model.operatorTwo);
		setName(model.name);
	}

	protected void setOperatorOne(String operatorOne) {
		this.operatorOne = operatorOne;
		attributes.put("o1", operatorOne);
	}

	protected void setOperatorTwo(String operatorTwo) {
		this.operatorTwo = operatorTwo;
		attributes.put("o2", operatorTwo);
	}

	protected void setType(int type) {
		this.type = type;
		attributes.put("t", String.valueOf(type));
	}

	protected void setName(String name) {
		this.cellName = name;
		attributes.put("n", name);
	}

}
