/*
 * Saves a request body as a text file under the application directory, at the path named by the
 * "path" parameter, and reports the result as JSON with retCode 0 or -1. workService reads the
 * body through getPostContent and passes it to saveFileContent. saveFileContent returns null on
 * success or an error string, which workService turns into the reply. Paths that resolve outside
 * the application directory, into WEB-INF or META-INF, or to .jsp or .jspx names are refused.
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

public class FileSaveService extends Service {

	public FileSaveService() {
		super("FileSaveService");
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
			// An empty body gives a null reply rather than a JSON error. Any exception caught
			// below also gives null.
			String strContent = getPostContent(request);
			if(strContent == null){
				return null;
			}
			String errorMessage = saveFileContent(strContent, path);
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
	
	/**
	 * Returns null on success and an error message otherwise, so callers test for null instead of
	 * catching exceptions.
	 */
	public String saveFileContent(String fileContent, String path) {
		if (fileContent == null) {
			return "file content is null!";
		}
		try {
			// A trailing ".html" is stripped first, so "a.json.html" is saved as "a.json" and then
			// checked as JSON.
			if(path.endsWith(".html")){
				path = path.substring(0, path.length()-5);
			}
			if(path.endsWith(".json")){
				// Parsing here is only a validity check. Malformed JSON throws, and the catch
				// returns the exception message as the error before anything is written.
				JSON.parse(fileContent);
			}
			// Both paths are made canonical so ".." segments and links are resolved before the
			// prefix test. Path.startsWith compares whole name elements, so a sibling directory
			// "app2" does not count as inside "app".
			File baseDir = new File(ServerConfig.getInstance().getAppPath(), ".").getCanonicalFile();
			File file = new File(ServerConfig.getInstance().getAppPath(), path).getCanonicalFile();
			String fileName = file.getName().toLowerCase();
			// no server pages and nothing of the server's own settings and classes
			if(!file.toPath().startsWith(baseDir.toPath()) || file.toPath().startsWith(new File(baseDir, "WEB-INF").toPath())
					|| file.toPath().startsWith(new File(baseDir, "META-INF").toPath()) || fileName.endsWith(".jsp") || fileName.endsWith(".jspx")){
				return "save path is error!";
			}
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file),"UTF-8"));
			writer.write(fileContent);
			writer.flush();
			writer.close();
			return null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return ex.getMessage();
		}
	}
	
	/**
	 * Reads the body line by line, drops a leading byte order mark from the first line, and joins
	 * the lines with CRLF. The result therefore always ends with CRLF, whatever line endings the
	 * client sent.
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
