/*
 * Takes a request body as new page-menu content, hands it to PageMenuBuilder to save, and answers
 * with JSON retCode 0 or -1. The body is read before the test-environment check, so an empty body
 * gives a null reply even outside test mode. Exceptions also give a null reply.
 */
package com.zenberex.wuproject.service;

import com.alibaba.fastjson.JSONObject;
import com.zenberex.wuproject.ServerConfig;
import com.zenberex.wuproject.template.PageMenuBuilder;

import java.io.BufferedReader;

import javax.servlet.http.HttpServletRequest;

public class PageMenuSaveService extends Service {

	public PageMenuSaveService() {
		super("PageMenuSave");
	}

	@Override
	public String workService(HttpServletRequest request) {
		try{
			String strContent = getPostContent(request);
			if(strContent == null){
				return null;
			}
			JSONObject json = new JSONObject();
			if(ServerConfig.getInstance().isTest()){
				// savePageMenuContent returns null on success. Any other string is the error text,
				// which is added to the reply message.
				String errorMessage = PageMenuBuilder.getInstance().savePageMenuContent(strContent);
				if(errorMessage == null){
					json.put("retCode", 0);
					json.put("message", "保存/重载页面菜单成功!");
				}else{
					json.put("retCode", -1);
					json.put("message", "保存页面菜单出错:"+errorMessage);
				}
			}else{
				json.put("retCode", -1);
				json.put("message", "非测试环境，不允许在线更新页面菜单!");
			}
			return json.toJSONString();
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Strips a leading byte order mark and joins the lines with CRLF, adding one after the last
	 * line as well.
	 */
	private String getPostContent(HttpServletRequest request) throws Exception {
		BufferedReader reader = request.getReader();
		String line = reader.readLine();
		if (line == null) {
			return null;
		}
		if (line != null && line.startsWith("\ufeff")) {
			line = line.substring(1);
		}
		StringBuilder strBuff = new StringBuilder();
		while (line != null) {
			strBuff.append(line);
			strBuff.append("\r\n");
			line = reader.readLine();
		}
		return strBuff.toString();
	}
}
