/*
 * When a session is invalidated or times out, logs out the User stored under "_JXDPMSUSER";
 * session creation is ignored.
 */
package com.dormetia.pms.platform.webapp;

import com.dormetia.pms.platform.organize.User;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

@SuppressWarnings("serial")
public class SessionListener implements HttpSessionListener {
    private static final long serialVersionUID = 123L;

    public SessionListener() {
    }

    public void sessionCreated(HttpSessionEvent event) {
    }

    public void sessionDestroyed(HttpSessionEvent event) {
        User user = (User) event.getSession().getAttribute("_JXDPMSUSER");
        // Sessions that never logged in carry no such attribute, so nothing is done for them.
        if (user != null){
        	user.logout();
        }
    }
}
