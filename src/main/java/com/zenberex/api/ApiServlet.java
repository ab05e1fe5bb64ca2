/*
 * Answers mock data API requests over GET and POST with UTF-8 JSON. A "command" parameter goes to
 * ApiManager.doCommand. Otherwise the forwarded "url" attribute is split into a path that picks
 * either a group's listing or one API's data. Every lookup goes through the ApiManager singleton.
 * Any case that yields nothing, including a request with neither command nor url, ends as a
 * WebUtil warning with retCode 1.
 */
package com.zenberex.api;

import com.zenberex.utils.Split;
import com.zenberex.wuproject.WebUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The mock data API: PageFilter forwards "/@group/api" and "/@group" here with the attribute "url".
 */
@WebServlet(name = "ApiServlet", urlPatterns = { "/api" })
public class ApiServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doApi(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doApi(request, response);
	}

	private void doApi(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The request encoding must be set before getParameter is first called, so that "command"
		// is decoded as UTF-8.
		request.setCharacterEncoding("UTF-8");
		response.setContentType("application/json; charset=UTF-8");
		String url = (String) request.getAttribute("url");
		String command = request.getParameter("command");
		String ret = null;
		// A command takes precedence over the url. An unknown command gets its own warning, so the
		// check at the end only catches a missing group or API.
		if (command != null) {
			ret = ApiManager.getInstance().doCommand(command);
			if (ret == null) {
				ret = WebUtil.warning("unknown command:" + command + "!");
			}
		} else if (url != null) {
			// Tomcat redirects a folder's path to the path with a trailing "/"
			if (url.endsWith("/")) {
				url = url.substring(0, url.length() - 1);
			}
			// The leading "/" is dropped before splitting. For example, "/@demo/traffic" gives
			// ["@demo", "traffic"] and "/@demo" gives ["@demo"].
			String[] apiPath = Split.splitToArray(url.substring(1), "/");
			// A single piece names a group and gets its listing. Two or more pieces are passed
			// whole to getApi.
			if (apiPath.length == 1) {
				ApiGroup apiGroup = ApiManager.getInstance().getApiGroup(apiPath[0]);
				if (apiGroup != null) {
					ret = apiGroup.listApis();
				}
			} else {
				Api api = ApiManager.getInstance().getApi(apiPath);
				if (api != null) {
					ret = api.getData();
				}
			}
		}
		// With neither a command nor a url, the message reads "api:null is not exist!".
		if (ret == null) {
			ret = WebUtil.warning("api:" + url + " is not exist!");
		}
		// The bytes are written as UTF-8 to match the charset in the content type set above.
		response.getOutputStream().write(ret.getBytes("UTF-8"));
	}
}
