/*
 * Passes the pageIds parameter to PageMenuBuilder.getQuickLink and returns its text. A missing
 * parameter gives a null reply.
 */
package com.zenberex.wuproject.service;

import com.zenberex.wuproject.template.PageMenuBuilder;

import javax.servlet.http.HttpServletRequest;

public class QuickLinkService extends Service {

	public QuickLinkService() {
		super("quicklink");
	}

	@Override
	public String workService(HttpServletRequest request) {
		String ids = request.getParameter("pageIds");
		if(ids == null){
			return null;
		}
		return PageMenuBuilder.getInstance().getQuickLink(ids);
	}
}
