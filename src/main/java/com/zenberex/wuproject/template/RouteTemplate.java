/*
 * Writes a breadcrumb panel showing the current page name's path segments, each preceded by an
 * escaped arrow, with the last segment highlighted.
 */
package com.zenberex.wuproject.template;

import com.alibaba.fastjson.JSONObject;
import com.zenberex.utils.Split;
import com.zenberex.wuproject.BaseBlockWork;
import com.zenberex.wuproject.PageWork;

import java.util.List;

public class RouteTemplate  extends BaseBlockWork{
	public RouteTemplate(final PageWork pageWork, final StringBuffer strBuff, final JSONObject block){
		super(pageWork);
		strBuff.append("<div class='panel WTH'>\r\n");
		strBuff.append("	<div class='header' style=\"font-weight:bold\">\r\n");
		strBuff.append("<span>您现在的位置</span>\r\n");
			
		String pageName = pageWork.getPageName();
		// Removes the five-character ".page" suffix. For example, "admin/user/list.page" yields
		// the segments "admin", "user" and "list", with "list" drawn in the highlight color.
		if(pageName.endsWith(".page"))
			pageName = pageName.substring(0, pageName.length()-5);
		List<String> list = Split.split(pageName, "/", "\\");
		for(int i = 0; i<list.size(); i++){
			String item = list.get(i);
			item = item.trim();
			// Blank segments are skipped. The highlight test uses the list position, so the
			// highlight goes to the final element only when that element is non-blank.
			if(item.length() == 0) continue;
			
			strBuff.append("&gt;\r\n");
			if(i == list.size()-1){
				strBuff.append("<span style=\"color:#5472bb\">" + escapeHtml(item) + "</span>\r\n");
			}else{
				strBuff.append("<span>" + escapeHtml(item) + "</span>\r\n");
			}
		}	
		strBuff.append("	</div>");
		strBuff.append("</div>");
	}

	/**
	 * Replaces the five HTML-special characters with entities and passes every other character
	 * through. For example, "a<b" becomes "a&lt;b".
	 */
	private static String escapeHtml(final String text) {
		final StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
