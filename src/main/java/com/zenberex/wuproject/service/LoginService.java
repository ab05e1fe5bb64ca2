/*
 * Handles the "login" service. It passes the account and password parameters to PasswordChecker
 * and returns that checker's answer as JSON. Only when retCode is 0 does it fill the session with
 * the account, admin flag, login marker, time and client address. It then registers the session
 * under the account in SessionManager.
 */
package com.zenberex.wuproject.service;

import com.alibaba.fastjson.JSONObject;
import com.zenberex.wuproject.PasswordChecker;
import com.zenberex.wuproject.SessionManager;
import com.zenberex.wuproject.WebUtil;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Logs an account in: password is MD5(password + salt), checked by PasswordChecker.
 */
public class LoginService extends Service {

	public LoginService() {
		super("login");
	}

	@Override
	public String workService(HttpServletRequest request) {
		String account = request.getParameter("account");
		String password = request.getParameter("password");
		JSONObject json = PasswordChecker.getInstance().check(account, password);
		if(json == null){
			// With no answer from the checker, the reply is an alert with retCode -1.
			return WebUtil.alert("password check failed!");
		}
		if(json.getIntValue("retCode") == 0){
			HttpSession session = request.getSession();
			session.setAttribute("account", account);
			session.setAttribute("accountName", account);
			// An accountType of 0 is what marks the account as an admin.
			session.setAttribute("isAdmin", json.getIntValue("accountType") == 0);
			session.setAttribute("isNormalLogin", true);
			session.setAttribute("loginTime", new Date());
			session.setAttribute("ip", request.getRemoteAddr());
			SessionManager.addSession(account, session);
		}
		return json.toJSONString();
	}
}
