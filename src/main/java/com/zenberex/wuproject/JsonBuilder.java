/*
 * Builds chart JSON for a page. It reads a .jsonx description under the pages folder and loads the
 * data named by its dataUrl, from the mock data API or over HTTP. If that data parses as JSON,
 * each listed function is applied to it in order before it is serialised. Through
 * JsonBuilderFunction, a function changes the data itself, stores its result under a top-level
 * name, or sets a field on every item of a matched array. Failures come back as plain text, not
 * JSON.
 */
package com.zenberex.wuproject;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenberex.api.Api;
import com.zenberex.api.ApiManager;
import com.zenberex.utils.Split;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

/**
 * Builds chart data from a .jsonx file: the data of its "dataUrl", changed by its "functions".
 */
public class JsonBuilder {
	public String buildJson(HttpServletRequest request, String dataPath) {
		File jsonxFile = new File(ServerConfig.getInstance().getPagesPath(), dataPath);
		if (!jsonxFile.isFile()) {
			return "Json file:" + dataPath + " is not exist!";
		}
		JSONObject jsonx = JsonUtil.readJSONObjectFromFile(jsonxFile);
		if (jsonx == null) {
			return "Json file:" + dataPath + " is not a json object!";
		}

		// The page request's query string is passed on so that an HTTP data request gets the same
		// parameters. It is not used for "/@" API paths.
		String content = loadData(jsonx.getString("dataUrl"), request == null ? null : request.getQueryString());
		Object data = null;
		try {
			data = JSON.parse(content);
		} catch (Exception ex) {
		}
		// Text that does not parse, or parses to a plain value, is returned as it came. This is
		// how API and exception messages reach the client.
		if (!(data instanceof JSON)) {
			return content;
		}

		JSONArray functions = jsonx.getJSONArray("functions");
		// Functions run in listed order on the same data, so a later function sees the fields an
		// earlier one added.
		for (int i = 0; functions != null && i < functions.size(); i++) {
			workFunction(functions.getString(i), (JSON) data);
		}
		return ((JSON) data).toJSONString();
	}

	// "name=func,params", "func,params" or "path[].field=func,params"
	private void workFunction(String function, JSON data) {
		int eqPos = function.indexOf("=");
		int commaPos = function.indexOf(",");
		// If there is no "=" before the first comma, the whole string is a call. For example,
		// "buildIndexArray,v" is a call, and so is "f,a=b", because its "=" lies inside the
		// parameters.
		if (eqPos == -1 || (commaPos != -1 && commaPos < eqPos)) {
			JsonBuilderFunction.workFunction(function, data);
			return;
		}
		String name = function.substring(0, eqPos).trim();
		String funcString = function.substring(eqPos + 1);
		int arrayPos = name.indexOf("[].");
		if (arrayPos == -1) {
			Object ret = JsonBuilderFunction.workFunction(funcString, data);
			// A named result is stored only when the function returns something and the data is an
			// object. A null result leaves the name absent.
			if (ret != null && data instanceof JSONObject) {
				((JSONObject) data).put(name, ret);
			}
			return;
		}
		// For "result[].show=makeOddTimeShow", the array path is "result" and the field set on
		// each item is "show".
		JSONArray array = JsonBuilderFunction.getMatchJSONArray(data, name.substring(0, arrayPos));
		String field = name.substring(arrayPos + 3);
		for (int i = 0; array != null && i < array.size(); i++) {
			JSONObject item = array.getJSONObject(i);
			// Each item's value is computed from that item, its index and the array length.
			item.put(field, JsonBuilderFunction.workArrayFunction(funcString, item, i, array.size()));
		}
	}

	// "/@group/api" is read from the mock data API, anything else over http
	private String loadData(String dataUrl, String queryString) {
		try {
			// Paths beginning with "/@" are read straight from ApiManager rather than over HTTP,
			// and the manager is initialised before getInstance is used.
			if (dataUrl.startsWith("/@")) {
				ApiManager.initInstance(ServerConfig.getInstance().getAppPath());
				Api api = ApiManager.getInstance().getApi(Split.splitToArray(dataUrl.substring(1), "/"));
				if (api == null) {
					return "api:" + dataUrl + " is not exist!";
				}
				return api.getData();
			}
			if (queryString != null) {
				// For example, "d.json" with query "a=1" becomes "d.json?a=1", and "x?b=2" becomes
				// "x?b=2&a=1".
				dataUrl = dataUrl + (dataUrl.indexOf("?") == -1 ? "?" : "&") + queryString;
			}
			if (!dataUrl.startsWith("http://") && !dataUrl.startsWith("https://")) {
				// A relative URL is resolved against the local base recorded by ServerConfig.init.
				// For example, "@demo/traffic/" becomes that base followed by "/@demo/traffic/".
				dataUrl = ServerConfig.getLocalHttpHead() + (dataUrl.startsWith("/") ? "" : "/") + dataUrl;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(dataUrl).openStream(), "UTF-8"));
			StringBuffer strBuff = new StringBuffer();
			String line = reader.readLine();
			while (line != null) {
				strBuff.append(line);
				// Lines are joined with CRLF, and the final trim drops the last CRLF and any outer
				// whitespace.
				strBuff.append("\r\n");
				line = reader.readLine();
			}
			reader.close();
			return strBuff.toString().trim();
		} catch (Exception ex) {
			ex.printStackTrace();
			// The exception text is returned as content, and since it is not JSON, buildJson
			// passes it through unchanged.
			return "Exception:" + ex.getMessage();
		}
	}
}
