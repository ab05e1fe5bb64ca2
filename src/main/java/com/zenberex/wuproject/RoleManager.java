/*
 * Decides page access from an account's menu permissions, which are fetched from the
 * "queryAccountList" HTTP service. getMenuAuthority builds the query URL, loadData fetches and
 * parses the JSON reply, and the single result's "powerValue" fills a new MenuAuthority on every
 * call, with nothing cached. The singleton is created on first use; getRole only reads m_roleHash,
 * and this class never adds to it.
 */
package com.zenberex.wuproject;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;

public class RoleManager
{
	private Hashtable<String, Role> m_roleHash = new Hashtable<String, Role>();
	private static RoleManager m_instance = null;
	
	public static RoleManager getInstance()
	{
		if(null == m_instance)
		{
			m_instance = new RoleManager();
		}
		
		return m_instance;
	}
	
	private JSONObject m_configJson = null;
	
	private RoleManager()
	{
		m_configJson = ServerConfig.getInstance().getConfigureJson();
	}
	
	/**
	 * Denies access when there is no authority or when any exception occurs.
	 */
	public boolean checkPageAccess(String account, String pageName)
	{
		try
		{
			MenuAuthority auth = getMenuAuthority(account);
			if(auth == null)
			{
				return false; // 该帐号没有任何授权
			}
			
			return auth.canAccessPage(pageName);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return false;
	}
	
	public MenuAuthority getMenuAuthority(String account)
	{
		try
		{
			// URL-encodes the account, so "a b" is sent as "a+b"; a null account is sent as the
			// text "null".
			String encodedAccount = account == null ? null : URLEncoder.encode(account, "UTF-8");
			String strUrl = m_configJson.getString("queryAccountList") + "?account=" + encodedAccount;
			JSONObject accountObj = loadData(strUrl);
			if(accountObj == null)
			{
				return null;
			}
			
			JSONArray accountArray = accountObj.getJSONArray("result");
			// Exactly one match is required; zero matches or duplicate accounts both yield no
			// authority.
			if(accountArray == null || accountArray.size() != 1)
			{
				return null;
			}
			
			JSONObject accountData = accountArray.getJSONObject(0);
			String powerValue = accountData.getString("powerValue");
			
			if(powerValue == null)
			{
				return null;
			}
			
			// A blank powerValue is treated as having no authority at all.
			powerValue = powerValue.trim();
			if(powerValue.length() <= 0)
			{
				return null;
			}
			
			MenuAuthority auth = new MenuAuthority();
			auth.setMenuAuthority(powerValue);
			
			return auth;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return null;
	}
	
	public Role getRole(String roleName)
	{
		return m_roleHash.get(roleName);
	}
	
	private JSONObject loadData(String strUrl)
	{
		try
		{
			// A relative path is prefixed with the local server head, adding a "/" when it is
			// missing.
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

			// A reply that does not parse as an object is logged by the catch below and returns
			// null.
			return JSON.parseObject(jsonContent);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return null;
	}
}
