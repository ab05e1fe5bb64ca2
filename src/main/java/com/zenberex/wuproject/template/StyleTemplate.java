/*
 * Emits one stylesheet link for each string in the block's styles array, and skips entries of any
 * other type.
 */
package com.zenberex.wuproject.template;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenberex.wuproject.BaseBlockWork;
import com.zenberex.wuproject.PageWork;
import com.zenberex.wuproject.ServerConfig;

public class StyleTemplate extends BaseBlockWork{
	public StyleTemplate(final PageWork pageWork, final StringBuffer strBuff, final JSONObject block){
		super(pageWork);
		final JSONArray arr = block.getJSONArray("styles");
		
		float version = ServerConfig.getInstance().getVersion();
		for(int i = 0; i<arr.size(); i++){
			final Object obj = arr.get(i);
			if(obj instanceof String){
				String style = (String)obj;
				// append the version to local stylesheets to bust caches
				if(style.startsWith("/css")){
					// With a server version of 1.5, "/css/main.css" becomes "/css/main.css?v=1.5".
					// Paths outside /css are left unchanged.
					style = style + "?v="+version;
				}
				strBuff.append("<link type=\"text/css\" href=\"" +style + "\" rel=\"stylesheet\"/>\r\n");
			}
		}
	}

}
