/*
 * Reports the account and account name stored in the caller's HTTP session as JSON, together with
 * the server time in milliseconds. A missing session or missing attributes come back as empty
 * strings.
 */
package com.zenberex.wuproject.service;

import com.alibaba.fastjson.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class LoginAccountInfoService extends Service {

	public LoginAccountInfoService() {
		super("LoginAccountInfo");
	}

	@Override
	public String workService(HttpServletRequest request) {
		// Passing false means this lookup never creates a session for a caller that has none.
		HttpSession session = request.getSession(false);//不存在则返回null
		String account = null;
		String accountName = null;
		if(session != null){
			account = (String)session.getAttribute("account");
			accountName = (String)session.getAttribute("accountName");
		}
		if(account == null){
			account = "";
		}
		if(accountName == null){
			accountName = "";
		}
		JSONObject json = new JSONObject();
		json.put("account", account);
		json.put("accountName", accountName);
		json.put("date",System.currentTimeMillis());
		
		return json.toJSONString();
	}
}
