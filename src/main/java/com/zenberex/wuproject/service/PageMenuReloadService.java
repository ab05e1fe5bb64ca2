/*
 * Asks PageMenuBuilder to reload its menu file and reports the result as JSON, but only when
 * ServerConfig reports a test environment. Otherwise it answers with retCode -1 and does not
 * reload.
 */
package com.zenberex.wuproject.service;

import com.alibaba.fastjson.JSONObject;
import com.zenberex.wuproject.ServerConfig;
import com.zenberex.wuproject.template.PageMenuBuilder;

import javax.servlet.http.HttpServletRequest;

public class PageMenuReloadService extends Service {

	public PageMenuReloadService() {
		super("PageMenuReload");
	}

	@Override
	public String workService(HttpServletRequest request) {
		JSONObject json = new JSONObject();
		if(ServerConfig.getInstance().isTest()){
			// A null error message means the reload succeeded. Any other string is added to the
			// failure message.
			String errorMessage = PageMenuBuilder.getInstance().reloadPageMenuFile();
			if(errorMessage == null){
				json.put("retCode", 0);
				json.put("message", "重载页面菜单成功!");
			}else{
				json.put("retCode", -1);
				json.put("message", "重载页面菜单出错:"+errorMessage);
			}
		}else{
			json.put("retCode", -1);
			json.put("message", "非测试环境，不允许在线更新页面菜单!");
		}
		
		return json.toJSONString();
	}
}
