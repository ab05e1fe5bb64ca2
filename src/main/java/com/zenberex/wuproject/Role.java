/*
 * Pairs a role id with a MenuAuthority built from the given authority string when the role is
 * constructed.
 */
package com.zenberex.wuproject;

public class Role
{
	private String m_roleId = null;
	private MenuAuthority m_menuAuthority = null;
	
	public Role(String roleId, String menuAuth)
	{
		m_roleId = roleId;
		m_menuAuthority = new MenuAuthority();
		
		m_menuAuthority.setMenuAuthority(menuAuth);
	}
	
	public String getId()
	{
		return m_roleId;
	}
	
	public MenuAuthority getMenuAuthority()
	{
		return m_menuAuthority;
	}
}
