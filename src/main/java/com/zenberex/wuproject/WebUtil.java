package com.zenberex.wuproject;

import com.alibaba.fastjson.JSONObject;

/**
 * JSON answers in the retCode/message form: 0 success, 1 warning, -1 alert.
 */
public class WebUtil {
	private static String answer(int retCode, String message) {
		JSONObject json = new JSONObject();
		json.put("retCode", retCode);
		json.put("message", message);
		return json.toJSONString();
	}

	public static String success(String message) {
		return answer(0, message);
	}

	public static String warning(String message) {
		return answer(1, message);
	}

	public static String alert(String message) {
		return answer(-1, message);
	}

	public static String alert(Exception ex) {
		return answer(-1, "Exception:" + ex.getMessage());
	}

	// members such as "width":1,"height":2 in an object with retCode 0
	public static String successJson(String members) {
		return "{\"retCode\":0," + members + "}";
	}
}
