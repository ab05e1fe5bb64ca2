/*
 * Renders a three-level JSON menu whose top array holds root groups, of which only the root
 * containing the current page is shown. The constructor walks each root's children and registers
 * them recursively with addMenu, stamping every entry with its second-level group id and the
 * root's index. buildPageMenuHtml resolves the page to that root index and writes one
 * authorization flag per root onto the container. It then renders that root's groups, their popups
 * and a third level of links. Entries flagged undo are drawn in light gray.
 */
package com.zenberex.wuproject.template;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenberex.wuproject.MenuAuthority;

public class PageMenu3 extends BasePageMenu {
	public PageMenu3(JSONArray menuJsonArray) {
		m_jsonArray = menuJsonArray;
		for(int k = 0; k<m_jsonArray.size(); k++){
			// The root's position in m_jsonArray is stored rather than its id, because
			// buildPageMenuHtml uses it to index back into the array.
			final int rootGroupId = k;
			JSONObject rootMenuGroup = m_jsonArray.getJSONObject(k);
			JSONArray jsonArray = rootMenuGroup.getJSONArray("children");
			for(int i = 0; jsonArray != null && i<jsonArray.size(); i++){
				JSONObject menuGroup = jsonArray.getJSONObject(i);
				String groupId = menuGroup.getString("id");
				addMenu(menuGroup, groupId, rootGroupId);
			}
		}
	}
	/**
	 * Writes groupId and rootGroupId into the JSON object itself, then maps the id to the object
	 * and, when present, the href to the id. The recursion passes the same groupId and rootGroupId
	 * down, so every descendant records its second-level group. For example, a leaf two levels
	 * under group "g1" in root 0 gets groupId "g1" and rootGroupId 0.
	 */
	protected void addMenu(final JSONObject menu, final String groupId,  final int rootGroupId) {
		if(groupId != null){
			menu.put("groupId", groupId);
		}
		menu.put("rootGroupId", rootGroupId);
		final String id = menu.getString("id");
		m_menuHash.put(id, menu);
		
		String href = menu.getString("href");
		if(href != null){
			m_menuItemHash.put(href, id);
		}
		final JSONArray subMenuArray = menu.getJSONArray("children");
		if(subMenuArray != null) {
			for (int i = 0; i < subMenuArray.size(); i++) {
				JSONObject subMenu = subMenuArray.getJSONObject(i);
				addMenu(subMenu, groupId, rootGroupId);
			}
		}
	}

