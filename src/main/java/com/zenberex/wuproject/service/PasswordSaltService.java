/*
 * Returns the stored salt for an account as JSON, looked up through this service's own
 * PasswordCheckerService, which loads the account file when this service is built. buildPassword
 * and createNewSalt produce new account entries in the same shape as that file and print them
 * rather than saving them.
 */
package com.zenberex.wuproject.service;

import com.alibaba.fastjson.JSONObject;
import com.zenberex.utils.MD5Sum;

import java.util.Random;

import javax.servlet.http.HttpServletRequest;

public class PasswordSaltService extends Service {

	public PasswordSaltService() {
		super("passsalt");
	}

	@Override
	public String workService(HttpServletRequest request) {
		String strAccount = request.getParameter("account");
		return getPasswordSalt(strAccount);
	}

	private Random rand = new Random();
	/**
	 * A separate checker instance, so this service sees the account file as it was when the
	 * service was constructed.
	 */
	private PasswordCheckerService m_passCheckService = new PasswordCheckerService();

	private String getPasswordSalt(String account) {
		JSONObject json = new JSONObject();
		String salt = m_passCheckService.getAccountSalt(account);
		// Unknown accounts get retCode 1005, the same code the checker uses for a missing account.
		if (salt == null) {
			json.put("retCode", 1005);
			json.put("retMessage", "账户不存在!");
			return json.toJSONString();
		}
		json.put("retCode", 0);
		json.put("saltValue", salt);
		json.put("retMessage", "获取成功!");
		return json.toJSONString();
	}

	/**
	 * Hashes the account, the current milliseconds and a random int, so two calls for the same
	 * account almost always give different salts.
	 */
	private String createNewSalt(String account) {
		String str = account + "_" + System.currentTimeMillis() + "_"
				+ rand.nextInt();
		return MD5Sum.getByteArrayMD5Sum(str.getBytes());
	}

	// 生成账户配置项(passMD5 = MD5(password + salt))并输出
	private void buildPassword(String account, String password, boolean isAdmin) {
		String salt = createNewSalt(account);
		String strNewPass = password + salt;
		// getBytes() uses the platform default charset, so a password with non-ASCII characters
		// can hash differently on different platforms.
		String passMD5 = MD5Sum.getByteArrayMD5Sum(strNewPass.getBytes());
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("name", account);
		jsonObj.put("passMD5", passMD5);
		jsonObj.put("salt", salt);
		jsonObj.put("isAdmin", isAdmin);
		System.err.println(jsonObj.toJSONString());
	}

	/**
	 * Prints two new entries, then the salt lookup results for four names.
	 */
	public static void main(String[] args) {
		PasswordSaltService pss = new PasswordSaltService();
		pss.buildPassword("aaa", "123", true);
		pss.buildPassword("bbb", "zzz", false);

		System.err.println(pss.getPasswordSalt("bbb"));
		System.err.println(pss.getPasswordSalt("bbb1"));
		System.err.println(pss.getPasswordSalt("bbb2"));
		System.err.println(pss.getPasswordSalt("bbb3"));
	}
}
