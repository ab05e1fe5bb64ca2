/*
 * Appends one script tag per string entry of the block's "scripts" array to the page buffer, in
 * array order, skipping entries that are not strings.
 */
package com.zenberex.wuproject.template;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenberex.wuproject.BaseBlockWork;
import com.zenberex.wuproject.PageWork;
import com.zenberex.wuproject.ServerConfig;

public class ScriptTemplate extends BaseBlockWork{
	public ScriptTemplate(final PageWork pageWork, final StringBuffer strBuff, final JSONObject block){
		super(pageWork);
		final JSONArray arr = block.getJSONArray("scripts");
		
		float version = ServerConfig.getInstance().getVersion();
		for(int i = 0; i<arr.size(); i++){
			final Object obj = arr.get(i);
			if(obj instanceof String){
				String script = (String)obj;
				// append the version to local scripts to bust caches
				if(script.startsWith("/js")){
					// For example, "/js/test.page.js" at version 1.0 becomes
					// "/js/test.page.js?v=1.0". Paths not starting with "/js" are left as they
					// are.
					script = script + "?v="+version;
				}
				strBuff.append("<script type=\"text/javascript\" src=\"" +script + "\"></script>\r\n");
			}
		}
	}

}
