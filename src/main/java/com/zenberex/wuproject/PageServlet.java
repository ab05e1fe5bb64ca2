/*
 * Serves the /page endpoint for both GET and POST. It reads a "pageName" request attribute and
 * acts on its suffix: probing the session, saving posted JSON through the page manager, forwarding
 * to design pages, building or reading JSON files, listing a directory, reporting an init image's
 * size, or rendering a page. doPage sets UTF-8 encoding, calls doWork, and writes any returned
 * text, wrapped in a callback call when one is given. File lookups resolve against the configured
 * pages or app path, and isInside rejects names that canonicalise outside that root.
 */
package com.zenberex.wuproject;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.imageio.ImageIO;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

@WebServlet(name = "PageServlet", urlPatterns = { "/page" })
public class PageServlet extends HttpServlet 
{
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
		doPage(request, response);
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
		doPage(request, response);
	}
	
	public void doPage(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
    {
		// Encoding must be set before the parameters or the reader are first used, or posted
		// bodies will not be decoded as UTF-8.
		request.setCharacterEncoding("UTF-8");
        response.setContentType("text/html; charset=UTF-8");
     
        // A null result means the request was forwarded or nothing matched, so nothing is written
        // here.
        String retInfo = doWork(request, response);
        
        if(retInfo != null)
        {
        	// callback方式	
        	String callback = request.getParameter("callback");
        	// The callback name is accepted only if it consists of word characters, "$" and dots.
        	// For example, "cb.done" with body {"a":1} gives "cb.done({"a":1});", while "x(1)"
        	// fails the pattern and the plain text is sent.
        	if(callback != null && callback.matches("[\\w$.]+"))
        	{
        		retInfo = callback + "(" + retInfo + ");";
        	}
        	
        	// Writes explicit UTF-8 bytes to the byte stream instead of using getWriter.
        	ServletOutputStream sos = response.getOutputStream();
        	sos.write(retInfo.getBytes("UTF-8"));
        }
    }
	
	// Returns the text to send, or null after a forward or when nothing applies. The session is
	// fetched without creating one, so it can be null on every branch.
	private String doWork(HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session = request.getSession(false);
		String pageName = (String)request.getAttribute("pageName");
		if(pageName == null)
		{
			return null;
		}
		

		// Lets a client see whether a session exists, and when it was last used, without creating
		// one; "{}" means there is no session.
		if(pageName.endsWith(".page/_.test"))
		{
			if(session == null)
			{
				return "{}";
			}
			else
			{
				return "{\"st\":" + session.getLastAccessedTime() + "}";
			}
		}
		else if(pageName.endsWith(".jsonaSave"))
		{
			try
			{
				String postContent = getPostContent(request);
				if(postContent == null)
				{
					return WebUtil.alert("can not find post jsona content!");
				}
				
				// Drops the last four characters ("Save"), so "a.jsonaSave" is saved as "a.jsona",
				// and in the branch below "a.jsonSave" is saved as "a.json".
				return Global.getInstance().getPageManager().savePageJson(
						pageName.substring(0, pageName.length() - 4), postContent);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				return WebUtil.alert(ex);
			}
		}
		else if(pageName.endsWith(".jsonSave"))
		{
			try
			{
				String postContent = getPostContent(request);
				if(postContent == null)
				{
					return WebUtil.alert("can not find post json content!");
				}
				
				return Global.getInstance().getPageManager().savePageJson(
						pageName.substring(0, pageName.length() - 4), postContent);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				return WebUtil.alert(ex);
			}
		}
		else if(pageName.endsWith(".page/design.html"))
		{
			// Forward failures are only logged, and this branch then reaches the final return
			// null, so doPage adds nothing to the response.
			RequestDispatcher dispatcher = request.getRequestDispatcher("/design/editor.html");
			try
			{
				dispatcher.forward(request, response);
			}
			catch (ServletException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		else if(pageName.endsWith("/edit"))
		{
			RequestDispatcher dispatcher = request.getRequestDispatcher("/design/edit.html");
			try
			{
				dispatcher.forward(request, response);
			}
			catch (ServletException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		else if(pageName.endsWith(".jsonx"))
		{
			// ".jsonx" requests get the whole request passed to JsonBuilder.
			JsonBuilder jsonBuilder = new JsonBuilder();
			return jsonBuilder.buildJson(request, pageName);
		}
		else if(pageName.endsWith(".json"))
		{
			return getJson(pageName);
		}
		else if(pageName.endsWith(".page/allJsons"))
		{
			// Removes the 8-character "allJsons" but keeps the slash: "demo.page/allJsons" lists
			// "demo.page/" under the app path. The allFiles branch below trims the same way.
			return getAllJsons(pageName.substring(0, pageName.length() - 8));
		}
		else if(pageName.endsWith(".page/allFiles"))
		{
			return getAllFiles(pageName.substring(0, pageName.length() - 8));
		}	
		else if(pageName.endsWith(".page/init.html"))
		{
			RequestDispatcher dispatcher = request.getRequestDispatcher("/design/init.html");
			try
			{
				dispatcher.forward(request, response);
			}
			catch (ServletException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		else if(pageName.endsWith(".page/init.imageSize"))
		{
			// The full name is passed on; getInitImageSize removes the suffix itself.
			return getInitImageSize(pageName);
		}
		else
		{
			// Any other name is rendered by the page manager with a session that may be null. A
			// null page falls through to return null.
			String str = Global.getInstance().getPageManager().getPage(pageName, session);
			if(str != null)
			{
				return str;
			}
		}
		
		return null;
	}
	
	// Reads the whole body and drops a BOM from the first line; returns null for an empty body.
	// Lines are joined with no separator, so "{\n\"a\":1\n}" becomes "{\"a\":1}".
	private String getPostContent(HttpServletRequest request) throws Exception
	{
		BufferedReader reader = request.getReader();
		
		String str = reader.readLine();
		if(str == null)
		{
			return null;
		}
		
        if(str != null && str.startsWith("\uFEFF"))
        {// Remove the UTF-8 BOM
            str = str.substring(1);
        }
        
    	StringBuilder strBuff = new StringBuilder();
    	while(str != null)
    	{
    		strBuff.append(str);
    		str = reader.readLine();
    	}
    	
    	return strBuff.toString();
	}
	
	// Parses the posted body as an array when, after trimming, it starts with "[", and as an
	// object otherwise. Returns null for an empty body; parse errors propagate.
	private JSON getPageFromRequest(HttpServletRequest request) throws Exception
	{
		String strPostContent = getPostContent(request);
		if(strPostContent == null)
		{
			return null;
		}
		
		strPostContent = strPostContent.trim();
		
		if(strPostContent.startsWith("["))
		{// array json
			return JSON.parseArray(strPostContent);
		}
		else
		{
			return JSON.parseObject(strPostContent);
		}
	}
	
	// Normalises the text by parsing it and serialising it again with fastjson, choosing array or
	// object by the leading "[". Parse errors propagate to the caller.
	private String validPageContent(String jsonContent) throws Exception
	{
		jsonContent = jsonContent.trim();
		
		JSON json = null;
		if(jsonContent.startsWith("["))
		{// array json
			json = JSON.parseArray(jsonContent);
		}
		else
		{
			json = JSON.parseObject(jsonContent);
		}
		
		if(json == null)
		{
			return null;
		}
		
		return json.toJSONString();
	}
	
	// Compares canonical paths, so ".." segments and links are resolved before the check. A
	// failure to canonicalise counts as outside.
	private static boolean isInside(File base, File file)
	{
		try
		{
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// Appending the separator stops "/pages" from matching "/pages2/x", while "/pages/x"
			// still matches.
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.equals(basePath) || filePath.startsWith(prefix);
		}
		catch(IOException ex)
		{
			return false;
		}
	}
	
	private String getInitImageSize(String pageName)
	{
		// Removes the 15-character "/init.imageSize": "demo.page/init.imageSize" becomes
		// "demo.page".
		pageName = pageName.substring(0, pageName.length() - 15);
		File thePath = new File(ServerConfig.getInstance().getPagesPath(), pageName);
		// The root is built as the pages path plus "." so that its canonical form is the directory
		// itself.
		if(false == isInside(new File(ServerConfig.getInstance().getPagesPath(), "."), thePath) || false == thePath.exists())
		{
			return WebUtil.alert("Page:" + pageName + " is not exist!");
		}
		
		File imageFile = new File(thePath, "init.jpg");
		if(false == imageFile.exists())
		{
			return WebUtil.alert("Page:" + pageName + "'s init.jpg file is not exist!");
		}
		
		try
		{
			// ImageIO.read returns null for formats it cannot decode; the following getWidth call
			// then throws, and the catch below turns that into an alert.
			BufferedImage image = ImageIO.read(imageFile);
			int width = image.getWidth();
			int height = image.getHeight();
			
			return WebUtil.successJson("\"width\":" + width + ",\"height\":" + height);
		}
		catch(Exception ex)
		{
			return WebUtil.alert(ex);
		}
	}
	
	// Returns the file's text with a leading BOM removed and lines joined by CRLF. A missing or
	// outside file yields a plain message rather than JSON, and a read error yields the exception
	// message.
	private String getJson(String pageName)
	{
		try
		{
			File initJsonFile = new File(ServerConfig.getInstance().getPagesPath(), pageName);
			if(false == isInside(new File(ServerConfig.getInstance().getPagesPath(), "."), initJsonFile) || false == initJsonFile.exists())
			{
				return "Json file:" + pageName+ " is not exist!";
			}
			
			StringBuffer strBuff = new StringBuffer();
			
			try
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader( 
						new FileInputStream(initJsonFile), "UTF-8"));
				
				String line = reader.readLine();
		        if(line != null && line.startsWith("\uFEFF"))
		        {// Remove the UTF-8 BOM
		            line = line.substring(1);
		        }
		        
				while(line != null)
				{
					strBuff.append(line);
					strBuff.append("\r\n");
					line = reader.readLine();
				}
				
				reader.close();
				
				return strBuff.toString();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				return ex.getMessage();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		return null;
	}
	
	// Lists regular files ending in ".json" directly inside a directory under the app path,
	// without recursion, as {"retCode":0,"result":[names]}. Any failure gives retCode -1 with a
	// message; the order follows listFiles.
	private String getAllJsons(String strPagePath)
	{
		try
		{
			File pagePath = new File(ServerConfig.getInstance().getAppPath(), strPagePath);
			
			if(false == isInside(new File(ServerConfig.getInstance().getAppPath(), "."), pagePath) || false == pagePath.exists() || false == pagePath.isDirectory())
			{
				JSONObject json = new JSONObject();
				json.put("retCode", -1);
				json.put("message", "path:" + strPagePath + " is not exist!");
				return json.toJSONString();
			}
			
			JSONArray array = new JSONArray();
			
			// listFiles returns null when the directory cannot be read; the loop below then
			// throws, and the catch reports it as retCode -1.
			File[] files = pagePath.listFiles();
			for(int i=0; i<files.length; i++)
			{
				String fileName = files[i].getName();
				
				if(false == files[i].isFile())
				{
					continue;
				}
				if(false == fileName.endsWith(".json"))
				{
					continue;
				}
				
				array.add(fileName);
			}
			
			
			JSONObject json = new JSONObject();
			json.put("retCode", 0);
			json.put("result", array);
			return json.toJSONString();
		}
		catch(Exception ex)
		{
			JSONObject json = new JSONObject();
			json.put("retCode", -1);
			json.put("message", "Exception:" + ex.getMessage());
			return json.toJSONString();
		}
	}
	
	// Like getAllJsons, but lists every regular file as {"file":name,"class":extension}.
	private String getAllFiles(String strPagePath)
	{
		try
		{
			File pagePath = new File(ServerConfig.getInstance().getAppPath(), strPagePath);
			
			if(false == isInside(new File(ServerConfig.getInstance().getAppPath(), "."), pagePath) || false == pagePath.exists() || false == pagePath.isDirectory())
			{
				JSONObject json = new JSONObject();
				json.put("retCode", -1);
				json.put("message", "path:" + strPagePath + " is not exist!");
				return json.toJSONString();
			}
			
			JSONArray array = new JSONArray();
			
			File[] files = pagePath.listFiles();
			for(int i=0; i<files.length; i++)
			{
				String fileName = files[i].getName();
				
				if(false == files[i].isFile())
				{
					continue;
				}
				
				JSONObject fileJson = new JSONObject();
				fileJson.put("file", fileName);
				int pos = fileName.lastIndexOf(".");
				// Requiring pos > 0 means ".gitignore" and "README" get no class, while "Logo.PNG"
				// gets "png".
				if(pos > 0)
				{
					fileJson.put("class", fileName.substring(pos + 1).toLowerCase());
				}
				
				array.add(fileJson);
			}
			
			
			JSONObject json = new JSONObject();
			json.put("retCode", 0);
			json.put("result", array);
			return json.toJSONString();
		}
		catch(Exception ex)
		{
			JSONObject json = new JSONObject();
			json.put("retCode", -1);
			json.put("message", "Exception:" + ex.getMessage());
			return json.toJSONString();
		}
	}
}
