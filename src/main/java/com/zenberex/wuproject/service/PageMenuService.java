/*
 * Returns the page menu as the JSON text held by the PageMenuBuilder singleton and ignores all
 * request parameters.
 */
package com.zenberex.wuproject.service;

import com.zenberex.wuproject.template.PageMenuBuilder;

import javax.servlet.http.HttpServletRequest;

public class PageMenuService extends Service {

	public PageMenuService() {
		super("PageMenu");
	}

	@Override
	public String workService(HttpServletRequest request) {
		return PageMenuBuilder.getInstance().getJSONContent();
	}
	
	
}
