/*
 * Holds the application's context path, real path and parsed config.json as a singleton.
 * initInstance creates it, and getInstance returns null until then. A separate static field
 * records the localhost base URL, taken from the first request that arrives after the instance
 * exists. Settings are read from the JSON object, so a missing key gives false or zero.
 */
package com.zenberex.wuproject;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

import javax.servlet.ServletRequest;

/**
 * The application's paths and the settings of WEB-INF/config/config.json.
 */
public class ServerConfig {
	private static ServerConfig m_instance = null;
	private static String m_localHttpHead = null;

	public static ServerConfig getInstance() {
		return m_instance;
	}

	// only the first call creates the instance
	public static void initInstance(String contextPath, String realPath) {
		if (m_instance == null) {
			m_instance = new ServerConfig(contextPath, realPath);
		}
	}

	// remembers on the first request how this server is called from itself
	public static void init(ServletRequest request) {
		// Nothing is recorded before initInstance, which leaves a later request free to set the
		// value.
		if (m_localHttpHead == null && m_instance != null) {
			m_localHttpHead = "http://localhost:" + request.getLocalPort() + m_instance.getAppName();
		}
	}

	public static String getLocalHttpHead() {
		return m_localHttpHead;
	}

	private String m_appName = null;
	private String m_appPath = null;
	private JSONObject m_configJson = null;

	private ServerConfig(String contextPath, String realPath) {
		m_appName = contextPath;
		m_appPath = realPath;
		m_configJson = JsonUtil.readJSONObjectFromFile(new File(getConfigPath(), "config.json"));
		// A missing or unreadable file falls back to an empty object, so the getters return their
		// defaults instead of failing.
		if (m_configJson == null) {
			System.err.println("config.json is not exist!");
			m_configJson = new JSONObject();
		}
	}

	public String getAppName() {
		return m_appName;
	}

	public String getAppPath() {
		return m_appPath;
	}

	public File getPagesPath() {
		return new File(m_appPath);
	}

	public File getConfigPath() {
		return new File(m_appPath, "WEB-INF/config");
	}

	public JSONObject getConfigureJson() {
		return m_configJson;
	}

	public boolean isTest() {
		return m_configJson.getBooleanValue("test");
	}

	public void setTest(boolean test) {
		// Only the in-memory JSON changes; config.json on disk is not rewritten.
		m_configJson.put("test", test);
	}

	public boolean isNanjing() {
		return m_configJson.getBooleanValue("isNanjing");
	}

	public float getVersion() {
		return m_configJson.getFloatValue("version");
	}

	public File getFileUploadPath() {
		File uploadPath = new File(m_appPath, "upload");
		// The folder is created on any call that finds it missing.
		if (!uploadPath.exists()) {
			uploadPath.mkdirs();
		}
		return uploadPath;
	}
}
