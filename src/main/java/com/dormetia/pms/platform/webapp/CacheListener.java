/*
 * At startup, reads system parameter 80001 and publishes resources through ResServices only when
 * its value is exactly "1".
 */
package com.dormetia.pms.platform.webapp;

import com.dormetia.hussar.mobile.resouces.services.ResServices;
import com.dormetia.pms.platform.data.DbOper;

import java.sql.SQLException;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.sql.RowSet;

/**
 * 根据系统参数80001决定启动时是否发布资源
 */
public class CacheListener implements ServletContextListener {

	@Override
	public void contextInitialized(ServletContextEvent event) {
		try {
			RowSet rs = DbOper.executeQuery("SELECT PVALUE FROM JXD7_DM_SYSTEMPARAMETER WHERE PID=80001");
			// Only the first row is used; a missing row or a null RowSet leaves resources
			// unpublished.
			if(rs != null && rs.next()){
				String pvalue = rs.getString("PVALUE");
				if(pvalue != null && "1".equals(pvalue)){ //服务启用
					ResServices.publishResources();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent arg0) {
		
	}
}
