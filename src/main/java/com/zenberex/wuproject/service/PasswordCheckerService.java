/*
 * Checks an account name and password against accounts loaded from testUser.json in the configured
 * config directory. The constructor loads the file once into a table keyed by each entry's "name".
 * workService passes the account and password parameters to checkAccountPass, and getAccountSalt
 * hands an entry's "salt" to other services. Replies are JSON with retCode and accountType, where
 * accountType 0 marks an admin, 1 a regular account and -1 a failed check.
 */
package com.zenberex.wuproject.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenberex.wuproject.ServerConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public class PasswordCheckerService extends Service {
	/**
	 * Filled only by init. When two entries share a name, the later one replaces the earlier.
	 */
	private Hashtable<String, JSONObject> m_accountHash = new Hashtable<String, JSONObject>();

	public PasswordCheckerService() {
		super("passwordChecker");
		init();
	}
	/**
	 * Field initializers run before the constructor body, so this flag is already false when init
	 * first runs, even though it is declared after the constructor.
	 */
	private boolean m_init = false;
	private void init() {
		if(m_init) return;
		m_init = true;
		try {
			// With no ServerConfig or no file, the table stays empty and every check reports the
			// account as missing.
			if(ServerConfig.getInstance()==null)return;
			File configPath = ServerConfig.getInstance().getConfigPath();
			File testUserFile = new File(configPath,"testUser.json");
			if(!testUserFile.exists()){
				System.err.println("testUser.json is not exist!");
				return;
			}
			BufferedReader reader = new BufferedReader(new FileReader(testUserFile));
			StringBuffer strBuff = new StringBuffer();
			String line = reader.readLine();
			while(line != null){
				strBuff.append(line);
				strBuff.append("\r\n");
				line = reader.readLine();
			}
			reader.close();
			// The file must be a JSON array of objects. Any exception is only printed, and entries
			// added before it stay in the table.
			JSONArray jsonArray = JSON.parseArray(strBuff.toString());
			for(int i=0;i<jsonArray.size();i++){
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				String account = jsonObj.getString("name");
				m_accountHash.put(account, jsonObj);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * Returns null for an unknown account and for an entry that has no "salt".
	 */
	public String getAccountSalt(String account){
		JSONObject jsonObj = m_accountHash.get(account);
		if(jsonObj != null){
			return jsonObj.getString("salt");
		}
		return null;
	}

	@Override
	public String workService(HttpServletRequest request) {
		String strAccount = request.getParameter("account");
		String strPassword = request.getParameter("password");
		return checkAccountPass(strAccount,strPassword);
	}

	// 验证账户密码
	// 返回retCode:0 密码正确
	// 1000(密码/账号不能为空)
	// 1001(密码错误)
	// 1005(账户不存在)
	private String checkAccountPass(String account, String password) {
		JSONObject json = new JSONObject();
		if (account == null || password == null) {
			json.put("retCode", 1000);
			json.put("accountType", -1);
			json.put("retMessage", "检查用户名或密码为空!");
			return json.toJSONString();
		}
		JSONObject jsonObj = m_accountHash.get(account);
		if (jsonObj == null) {
			json.put("retCode", 1005);
			json.put("accountType", -1);
			json.put("retMessage", "账户不存在!");
			return json.toJSONString();
		}
		String passMD5 = jsonObj.getString("passMD5");
		// The submitted value is compared as it is, case-sensitively, with the stored passMD5, so
		// the client must send the already-hashed form.
		if (password.equals(passMD5)) {
			// A missing isAdmin counts as not admin, which gives accountType 1.
			Boolean isAdmin = jsonObj.getBoolean("isAdmin");
			if (isAdmin != null && isAdmin) {
				json.put("retCode", 0);
				json.put("accountType", 0);
				json.put("retMessage", "密码正确!");
				return json.toJSONString();
			} else {
				json.put("retCode", 0);
				json.put("accountType", 1);
				json.put("retMessage", "密码正确!");
				return json.toJSONString();
			}
		} else {
			json.put("retCode", 1001);
			json.put("accountType", -1);
			json.put("retMessage", "密码错误!");
			return json.toJSONString();
		}
	}

	/**
	 * Prints the check results for three sample accounts to standard error. This depends on
	 * ServerConfig and testUser.json being available.
	 */
	public static void main(String[] args){
		PasswordCheckerService passCheckerService = new PasswordCheckerService();
		System.err.println(passCheckerService.checkAccountPass("aaa", "399d270ad47ac14eb4b8c3e44896684e"));
		System.err.println(passCheckerService.checkAccountPass("bbb", "816da541a806c594f2fe946307749ac6"));
		System.err.println(passCheckerService.checkAccountPass("a1", "83a8a086597c11275437789aad574240"));
	}
}
