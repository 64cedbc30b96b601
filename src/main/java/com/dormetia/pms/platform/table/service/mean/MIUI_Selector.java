/*
 * Code-selector field that behaves the same as ID_Selector.
 */
package com.dormetia.pms.platform.table.service.mean;

public class MIUI_Selector extends ID_Selector {
}
