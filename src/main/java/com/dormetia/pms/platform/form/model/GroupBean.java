/*
 * Public-field record of a form cell group; id and type start at 0.
 */
package com.dormetia.pms.platform.form.model;

public class GroupBean {
	public int id = 0;
	public String patternId;
	public String name;
	public String groupCells;
	public int type = 0;
}
