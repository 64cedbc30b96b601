/*
 * Declares a separate WeChartConfig subtype that adds only its own serialVersionUID.
 */
package com.dormetia.pms.platform.workflow.model;

public class RemindConfig extends WeChartConfig{

	private static final long serialVersionUID = 1L;
	
}
