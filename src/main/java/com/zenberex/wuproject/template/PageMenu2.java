/*
 * Renders a JSON menu definition as a horizontal navigation bar in HTML. The constructor registers
 * every top-level group with addMenu, and buildPageMenuHtml later looks the current page up in the
 * maps that this registration fills. Each group the user is authorized for becomes one list item.
 * A group with an href is a direct link, while a group with children gets a popup of columns whose
 * entries are filtered by authority again. The group holding the current page gets the nav2Focused
 * class, and the matching leaf gets the selected class.
 */
package com.zenberex.wuproject.template;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenberex.wuproject.MenuAuthority;

public class PageMenu2 extends BasePageMenu {
	public PageMenu2(JSONArray menuJsonArray) {
		m_jsonArray = menuJsonArray;
		// Each top-level group is registered with its own id as the group id argument.
		// buildPageMenuHtml depends on this registration to find the current page.
		for(int i = 0; i<m_jsonArray.size(); i++){
			JSONObject menuGroup = m_jsonArray.getJSONObject(i);
			String groupId = menuGroup.getString("id");
			addMenu(menuGroup, groupId);
		}
	}
	public String getPageMenuHtml(MenuAuthority menuAuth, String pageName){
		StringBuffer strBuff = new StringBuffer();
		buildPageMenuHtml(strBuff, menuAuth, pageName);
		return strBuff.toString();
	}
	/**
	 * The page name is mapped to a menu id, and that id to the id of its owning group. If the page
	 * is not registered, both stay null, so no group is focused and no leaf is selected. With a
	 * null menuAuth or no menu array, only the empty container is emitted.
	 */
	public void buildPageMenuHtml(StringBuffer strBuff, MenuAuthority menuAuth, String pageName){
		String pageGroupId = null;
		String pageId = m_menuItemHash.get(pageName);
		if(pageId != null){
			JSONObject menu = m_menuHash.get(pageId);
			pageGroupId = menu.getString("groupId");
		}
		buildLine(strBuff, "<div id='ns' style='width:100%;height:auto;background: white;white-space: nowrap;'>");
		buildLine(strBuff, "\t<ul class='nav2' style='display: block;'>");
		if(m_jsonArray != null && menuAuth != null) {
			for (int i = 0; i < m_jsonArray.size(); i++) {
				JSONObject menuGroup = m_jsonArray.getJSONObject(i);
				buildMenuGroup(strBuff, menuGroup, i, menuAuth, pageGroupId, pageId);
			}
		}
		buildLine(strBuff, "\t</ul>");
		buildLine(strBuff, "</div>");
	}
	/**
	 * An unauthorized group produces no output at all. A group with an href renders a clickable
	 * block and ignores its children. Otherwise a popup is built only when children exist, so a
	 * group with neither shows just its name block.
	 */
	protected void buildMenuGroup(StringBuffer strBuff, JSONObject menuGroup, int menuGroupIndex, MenuAuthority menuAuth
	, String groupId, String pageId) {
		String menuId = menuGroup.getString("id");
		if(!menuAuth.hasAuthority(menuId)) {
			return;
		}	
		buildLine(strBuff, "\t\t<li>");
		buildLine(strBuff, "\t\t\t<div class='nav2Normal'>");
		buildLine(strBuff, "\t\t\t\t"+menuGroup.getString("name"));
		buildLine(strBuff, "\t\t\t</div>");
		String focusedClass = "";
		if(menuId.equals(groupId)){
			focusedClass = "nav2Focused";
		}
		String strHref = menuGroup.getString("href");
		if(strHref != null) {
			buildString(strBuff, "\t\t\t<div onclick=\"window.location.href = '");
			buildString(strBuff, strHref);
			buildLine(strBuff, "'\" class='nav2Focus " + focusedClass + "'>");
			buildLine(strBuff, "\t\t\t\t"+menuGroup.getString("name"));
			buildLine(strBuff, "\t\t\t</div>");
		} else {
			JSONArray subMenu = menuGroup.getJSONArray("children");
			if (subMenu != null) {
				buildLine(strBuff, "\t\t\t<div class='nav2Focus " + focusedClass + "'>");
				buildLine(strBuff, "\t\t\t\t"+menuGroup.getString("name"));
				buildLine(strBuff, "\t\t\t\t<img src='/images/navlink.png'>");
				buildLine(strBuff, "\t\t\t</div>");
				buildSubMenuGroup(strBuff, subMenu, menuAuth, pageId);
			}
		}
		buildLine(strBuff, "\t\t</li>");
	}
	protected void buildSubMenuGroup(StringBuffer strBuff, JSONArray subMenuGroup, MenuAuthority menuAuth, String pageId) {
		buildLine(strBuff, "\t\t\t<ul class='nav2Pop' style='z-index: 200000;'>");
		
		// The width splits 100% evenly over all children, counted before the authority filter.
		// Four children give 25.0% each, even if one of them is hidden.
		double subWidth = 100.0/subMenuGroup.size();
		for(int i = 0; i<subMenuGroup.size(); i++){
			JSONObject subMenuObject = subMenuGroup.getJSONObject(i);
			String menuId = subMenuObject.getString("id");
			if(!menuAuth.hasAuthority(menuId)) {
				continue;
			}	
			String strHref = subMenuObject.getString("href");
			// A child with an href becomes a single clickable entry. Any other child becomes a
			// column listing its own authorized children, with the one whose id equals pageId
			// marked selected.
			if(strHref != null) {
				buildLine(strBuff, "\t\t\t\t<li onclick=\"window.location.href = '"+strHref+"'\"><a>"+subMenuObject.getString("name")+"</a></li>");
			} else {
				buildLine(strBuff, "\t\t\t<ul class=\"nav2Column\" style=\"width:"+subWidth+"%;\">");
				buildLine(strBuff, "\t\t\t\t<li><span>"+subMenuObject.getString("name")+"</span>");
					buildLine(strBuff, "\t\t\t\t<ul>");
					JSONArray sub2Menu = subMenuObject.getJSONArray("children");
					if(sub2Menu != null){
						for(int j = 0; j<sub2Menu.size(); j++){
							JSONObject sub2MenuObject = sub2Menu.getJSONObject(j);
							String theId = sub2MenuObject.getString("id");
							if(!menuAuth.hasAuthority(theId)) {
								continue;
							}
							buildLine(strBuff, "\t\t\t\t\t<li><a ");
							if(theId.equals(pageId)){
								buildLine(strBuff, " class='selected' ");
							}
							buildLine(strBuff, "href=\""+sub2MenuObject.getString("href")+"\">"+sub2MenuObject.getString("name")+"</a></li>");
						}
					}
					buildLine(strBuff, "\t\t\t\t</ul>");
					buildLine(strBuff, "\t\t\t\t</li>");
					buildLine(strBuff, "\t\t\t</ul>");
			}
		}
		buildLine(strBuff, "\t\t\t</ul>");
	}
}
