/*
 * Forwards type-ID lookups to a CommwordDao kept in a static field, created by the first
 * constructor call and shared by all later instances.
 */
package com.dormetia.pms.platform.commWord.service;

import com.dormetia.pms.platform.commWord.dao.CommwordDao;

import java.util.List;

public class CommwordCtrl {
	public CommwordCtrl(){
		if(_dao==null){
			_dao=new CommwordDao();
		}
	}

	private static CommwordDao _dao=null;
	
	public List getCommwords(String[] h_typeId) {
		return _dao.getCommwords(h_typeId);
	}
}
