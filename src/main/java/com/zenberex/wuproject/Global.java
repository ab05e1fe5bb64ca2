package com.zenberex.wuproject;

import com.zenberex.api.ApiManager;
import com.zenberex.wuproject.template.PageMenuBuilder;

/**
 * Starts what the pages need: the page menu, the mock data API and the page manager.
 */
public class Global {
	private static Global m_instance = null;

	public static Global getInstance() {
		return m_instance;
	}

	public static void initInstance() {
		if (m_instance == null) {
			m_instance = new Global();
		}
	}

	private PageManager m_pageManager = null;

	private Global() {
		ServerConfig config = ServerConfig.getInstance();
		PageMenuBuilder.initInstance(config.getConfigPath());
		ApiManager.initInstance(config.getAppPath());
		m_pageManager = new PageManager();
	}

	public PageManager getPageManager() {
		return m_pageManager;
	}
}