	@Override
	public void buildPageMenuHtml(StringBuffer strBuff, MenuAuthority menuAuth, String pageName) {
		String pageGroupId = null;
		String pageId = m_menuItemHash.get(pageName);
		// Stays -1 when the page name has no registered entry, which skips the whole menu list
		// below and leaves an empty container.
		int rootGroupId = -1;
		if(pageId != null){
			JSONObject menu = m_menuHash.get(pageId);
			pageGroupId = menu.getString("groupId");
			rootGroupId = menu.getIntValue("rootGroupId");
		}
		
		// Holds one flag per root in array order, joined by commas. With three roots of which only
		// the second is unauthorized, the attribute reads "1,0,1".
		String unAuth = "";
		for(int k = 0; k<m_jsonArray.size(); k++){
			JSONObject rootMenuGroup = m_jsonArray.getJSONObject(k);
			String rootMenuId = rootMenuGroup.getString("id");
			if(unAuth.length() > 0){
				unAuth += ",";
			}
			if(menuAuth.hasAuthority(rootMenuId)){
				unAuth += "1";
			}else{
				unAuth += "0";
			}
		}
		buildLine(strBuff, "<div id='ns' unAuth='" + unAuth + "' rootGroupId='"+rootGroupId+"' style='width:100%;height:auto;background: white;white-space: nowrap;'>");
		if(rootGroupId >= 0){
			JSONObject rootMenuGroup = m_jsonArray.getJSONObject(rootGroupId);
			JSONArray jsonArray = rootMenuGroup.getJSONArray("children");
			buildLine(strBuff, "\t<ul class='nav nav_"+rootGroupId+"' style='display: block;'>");
			if(jsonArray != null && menuAuth != null) {
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject menuGroup = jsonArray.getJSONObject(i);
					buildMenuGroup(strBuff, menuGroup, i, menuAuth, pageGroupId, pageId);
				}
			}
			buildLine(strBuff, "\t</ul>");
		}
		buildLine(strBuff, "</div>");
	}

	/**
	 * Uses the same layout as the two-level menu but with nav classes. A group with an href
	 * ignores its children, and a group with neither href nor children shows only its name block.
	 */
	@Override
	protected void buildMenuGroup(StringBuffer strBuff, JSONObject menuGroup, int menuGroupIndex, MenuAuthority menuAuth
	, String groupId, String pageId) {
		String menuId = menuGroup.getString("id");
		if (!menuAuth.hasAuthority(menuId)) {
			return;
		}
		buildLine(strBuff, "\t\t<li>");
		buildLine(strBuff, "\t\t\t<div class='navNormal'>");
		buildLine(strBuff, "\t\t\t\t" + menuGroup.getString("name"));
		buildLine(strBuff, "\t\t\t</div>");
		String focusedClass = "";
		if (menuId.equals(groupId)) {
			focusedClass = "navFocused";
		}
		String strHref = menuGroup.getString("href");
		if(strHref != null) {
			buildString(strBuff, "\t\t\t<div onclick=\"window.location.href = '");
			buildString(strBuff, strHref);
			buildLine(strBuff, "'\" class='navFocus " + focusedClass + "'>");
			buildLine(strBuff, "\t\t\t\t"+menuGroup.getString("name"));
			buildLine(strBuff, "\t\t\t</div>");
		} else {
			JSONArray subMenu = menuGroup.getJSONArray("children");
			if (subMenu != null) {
				buildLine(strBuff, "\t\t\t<div class='navFocus " + focusedClass + "'>");
				buildLine(strBuff, "\t\t\t\t"+menuGroup.getString("name"));
				buildLine(strBuff, "\t\t\t\t<img src='/images/navlink.png'>");
				buildLine(strBuff, "\t\t\t</div>");
				buildSubMenuGroup(strBuff, subMenu, menuAuth);
			}
		}
		buildLine(strBuff, "\t\t</li>");
	}
	/**
	 * This variant receives no page id, so nothing below the group level is marked selected. A
	 * child with neither href nor children produces nothing.
	 */
	@Override
	protected void buildSubMenuGroup(StringBuffer strBuff, JSONArray subMenuGroup, MenuAuthority menuAuth) {
		buildLine(strBuff, "\t\t\t<ul class='navspan' style='z-index: 200000;'>");
		for(int i = 0; i<subMenuGroup.size(); i++){
			JSONObject subMenuObject = subMenuGroup.getJSONObject(i);
			String menuId = subMenuObject.getString("id");
			if(!menuAuth.hasAuthority(menuId)) {
				continue;
			}
			String strHref = subMenuObject.getString("href");
			if(strHref != null) {
				buildString(strBuff, "\t\t\t\t<li onclick=\"window.location.href = '"+strHref+"'\"><a ");
				boolean isUndo = subMenuObject.getBooleanValue("undo");
				if(isUndo){
					buildString(strBuff, " style=\"color:lightgray;\" ");
				}
				buildLine(strBuff, " >"+subMenuObject.getString("name")+"</a></li>");
			} else {
				JSONArray sub2Menu = subMenuObject.getJSONArray("children");
				if(sub2Menu != null){
					buildLine(strBuff, "\t\t\t\t<li>");
					buildLine(strBuff, "\t\t\t\t\t<a>"+subMenuObject.getString("name")+"</a>");
					buildSub2MenuGroup(strBuff, sub2Menu, menuAuth);
					buildLine(strBuff, "\t\t\t\t</li>");
				}
			}
		}
		buildLine(strBuff, "\t\t\t</ul>");
	}
	@Override
	protected void buildSub2MenuGroup(StringBuffer strBuff, JSONArray subMenuGroup, MenuAuthority menuAuth){
		buildLine(strBuff, "\t\t\t\t\t<ul>");
		for(int i = 0; i<subMenuGroup.size(); i++){
			JSONObject sub2MenuObject = subMenuGroup.getJSONObject(i);
			String href = sub2MenuObject.getString("href");
			// A missing href is replaced by an empty string; otherwise string concatenation would
			// put the text null into the handler.
			if(href == null){
				href = "";
			}
			String menuId = sub2MenuObject.getString("id");
			if(menuAuth.hasAuthority(menuId)) {
				buildString(strBuff, "\t\t\t\t\t\t<li onclick=\"window.location.href = '"+href+"'\"><a ");
				boolean isUndo = sub2MenuObject.getBooleanValue("undo");
				if(isUndo){
					buildString(strBuff, " style=\"color:lightgray;\" ");
				}
				buildLine(strBuff, " >"+sub2MenuObject.getString("name")+"</a></li>");
			}
		}
		buildLine(strBuff, "\t\t\t\t\t</ul>");
	}
}
