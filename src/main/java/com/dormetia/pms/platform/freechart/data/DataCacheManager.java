package com.dormetia.pms.platform.freechart.data;

import com.dormetia.pms.platform.data.DataTable;
import com.dormetia.pms.platform.data.DbOper;

public class DataCacheManager {

	private static final DataCacheManager INSTANCE = new DataCacheManager();
	  
	/**
	* Return the DataCacheManager instance.
	* @return the DataCacheManager instance.
	*/
	public static DataCacheManager getInstance()
	{
	    return INSTANCE;
	}
	  
	/*
	*Creates a new instance of DataCacheManager
	*/
	private DataCacheManager()
	{
		
	}
	
	public DataTable executeQuery(String dbName,String sql)
	{
		  return DbOper.executeDataTable(dbName, sql);
	}
}
