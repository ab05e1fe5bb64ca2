/*
 * Loads one page definition from a JSON file into a JSONObject and renders it by passing itself, a
 * buffer and the page to BlockWorkFactory.buildTemplate. When the file is missing, the constructor
 * returns with m_page left null. Callers must then check getPage() before using getObject,
 * getArray or buildPage, which all read m_page.
 */
package com.zenberex.wuproject;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import javax.servlet.http.HttpSession;

public class PageWork
{
	private File m_jsonFile = null;
	private String m_pagePath = null;
	
	private JSONObject m_page = null;
	
	private String m_pageName = null;
	
	public PageWork(String pageName, File jsonFile) throws Exception
	{
		m_pageName = pageName;
		
		m_jsonFile = jsonFile;
		// The containing directory as a string; it is null if jsonFile has no parent.
		m_pagePath = jsonFile.getParent();
		
		// A missing file or a directory is not an error; the object is left without a page.
		if(false == m_jsonFile.exists() || false == m_jsonFile.isFile())
		{
			return;
		}

		BufferedReader reader = new BufferedReader(new InputStreamReader( 
				new FileInputStream(m_jsonFile), "UTF-8"));
		
		StringBuffer strBuff = new StringBuffer();
		
		try
		{
	        String line = reader.readLine();
	        if(line != null && line.startsWith("\uFEFF"))
	        {// Remove the UTF-8 BOM
	            line = line.substring(1);
	        }
		
			while(line != null)
			{
				// Lines are joined with no separator before parsing.
				strBuff.append(line);
				line = reader.readLine();
			}
		}
		finally
		{
			reader.close();
		}
		
		// An empty file makes parseObject return null, which becomes "parse page error!";
		// malformed JSON throws from fastjson instead.
		m_page = JSON.parseObject(strBuff.toString());
		if(m_page == null)
		{
			throw new RuntimeException("parse page error!");
		}
	}
	
	public JSONObject getPage()
	{
		return m_page;
	}
	
	public String getPageName()
	{
		return m_pageName;
	}
	
	public File getJsonFile()
	{
		return m_jsonFile;
	}
	
	public String getPagePath()
	{
		return m_pagePath;
	}
	
	public String buildPage(HttpSession session)
	{
		StringBuffer strBuff = new StringBuffer();
		
		BlockWorkFactory.buildTemplate(this, strBuff, m_page, session);
		
		return strBuff.toString();
	}
	
	/**
	 * Returns null when the key is absent or its value is not an object, for example a string or
	 * an array.
	 */
	public JSONObject getObject(String name)
	{
		Object obj = m_page.get(name);
		if(obj instanceof JSONObject)
		{
			return (JSONObject)obj;
		}
		
		return null;
	}
	
	public JSONArray getArray(String name)
	{
		Object obj = m_page.get(name);
		if(obj instanceof JSONArray)
		{
			return (JSONArray)obj;
		}
		
		return null;
	}
}
