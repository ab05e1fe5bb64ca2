/*
 * Filters every path and routes it. Paths containing ".page" must pass session checks outside test
 * mode; they then get a generated script describing the login state, are forwarded to "/page" or
 * "/chartImage" with request attributes taken from the URL, or continue down the chain. Paths
 * starting with "/@" go to "/api", and all others pass through. init creates the ServerConfig and
 * Global instances that the request path reads.
 */
package com.zenberex.wuproject;

import com.zenberex.utils.Split;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@WebFilter(urlPatterns = { "/*" })
public class PageFilter implements Filter {

	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		ServerConfig.init(request);
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		String url = httpRequest.getServletPath();

		// Any path containing ".page" enters this branch, "/js/test.page.js" included, which is
		// why that script is handled inside it.
		int pagePos = url.lastIndexOf(".page");

		if (pagePos != -1) {
			// The page named 登录.page skips every check, so a user without a session can reach it.
			if (url.indexOf("登录.page") >= 0) {
				chain.doFilter(request, response);
				return;
			}
			HttpSession session = null;
			// Outside test mode a request needs a session whose "account" attribute is set and
			// still known to SessionManager; failing that, the session is invalidated and the
			// browser is redirected to a fixed path under the app name. In test mode session stays
			// null.
			if (!ServerConfig.getInstance().isTest()) {
				session = httpRequest.getSession();
				if (session == null) {
					((HttpServletResponse) response)
							.sendRedirect(ServerConfig.getInstance().getAppName()
							+ "/%E7%99%BB%E5%BD%95.page/");
					return;
				}
				String account = (String) session.getAttribute("account");
				if (account == null) {
					session.invalidate();
					((HttpServletResponse) response)
							.sendRedirect(ServerConfig.getInstance().getAppName()
									+ "/%E7%99%BB%E5%BD%95.page/");
					return;
				}
				if (SessionManager.getSession(account) == null) {
					session.invalidate();
					((HttpServletResponse) response)
							.sendRedirect(ServerConfig.getInstance().getAppName()
									+ "/%E7%99%BB%E5%BD%95.page/");
					return;
				}
			}

			if (url.equals("/js/test.page.js")) {
				response.setContentType("application/javascript");
				ServletOutputStream sos = response.getOutputStream();

				String testJS = null;
				// Test mode writes fixed identity values, since no session exists to read them
				// from.
				if (ServerConfig.getInstance().isTest()) {
					testJS = "works.test = true;\r\n";
					testJS += "works._account = \"test\"\r\n";
					testJS += "works._accountName = \"tester\"\r\n";
					testJS += "works._agencyId = \"320584000100\";\r\n";
					testJS += "works._roleId = \"0001\";\r\n";
					testJS += "works._loginTime = " + System.currentTimeMillis() + ";\r\n";
					testJS += "works._isNormalLogin = true;\r\n";
					testJS += "works._isAdmin = true;\r\n";

				} else {
					testJS = "works.test = false;\r\n";
				}
				sos.write(testJS.getBytes("UTF-8"));


				// testJS is reassigned, not appended, because the first chunk has already been
				// written to the stream.
				if(ServerConfig.getInstance().isNanjing())
					testJS="works.isNanjing = true;\r\n";
				else
					testJS="works.isNanjing = false;\r\n";
					
					
				testJS += "works.appName = \"" + ServerConfig.getInstance().getAppName() +"\";\r\n";
				
				
				// Only reached with a session outside test mode; a missing attribute is written as
				// the word null.
				if (session != null) {
					testJS += "works._account = \"" + session.getAttribute("account") + "\";\r\n";
					testJS += "works._accountName = \"" + session.getAttribute("accountName") + "\";\r\n";
					testJS += "works._agencyId = \"" + session.getAttribute("agencyId") + "\";\r\n";
					testJS += "works._roleId = \"" + session.getAttribute("roleId") + "\";\r\n";
					testJS += "works._ip = \"" + session.getAttribute("ip") + "\";\r\n";
					testJS += "works._isAdmin = " + session.getAttribute("isAdmin") + ";\r\n";
					testJS += "works._isNormalLogin = " + session.getAttribute("isNormalLogin") + ";\r\n";
					Date date = (Date) session.getAttribute("loginTime");
					if (date != null) {
						testJS += "works._loginTime = " + date.getTime() + ";\r\n";
					}
				}
				sos.write(testJS.getBytes("UTF-8"));
				return;
			}
			// parameters follow the page name, separated by "&"
			int splitPos = url.indexOf("&");
			String pageName = null;
			String[] usedSuffix = PageManager.UsedSuffix;
			String mainUrl = url;
			// Example: "/a.page&id=3&x" gives mainUrl "/a.page", and later the attributes id = "3"
			// and x = "".
			if (splitPos != -1) {
				mainUrl = url.substring(0, splitPos);
			}

			// Only names ending in a PageManager.UsedSuffix entry are forwarded; others reach the
			// chain.
			for (int j = 0; j < usedSuffix.length; j++) {
				if (mainUrl.endsWith(usedSuffix[j])) {
					pageName = mainUrl;
					break;
				}
			}

			if (pageName != null) {
				if (splitPos != -1) {
					String paramPart = url.substring(splitPos + 1);
					List<String> paramList = Split.split(paramPart, "&");
					for (int i = 0; i < paramList.size(); i++) {
						String param = paramList.get(i);
						// Pieces with more than one "=" split into three or more parts and are
						// dropped; "k=" also yields one part, so k is set to an empty string.
						String[] ss = param.split("=");
						if (ss.length == 2) {
							request.setAttribute(ss[0], ss[1]);
						} else if (ss.length == 1) {
							request.setAttribute(ss[0], "");
						}
					}
				}
				// 11 is the length of ".chartImage", so "/sales.chartImage" passes "/sales" as
				// chartData.
				if (pageName.endsWith(".chartImage")) {
					request.setAttribute("chartData", pageName.substring(0, pageName.length() - 11));
					request.getRequestDispatcher("/chartImage").forward(request, response);
				} else {
					request.setAttribute("pageName", pageName);
					request.getRequestDispatcher("/page").forward(request, response);
				}
			} else {
				chain.doFilter(request, response);
			}
		} else {
			if (url.startsWith("/@")) {
				request.setAttribute("url", url);
				request.getRequestDispatcher("/api").forward(request, response);
			} else {
				chain.doFilter(request, response);
			}
		}
	}

	@Override
	public void init(FilterConfig fConfig) throws ServletException {
		// Failures are only printed, so the filter still starts even if configuration could not
		// load.
		try {
			String contextPath = fConfig.getServletContext().getContextPath();
			String realPath = fConfig.getServletContext().getRealPath("");
			ServerConfig.initInstance(contextPath, realPath);
			Global.initInstance();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
