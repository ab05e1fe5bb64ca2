/*
 * Writes the navigation menu for the current page into the page buffer, choosing whose authority
 * filters it. In test mode it renders with a MenuAuthority constructed from true. Otherwise it
 * needs a session whose account attribute maps to a menu authority in RoleManager. It writes
 * nothing when the session, account or authority is missing.
 */
package com.zenberex.wuproject.template;

import com.alibaba.fastjson.JSONObject;
import com.zenberex.wuproject.BaseBlockWork;
import com.zenberex.wuproject.MenuAuthority;
import com.zenberex.wuproject.PageWork;
import com.zenberex.wuproject.RoleManager;
import com.zenberex.wuproject.ServerConfig;

import javax.servlet.http.HttpSession;

public class PageMenuTemplate  extends BaseBlockWork{
	public static int menuType = 1;
	public PageMenuTemplate(final PageWork pageWork, final StringBuffer strBuff, final JSONObject block, final HttpSession session){
		super(pageWork);
		final String pageName = pageWork.getPageName();
		if(ServerConfig.getInstance() != null && ServerConfig.getInstance().isTest()){
			final MenuAuthority menuAuth = new MenuAuthority(true);
			PageMenuBuilder.getInstance().buildPageMenuHtml(strBuff, menuAuth, pageName);
			return;
		}else if(session != null){
			final String account = (String)session.getAttribute("account");
			if(account != null) {
				final MenuAuthority menuAuth = RoleManager.getInstance().getMenuAuthority(account);
				if(menuAuth != null) {
					PageMenuBuilder.getInstance().buildPageMenuHtml(strBuff, menuAuth, pageName);
				}
			}
		}
	}
}
