/*
 * Routes every GET and POST sent to /service to one of a fixed set of handler objects, chosen by
 * the request parameter "name". init builds the lookup map once, keyed by each handler's
 * getServiceName(). doPage then looks the name up, lets the handler read the request, and writes
 * the returned string as UTF-8 text/html. A missing or unregistered name gets a WebUtil.warning
 * message instead, with the echoed name HTML-escaped.
 */
package com.zenberex.wuproject.service;

import com.zenberex.wuproject.WebUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 服务入口，在初始化时加载一些处理类，根据请求参数name将请求交给对应的处理类处理。
 */
@WebServlet(name="/ServiceServlet", urlPatterns = {"/service"}, loadOnStartup = 0)
public class ServiceServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	// Filled only in init and afterwards only read by doPage; if two handlers report the same
	// service name, the one added later replaces the earlier.
	private Map<String, Service> serviceMap = new HashMap<String, Service>();

    public void init(ServletConfig config) throws ServletException 
    {
    	ArrayList<Service> serviceList = new ArrayList<Service>();
    	serviceList.add(new QuickLinkService());
    	serviceList.add(new LoginAccountInfoService());
    	serviceList.add(new PageMenuService());
    	serviceList.add(new PageMenuSaveService());
    	serviceList.add(new PageMenuReloadService());
    	serviceList.add(new JSONSaveService());
    	serviceList.add(new FileSaveService());
    	serviceList.add(new PasswordCheckerService());
    	serviceList.add(new PasswordSaltService());
    	serviceList.add(new LoginService());
    	// Registration order matters only for duplicate names, because HashMap.put keeps the last
    	// handler stored under a key.
    	for(int i = 0; i < serviceList.size(); i++)
    	{
    		Service service = serviceList.get(i);
    		this.serviceMap.put(service.getServiceName(), service);
    	}
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        doPage(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
    {
    	doPage(request, response);
    }
    
    public void doPage(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
    	// Set before any getParameter call, since the encoding must be known before the request
    	// parameters are parsed.
    	request.setCharacterEncoding("UTF-8");
        ServletOutputStream sos = response.getOutputStream();
		response.setContentType("text/html; charset=UTF-8");
		String serviceName = request.getParameter("name");
		if(serviceName == null)
		{
			sos.write(WebUtil.warning("unknown service!").getBytes("UTF-8"));
			return;
		}
    	Service service = this.serviceMap.get(serviceName);
    	if(service != null)
    	{
    		// A null result from the handler writes nothing, so the client gets an empty body.
    		String ret = service.workService(request);
    		if(ret != null)
    		{
    			sos.write(ret.getBytes("UTF-8"));
    		}
    	}
    	else
    	{
    		// The unknown name comes straight from the request, so it is escaped before it is
    		// placed in the warning HTML; for example "<b>" becomes "&lt;b&gt;".
    		sos.write(WebUtil.warning("unknown service:" + escapeHtml(serviceName) + "!").getBytes("UTF-8"));
    	}
    }

    // Replaces the five HTML-special characters with entities and copies every other char
    // unchanged. The builder starts at the input length because the output is never shorter. Input
    // must not be null; doPage only calls this after its null check.
    private static String escapeHtml(String text)
    {
    	StringBuilder sb = new StringBuilder(text.length());
    	for(int i = 0; i < text.length(); i++)
    	{
    		char c = text.charAt(i);
    		switch(c)
    		{
    			case '&': sb.append("&amp;"); break;
    			case '<': sb.append("&lt;"); break;
    			case '>': sb.append("&gt;"); break;
    			case '"': sb.append("&quot;"); break;
    			case '\'': sb.append("&#39;"); break;
    			default: sb.append(c);
    		}
    	}
    	return sb.toString();
    }

}
