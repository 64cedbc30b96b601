/*
 * Prepares the portal welcome page: with a current user it puts the user, the menu list and a
 * capped count of that user's pending items into request attributes and forwards to the mapping's
 * input page; without one it forwards to error.
 */
package com.garrafen.portal.bootstrap.action;

import com.garrafen.portal.bootstrap.entity.MenuEntity;
import com.garrafen.portal.bootstrap.service.MenuService;
import com.garrafen.portal.bootstrap.service.WelcomeService;
import com.dormetia.pms.platform.organize.User;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class WelcomeAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		User user = User.getCurrentUser();
		if(user == null) {
			return mapping.findForward("error");
		}
		request.setAttribute("user", user);
		/**菜单模块*/
		List<MenuEntity> menuList = MenuService.getMenu(null, null);
		request.setAttribute("menuList", menuList);
		/**待办模块*/
		int waitDoCnt = WelcomeService.getWaitDoCount(user.getId());
		// Counts above 99 show as 99, so 150 becomes 99 while 42 stays 42.
		request.setAttribute("waitDoCnt",waitDoCnt > 99 ? 99 : waitDoCnt);
		
		return mapping.getInputForward();
	}
	

}
