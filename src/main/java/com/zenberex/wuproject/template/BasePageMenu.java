/*
 * Indexes a JSON menu tree for lookup and renders it as a navigation HTML list. addMenu walks each
 * node and its "children" recursively, storing nodes by id and ids by href, and stamps the
 * top-level group's id on every node. The rendering methods use these maps to find which group
 * holds the current page. buildPageMenuHtml writes the outer wrapper and hands each top-level
 * group to buildMenuGroup, which subclasses override. A small cache of quick-link JSON strings,
 * keyed by the raw id list, is kept alongside.
 */
package com.zenberex.wuproject.template;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenberex.wuproject.MenuAuthority;

import java.util.Hashtable;

public class BasePageMenu 
{
	/**
	 * Only nodes with an href get an entry here; if two nodes share an href, the later one in
	 * traversal order wins.
	 */
	protected Hashtable<String, String> m_menuItemHash = new Hashtable<String, String>();//href -> id
	protected Hashtable<String, JSONObject> m_menuHash = new Hashtable<String, JSONObject>();//id -> json object
	protected JSONArray m_jsonArray = null;
	public BasePageMenu()
	{
	}
	
	public String getPageId(String pageName)
	{
		return m_menuItemHash.get(pageName);
	}
	
	/**
	 * pageId must be a registered id; an unknown one leaves menu null, and getString then throws
	 * NullPointerException.
	 */
	public String getPageHref(String pageId)
	{
		JSONObject menu = m_menuHash.get(pageId);
		return menu.getString("href");
	}
	
	public String getPageName(String pageId)
	{
		JSONObject menu = m_menuHash.get(pageId);
		return menu.getString("name");
	}
	
	/**
	 * Depth-first walk that passes the same groupId down, so every descendant records its
	 * top-level group. The put changes the node itself, so the caller's JSON tree gains the
	 * "groupId" keys. A null groupId leaves nodes without that key.
	 */
	protected void addMenu(JSONObject menu, String groupId)
	{
		if(groupId != null)
			menu.put("groupId", groupId);
		String id = menu.getString("id");
		m_menuHash.put(id, menu);
		String href = menu.getString("href");
		if(href != null)
		{
			m_menuItemHash.put(href, id);
		}
		JSONArray subMenuArray = menu.getJSONArray("children");
		if(subMenuArray != null)
		{
			for(int i = 0; i < subMenuArray.size(); i++)
			{
				JSONObject subMenu = subMenuArray.getJSONObject(i);
				addMenu(subMenu, groupId);
			}
		}
	}
	
	public String getPageMenuHtml(MenuAuthority menuAuth, String pageName)
	{
        StringBuffer strBuff = new StringBuffer();
        buildPageMenuHtml(strBuff, menuAuth, pageName);
		return strBuff.toString();
	}

	public void buildPageMenuHtml(StringBuffer strBuff, MenuAuthority menuAuth, String pageName)
	{
		String pageGroupId = null;
		// pageName is matched against the href keys, so a page with no menu entry leaves both
		// pageId and pageGroupId null, and no group is marked as current.
		String pageId = m_menuItemHash.get(pageName);
		if(pageId != null)
		{
			JSONObject menu = m_menuHash.get(pageId);
			pageGroupId = menu.getString("groupId");
		}
		
		buildLine(strBuff, "<div id='ns' style='width:100%;height:auto;background: white;white-space: nowrap;'>");
		buildLine(strBuff, "\t<ul class='nav' style='display: block;'>");
		
		// With no menu data or no authority object, only the empty wrapper is written.
		if((m_jsonArray != null) && (menuAuth != null))
		{
			for(int i = 0; i < m_jsonArray.size(); i++)
			{
				JSONObject menuGroup = m_jsonArray.getJSONObject(i);
				buildMenuGroup(strBuff, menuGroup, i, menuAuth, pageGroupId, pageId);
			}
		}
		buildLine(strBuff, "\t</ul>");
		buildLine(strBuff, "</div>");
	}
	
	protected void buildMenuGroup(StringBuffer strBuff, JSONObject menuGroup, int menuGroupIndex, 
			MenuAuthority menuAuth, String groupId, String pageId)
	{
		
	}
	
	protected void buildSubMenuGroup(StringBuffer strBuff, JSONArray subMenuGroup, MenuAuthority menuAuth)
	{
		
	}
	
	protected void buildSub2MenuGroup(StringBuffer strBuff, JSONArray subMenuGroup, MenuAuthority menuAuth)
	{
		
	}
	
	/**
	 * Every line ends with CRLF.
	 */
	protected void buildLine(StringBuffer strBuff, String line)
	{
		strBuff.append(line);
		strBuff.append("\r\n");
	}
	
	protected void buildString(StringBuffer strBuff, String str)
	{
		strBuff.append(str);
	}
	
	/**
	 * Cache keyed by the exact ids string, so "1,2", "2,1" and " 1,2" are separate entries.
	 */
	protected Hashtable<String, String> m_quickLinkHash = new Hashtable<String, String>();
	public String getQuickLink(String ids)
	{
		if(ids == null)
			return "[]";
		if(this.m_quickLinkHash.containsKey(ids))
			return this.m_quickLinkHash.get(ids);
		// A miss with eleven entries clears the whole cache before adding, so at most eleven
		// entries are ever held.
		if(this.m_quickLinkHash.size() > 10)
		{
			this.m_quickLinkHash.clear();
		}
		String link = buildQuickLink(ids);
		this.m_quickLinkHash.put(ids, link);
		return link;
	}
	
	/**
	 * Splits on commas and trims each id. Unknown ids and nodes that have children are skipped, so
	 * only leaf pages appear. For example, "a, b", where a is a leaf and b a group, yields an
	 * array with one object holding a's href and name.
	 */
	protected String buildQuickLink(String ids)
	{
		if(ids == null)
			return "[]";
		ids = ids.trim();
		if(ids.length() == 0)
			return "[]";
		String[] idArray = ids.split(",");
		JSONArray jsonArray = new JSONArray();
		for(int i = 0; i < idArray.length; i++)
		{
			JSONObject menu = this.m_menuHash.get(idArray[i].trim());
			if((menu != null) && (menu.getJSONArray("children") == null))
			{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("href", menu.getString("href"));
				jsonObject.put("name", menu.getString("name"));
				jsonArray.add(jsonObject);
			}
		}
		return jsonArray.toJSONString();
	}
}
