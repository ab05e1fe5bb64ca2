/*
 * Appends one page block to the shared buffer by choosing a template class from the block's
 * "template" value. Constructing the template does all the work. A block with no template adds
 * nothing.
 */
package com.zenberex.wuproject;

import com.alibaba.fastjson.JSONObject;
import com.zenberex.wuproject.template.LinkTemplate;
import com.zenberex.wuproject.template.PageMenuTemplate;
import com.zenberex.wuproject.template.RouteTemplate;
import com.zenberex.wuproject.template.ScriptTemplate;
import com.zenberex.wuproject.template.StyleTemplate;

import javax.servlet.http.HttpSession;

public class BlockWorkFactory {
	public static void buildTemplate(PageWork pageWork,StringBuffer strBuff,JSONObject block, HttpSession session){
		String template=block.getString("template");
		if (template==null){
			return ;
		}
		
		// blocks with a priority are only built for admins, except in test mode
		if (!ServerConfig.getInstance().isTest()){
			Integer priority=block.getInteger("priority");
			if (priority!=null && priority>0){
				// The session must be non-null on this path. A missing isAdmin attribute counts as
				// not admin.
				Boolean isAdmin=(Boolean)session.getAttribute("isAdmin");
				if (isAdmin==null || !isAdmin){
					return;
				}
			}
		}
		
		// Spaces around the name are trimmed, so " route " selects route, but the match is
		// case-sensitive.
		template=template.trim();
		if (template.equals("route")){
			new RouteTemplate(pageWork, strBuff, block);
		}else
		if (template.equals("pagemenu")){
			new PageMenuTemplate(pageWork, strBuff, block, session);
		}else
		if (template.equals("script")){
			new ScriptTemplate(pageWork, strBuff, block);
		}else
		if (template.equals("style")){
			new StyleTemplate(pageWork, strBuff, block);
		}else
		if (template.equals("pop")){
			new StyleTemplate(pageWork, strBuff, block);
		}else {
			// Any other template name, such as "link" or a typo, falls through to LinkTemplate.
			new LinkTemplate(pageWork, strBuff, block, session);
		}
	}
}
