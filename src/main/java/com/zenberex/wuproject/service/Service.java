package com.zenberex.wuproject.service;

import javax.servlet.http.HttpServletRequest;

/**
 * Base of every service; ServiceServlet hands a request to the service named by its "name" parameter.
 */
public abstract class Service {
	private String m_serviceName = null;

	public Service(String serviceName) {
		m_serviceName = serviceName;
	}

	public String getServiceName() {
		return m_serviceName;
	}

	public abstract String workService(HttpServletRequest request);
}
