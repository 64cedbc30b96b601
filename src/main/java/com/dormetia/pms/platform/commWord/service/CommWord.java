/*
 * Static shortcuts that look up a List for one or several type IDs, each call delegating to a new
 * CommwordCtrl.
 */
package com.dormetia.pms.platform.commWord.service;

import java.util.List;

public class CommWord{
	public static List getCommword(String[] h_typeID){
		CommwordCtrl ctrl = new CommwordCtrl();
		return ctrl.getCommwords(h_typeID);
	}
	public static List getCommword(String h_typeID){
		// Wraps the single ID in a one-element array so both overloads use the same controller
		// call.
		String[] arrTypeId = new String[1];
		arrTypeId[0] = h_typeID;
		CommwordCtrl ctrl = new CommwordCtrl();
		return ctrl.getCommwords(arrTypeId);
	}
}
