/*
 * Checks credentials by calling an HTTP endpoint built from the "passwordCheckUrl" setting. The
 * setting is split on "$$" into pieces: "account" and "password" pieces are replaced by the
 * URL-encoded arguments, and other pieces are copied as they are. A relative URL gets the local
 * server head prefixed. The reply counts only if it is a JSON object, and null means there is no
 * usable answer.
 */
package com.zenberex.wuproject;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenberex.utils.Split;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class PasswordChecker
{
	private static PasswordChecker m_instance = null;
	/**
	 * Created on first call; the URL template is read from the configuration then and kept.
	 */
	public static PasswordChecker getInstance()
	{
		if(null == m_instance)
		{
			m_instance = new PasswordChecker();
		}
		
		return m_instance;
	}
	
	private List<String> m_passwordCheckList = null;
	
	private PasswordChecker()
	{
		JSONObject configJson = ServerConfig.getInstance().getConfigureJson();
		
		String passwordCheckUrl = configJson.getString("passwordCheckUrl");
		m_passwordCheckList = Split.split(passwordCheckUrl, "$$");
	}
	
	// URL-encodes a value before it is placed into the check URL
	private static String encodeParam(String value)
	{
		// A null value stays null, and concatenation then inserts the text "null" into the URL.
		if(value == null)
		{
			return null;
		}
		
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch(UnsupportedEncodingException ex)
		{
			// Java always supports UTF-8, so this fallback does not occur in practice.
			return value;
		}
	}
	
	public JSONObject check(String account, String password)
	{
		String strUrl = "";
		// If the pieces are "/check?u=", "account", "&p=" and "password", then bob and p@ss give
		// "/check?u=bob&p=p%40ss".
		for(int i=0; i<m_passwordCheckList.size(); i++)
		{
			String item = m_passwordCheckList.get(i);
			if("account".equals(item))
			{
				strUrl = strUrl + encodeParam(account);
			}
			else if("password".equals(item))
			{
				strUrl = strUrl + encodeParam(password);
			}
			else
			{
				strUrl = strUrl + item;
			}
		}
		
		// An empty template returns null without any request.
		if (strUrl.length() == 0)
		{
			return null;
		}
		
		try
		{
			// "check?x" becomes the local head plus "/check?x", and "/check?x" gets only the head.
			if(false == strUrl.startsWith("http://") && false == strUrl.startsWith("https://"))
			{
				if(strUrl.startsWith("/"))
				{
					strUrl = ServerConfig.getLocalHttpHead() + strUrl;
				}
				else
				{
					strUrl = ServerConfig.getLocalHttpHead() + "/" + strUrl;
				}
			}

			URL url = new URL(strUrl);
			
			BufferedReader reader = new BufferedReader(new InputStreamReader( 
					url.openStream(), "UTF-8"));

			StringBuffer strBuff = new StringBuffer();
			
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
			
			String jsonContent = strBuff.toString().trim();
			// An array reply is rejected. Other non-object text is logged, cut to its first 50
			// characters, and also gives null.
			if(jsonContent.startsWith("["))
			{
				return null;
			}
			else if(jsonContent.startsWith("{"))
			{				
				return JSON.parseObject(jsonContent);
			}
			else
			{
				if(jsonContent.length() > 50)
				{
					System.err.println("error check data:" + jsonContent.substring(0, 50));
				}
				else
				{
					System.err.println("error check data:" + jsonContent);
				}
				
				return null;
			}
		}
		catch(Exception ex)
		{
			// Network and parse errors are logged and give null, the same as a rejected reply.
			ex.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Manual entry point: it initialises the configuration from a fixed local directory, runs one
	 * check, and discards the result.
	 */
	public static void main(String[] args)
	{
		ServerConfig.initInstance("", "D:\\mywork\\jszt\\workspace\\wuproject\\WebContent");
		
		PasswordChecker checker = PasswordChecker.getInstance();
		checker.check("aaa", "123");
	}
}
