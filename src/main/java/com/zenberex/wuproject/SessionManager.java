/*
 * Keeps each account's latest HttpSession in a static, synchronized Hashtable. Adding an account
 * again replaces its earlier session.
 */
package com.zenberex.wuproject;

import java.util.Hashtable;

import javax.servlet.http.HttpSession;

/**
 * The sessions of the logged in accounts, by account.
 */
public class SessionManager {
	private static Hashtable<String, HttpSession> m_sessionHash = new Hashtable<String, HttpSession>();

	public static HttpSession getSession(String account) {
		return m_sessionHash.get(account);
	}

	public static void addSession(String account, HttpSession session) {
		m_sessionHash.put(account, session);
	}
}
