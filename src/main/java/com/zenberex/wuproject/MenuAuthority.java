/*
 * Holds the set of menu ids a user may open, filled from a comma-separated string, and answers
 * access checks against that set; test mode grants every check without looking at it.
 */
package com.zenberex.wuproject;

import com.zenberex.wuproject.template.PageMenuBuilder;

import java.util.HashSet;

public class MenuAuthority {
	private HashSet<String> m_authorityHash=new HashSet<String>();
	private boolean m_isTest = false;
	
	public MenuAuthority(){
		
	}
	
	public MenuAuthority(boolean isTest){
		m_isTest=isTest;
	}
	
	public void setMenuAuthority(String authority){
		// Replaces rather than merges: earlier ids are cleared, and each piece is trimmed, so "a,
		// b" stores "a" and "b".
		m_authorityHash.clear();
		String []strs=authority.split(",");
		for(int i=0;i<strs.length;i++){
			String str = strs[i].trim();
			m_authorityHash.add(str);
		}
	}
	
	public boolean hasAuthority(String menuId){
		if(m_isTest)return true;
		return m_authorityHash.contains(menuId);
	}
	
	public boolean canAccessPage(String pageName){
		if(m_isTest)return true;
		String menuId= PageMenuBuilder.getInstance().getPageId(pageName);
		if(menuId != null)
			return hasAuthority(menuId);
		return false;
	}
}
