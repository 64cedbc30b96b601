/*
 * Servlet context listener that prepares global state at startup and releases the cache at
 * shutdown. contextInitialized stores the web root's real path in both Global classes, configures
 * log4j and sets the platform Global.OSType flag. It then writes hardware registration info and
 * passes the context path to static setters on the organization, user and workflow classes.
 * contextDestroyed closes the ehcache CacheManager obtained from Cache.
 */
package com.dormetia.pms.platform.webapp;

import com.dormetia.hussar.core.base72.Global;
import com.dormetia.hussar.license.HardWareUtils;
import com.dormetia.pms.platform.cache.Cache;
import com.dormetia.pms.platform.organize.Organize;
import com.dormetia.pms.platform.organize.Role;
import com.dormetia.pms.platform.organize.User;
import com.dormetia.pms.platform.workflow.service.Flow;
import com.dormetia.pms.platform.workflow.service.FlowInstance;
import com.dormetia.pms.platform.workflow.service.FlowNode;

import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.PropertyConfigurator;
import org.ehcache.CacheManager;

@SuppressWarnings("serial")
public class AppListener implements ServletContextListener {
    private static final long serialVersionUID = 123L;

    public AppListener() {
    }

    public void contextInitialized(ServletContextEvent event) {
    	/**
		 * base72项目的路径设置
		 */
		Global.setRealPath(event.getServletContext().getRealPath("/"));
        com.dormetia.pms.platform.base.Global.setPath(event.getServletContext()
                .getRealPath("/"));
        Properties props = com.dormetia.pms.platform.base.Global.loadProperties("log4j.properties");
        PropertyConfigurator.configure(props);
        System.out.println("osType:"+System.getProperty("os.name"));
        // 判断系统类型
        if(System.getProperty("os.name").equalsIgnoreCase("Linux")){//Linux
        	com.dormetia.pms.platform.base.Global.OSType = 1;
        }else{
        	if(System.getProperty("os.name").equalsIgnoreCase("AIX")){//Unix_AIX
        		com.dormetia.pms.platform.base.Global.OSType = 1;
        	}else{
        		if(System.getProperty("os.name").equalsIgnoreCase("Unix")){//UNIX
        			com.dormetia.pms.platform.base.Global.OSType = 1;
        		}else{
        			if ((System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0)) {//Windows
        				// sun.arch.data.model reports the JVM's bit width rather than the OS's, so
        				// a 32-bit JVM on 64-bit Windows also gets 0.
        				if(!System.getProperty("sun.arch.data.model").equals("32")){
        					/**
        					 * 非32位系统
        					 */
        					com.dormetia.pms.platform.base.Global.OSType = 1;
        				}else{
        					/**
        					 * 32位系统下windows
        					 */
        					com.dormetia.pms.platform.base.Global.OSType = 0;
        				}
        			}else{//以上都不是
        				com.dormetia.pms.platform.base.Global.OSType = 1;
        			}
        		}
        	}
        }
        com.dormetia.pms.platform.base.Global.OSType = 0;
        //调用注册信息写文件方法
        HardWareUtils.writeHardInfo();
        ServletContext content = event.getServletContext();

        if (content != null) {
            // The context path is something like "/app", or empty for the root context; the same
            // prefix is handed to every static setter below.
            String appRoot = content.getContextPath();
            com.dormetia.pms.platform.base.Global.setName(appRoot);
            Organize.setIcon(appRoot);
            Role.setIcon(appRoot);
            User.setIcon(appRoot);
            Flow.setWF_IMGPATH(appRoot);
            FlowInstance.setWF_IMGPATH(appRoot);
            FlowNode.setIcon(appRoot);
        }
    }

    public void contextDestroyed(ServletContextEvent event){
    	// The getter may return no manager, hence the null check; closing it releases the caches
    	// it manages.
    	CacheManager cm = Cache.getCacheManager();
    	if(cm != null){
    		cm.close();
    	}
    }
}
