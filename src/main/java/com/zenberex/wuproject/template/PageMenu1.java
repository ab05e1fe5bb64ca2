/*
 * Builds a drop-down navigation bar with up to three levels from a JSON array of menu groups. The
 * constructor indexes every group through addMenu and copies the first group's "menuType" (default
 * 1) into PageMenuTemplate.menuType. Because that field is static, the last menu constructed sets
 * it for the whole class. Rendering goes from group to sub-menu to third level, checking every
 * item against MenuAuthority.hasAuthority. The group that contains the current page gets the
 * navFocused class.
 */
package com.zenberex.wuproject.template;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenberex.wuproject.MenuAuthority;

public class PageMenu1 extends BasePageMenu
{
	/**
	 * menuJsonArray must not be null, because its size is read right away.
	 */
	public PageMenu1(JSONArray menuJsonArray)
	{
		this.m_jsonArray = menuJsonArray;
		for(int i = 0; i < this.m_jsonArray.size(); i++)
		{
			JSONObject menuGroup = this.m_jsonArray.getJSONObject(i);
			String groupId = menuGroup.getString("id");
			// Each group's own id is passed down, so every node below records the top-level group
			// it belongs to.
			addMenu(menuGroup, groupId);
		}
		if(this.m_jsonArray.size() > 0)
		{
			JSONObject menuGroup = this.m_jsonArray.getJSONObject(0);
			Integer menuType = menuGroup.getInteger("menuType");
			if(menuType == null)
				menuType = 1;
			PageMenuTemplate.menuType = menuType;
		}
	}

	/**
	 * The current page's group id is found through the href index, and only the group whose id
	 * matches it is highlighted.
	 */
	public void buildPageMenuHtml(StringBuffer strBuff, MenuAuthority menuAuth, String pageName)
	{
		String pageGroupId = null;
		String pageId = this.m_menuItemHash.get(pageName);
		if(pageId != null)
		{
			JSONObject menu = this.m_menuHash.get(pageId);
			pageGroupId = menu.getString("groupId");
		}
		
		buildLine(strBuff, "<div id='ns' style='width:100%;height:auto;background: white;white-space: nowrap;'>");
		buildLine(strBuff, "\t<ul class='nav' style='display: block;'>");
		
		if((this.m_jsonArray != null) && (menuAuth != null))
		{
			for(int i = 0; i < this.m_jsonArray.size(); i++)
			{
				JSONObject menuGroup = this.m_jsonArray.getJSONObject(i);
				buildMenuGroup(strBuff, menuGroup, i, menuAuth, pageGroupId, pageId);
			}
		}
		buildLine(strBuff, "\t</ul>");
		buildLine(strBuff, "</div>");
	}
	
	protected void buildMenuGroup(StringBuffer strBuff, JSONObject menuGroup, int menuGroupIndex, 
			MenuAuthority menuAuth, String groupId, String pageId)
	{
		String menuId = menuGroup.getString("id");
		// A group without authority is skipped whole, its sub-menus included.
		if(!menuAuth.hasAuthority(menuId))
			return;
		buildLine(strBuff, "\t\t<li>");
		// The name is written twice: once in a plain navNormal div, and again in a navFocus div
		// that carries the click target or the arrow image.
		buildLine(strBuff, "\t\t\t<div class='navNormal'>");
		buildLine(strBuff, "\t\t\t\t"+menuGroup.getString("name"));
		buildLine(strBuff, "\t\t\t</div>");
		String focusedClass = "";
		if(menuId.equals(groupId))
			focusedClass = "navFocused";
		String strHref = menuGroup.getString("href");
		// A group with an href is a direct link, and its children are not rendered. Only href-less
		// groups with children get a drop-down; a group with neither gets just the plain div.
		if(strHref != null)
		{
			buildString(strBuff, "\t\t\t<div onclick=\"window.location.href = '");
			buildString(strBuff, strHref);
			buildLine(strBuff, "'\" class='navFocus " + focusedClass + "'>");
			buildLine(strBuff, "\t\t\t\t"+menuGroup.getString("name"));
			buildLine(strBuff, "\t\t\t</div>");
		}
		else
		{
			JSONArray subMenu = menuGroup.getJSONArray("children");
			if(subMenu != null)
			{
				buildLine(strBuff, "\t\t\t<div class='navFocus " + focusedClass + "'>");
				buildLine(strBuff, "\t\t\t\t"+menuGroup.getString("name"));
				buildLine(strBuff, "\t\t\t\t<img src='/images/navlink.png'>");
				buildLine(strBuff, "\t\t\t</div>");
				
				buildSubMenuGroup(strBuff, subMenu, menuAuth);
			}
		}
		buildLine(strBuff, "\t\t</li>");
	}

	protected void buildSubMenuGroup(StringBuffer strBuff, JSONArray subMenuGroup, MenuAuthority menuAuth)
	{
		buildLine(strBuff, "\t\t\t<ul class='navspan' style='z-index: 200000;'>");
		for(int i = 0; i < subMenuGroup.size(); i++)
		{
			JSONObject subMenuObject = subMenuGroup.getJSONObject(i);
			String menuId = subMenuObject.getString("id");
			// Authority is checked per item, so a permitted group can show a sub-menu with some
			// items hidden, or an empty list if none are permitted.
			if(!menuAuth.hasAuthority(menuId))
				continue;
			String strHref = subMenuObject.getString("href");
			if(strHref != null)
			{
				buildLine(strBuff, "\t\t\t\t<li onclick=\"window.location.href = '" + strHref + "'\"><a>" + subMenuObject.getString("name") + "</a></li>");
			}
			else
			{
				// An item with an href is a link and one with children gets a nested list; an item
				// with neither is left out.
				JSONArray sub2Menu = subMenuObject.getJSONArray("children");
				if(sub2Menu != null)
				{
					buildLine(strBuff, "\t\t\t\t<li>");
					buildLine(strBuff, "\t\t\t\t\t<a>" + subMenuObject.getString("name") + "</a>");
					buildSub2MenuGroup(strBuff, sub2Menu, menuAuth);
					buildLine(strBuff, "\t\t\t\t</li>");
				}
			}
		}
		buildLine(strBuff, "\t\t\t</ul>");
	}
	
	protected void buildSub2MenuGroup(StringBuffer strBuff, JSONArray subMenuGroup, MenuAuthority menuAuth)
	{
		buildLine(strBuff, "\t\t\t\t\t<ul>");
		for(int i = 0; i < subMenuGroup.size(); i++)
		{
			JSONObject sub2MenuObject = subMenuGroup.getJSONObject(i);
			String href = sub2MenuObject.getString("href");
			// A third-level item without an href is still rendered, with an empty link target;
			// children at this level are not looked at, so no fourth level is drawn.
			if(href == null)
				href = "";
			String menuId = sub2MenuObject.getString("id");
			if(menuAuth.hasAuthority(menuId))
				buildLine(strBuff, "\t\t\t\t\t\t<li onclick=\"window.location.href = '" + href + "'\"><a>" + sub2MenuObject.getString("name") + "</a></li>");
		}
		buildLine(strBuff, "\t\t\t\t\t</ul>");
	}
}
