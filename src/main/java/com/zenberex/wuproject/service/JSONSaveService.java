/*
 * Saves a request body as a .json file under the application directory and answers with JSON
 * retCode 0 or -1. workService requires the "path" parameter to end in ".json", reads the body
 * through getPostContent, and passes it to saveJSONContent. A null result from saveJSONContent
 * means success. The content must parse as JSON, and the canonical target must lie inside the
 * application directory.
 */
package com.zenberex.wuproject.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenberex.wuproject.ServerConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;

public class JSONSaveService extends Service {

	public JSONSaveService() {
		super("JSONSaveService");
	}

	@Override
	public String workService(HttpServletRequest request) {
		try{
			JSONObject json = new JSONObject();
			String path = request.getParameter("path");
			if(path == null){
				json.put("retCode", -1);
				json.put("message", "save path is empty!");
				return json.toJSONString();
			}
			// Only ".json" paths get past this check, so the ".html" stripping in saveJSONContent
			// matters only to direct callers.
			if(!path.endsWith(".json")){
				json.put("retCode", -1);
				json.put("message", "save path is error!");
				return json.toJSONString();
			}
			String strContent = getPostContent(request);
			// An empty body produces a null reply instead of a JSON error.
			if(strContent == null){
				return null;
			}
			String errorMessage = saveJSONContent(strContent, path);
			if(errorMessage == null){
				json.put("retCode", 0);
				json.put("message", "save success!");
			}else{
				json.put("retCode", -1);
				json.put("message", "save error:" + errorMessage);
			}
			return json.toJSONString();
		}catch(Exception ex){
			ex.printStackTrace();
			return null;
		}
	}
	
	public String saveJSONContent(String jsonContent, String path) {
		if (jsonContent == null) {
			return "json content is null!";
		}
		try {
			// A parse failure throws into the catch, so invalid JSON is reported by its exception
			// message and is never written.
			JSON.parse(jsonContent);
			if(path.endsWith(".html")){
				path = path.substring(0, path.length()-5);
			}
			File baseDir = new File(ServerConfig.getInstance().getAppPath(), ".").getCanonicalFile();
			File jsonFile = new File(ServerConfig.getInstance().getAppPath(), path).getCanonicalFile();
			// Canonical paths resolve ".." and links, so a path such as "../x.json" ends up
			// outside baseDir and is refused.
			if(!jsonFile.toPath().startsWith(baseDir.toPath())){
				return "save path is error!";
			}
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(jsonFile),"UTF-8"));
			writer.write(jsonContent);
			writer.flush();
			writer.close();
			return null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return ex.getMessage();
		}
	}
	
	/**
	 * Removes a byte order mark from the first line and joins the lines with CRLF, adding one
	 * after the last line too.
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
