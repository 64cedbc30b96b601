/*
 * Ties the shared timer scheduler to the servlet context lifecycle. On startup it does nothing
 * unless the timer service allows starting and the scheduler status is 1; it then loads the
 * scheduler and starts a daemon timer that runs a check at once and every ten minutes. Shutdown
 * cancels both.
 */
package com.dormetia.pms.platform.base.timer;

import com.dormetia.pms.platform.timeManager.service.TimerService;

import java.util.Timer;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public final class TimerListener implements ServletContextListener
{
    /**
     * Stays null when startup is skipped, which is why contextDestroyed checks it before
     * cancelling.
     */
    private Timer m_timer = null;
    
    @Override
    public void contextDestroyed(ServletContextEvent sce)
    {
        TimerScheduler scheduler = TimerScheduler.getInstance();
        
        if (m_timer != null)
        {
            m_timer.cancel();
        }
        
        scheduler.cancel();
    }
    
    @Override
    public void contextInitialized(ServletContextEvent sce)
    {
        if (!TimerService.checkCanStart())
        {
            return;
        }
        
        TimerScheduler scheduler = TimerScheduler.getInstance();
        
        if (1 == scheduler.getStatus())
        {
            scheduler.load();
            
            m_timer = new Timer(true);
            
            //每间隔10分钟检查一次
            m_timer.schedule(new TimerSchedulerTask(), (long) 0, (long) (10 * 60 * 1000));
        }
        
    }
}
