/*
 * Runs with test mode off, so the login gate and each account's menu rights apply. A login fetches
 * a salt from the passsalt service, then sends the MD5 of password plus salt to the login service.
 * The visitor that did this keeps its session cookie. Accounts aaa and bbb come from the account
 * list server started by the base class.
 */
package com.zenberex.wuproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenberex.WebTestBase;

import org.junit.Before;
import org.junit.Test;

/** The login gate and the access rights outside test mode. */
public class LoginTest extends WebTestBase {
	/**
	 * The percent-encoded page path that the redirect Location must end with.
	 */
	private static final String LOGIN_PAGE = "/%E7%99%BB%E5%BD%95.page/";

	@Before
	public void realMode() {
		// This runs after the base class's @Before, so it switches test mode off for every test
		// here.
		setTest(false);
	}

	private Browser login(String account, String password) throws Exception {
		Browser visitor = new Browser();
		String salt = JSON.parseObject(visitor.get("/service?name=passsalt&account=" + account)).getString("saltValue");
		// The password sent is the 32-digit hex MD5 of the password followed by the salt.
		JSONObject answer = JSON.parseObject(visitor.get("/service?name=login&account=" + account + "&password="
				+ com.zenberex.utils.MD5Sum.getByteArrayMD5Sum((password + salt).getBytes("UTF-8"))));
		// The answer is used as the assertion message, so a failed login shows its retCode and
		// message.
		assertEquals(answer.toJSONString(), 0, answer.getIntValue("retCode"));
		return visitor;
	}

	@Test
	public void sendsVisitorsToTheLoginPage() throws Exception {
		browser.get("/首页.page/");
		assertEquals(302, browser.status);
		assertTrue(browser.location.endsWith(LOGIN_PAGE));
		assertTrue(browser.get("/登录.page/").contains("service?name=passsalt"));
		assertEquals(200, browser.status);
	}

	@Test
	public void checksThePassword() throws Exception {
		Browser admin = login("aaa", "123");
		assertTrue(admin.get("/首页.page/").contains("<title>首页</title>"));
		assertTrue(admin.get("/js/test.page.js").contains("works._isAdmin = true;"));

		Browser other = browser;
		// A password sent without salting is answered 1001, and the unknown account zzz is
		// answered 1005 by both services.
		assertEquals(1001, JSON.parseObject(other.get("/service?name=login&account=aaa&password=123")).getIntValue("retCode"));
		assertEquals(1005, JSON.parseObject(other.get("/service?name=login&account=zzz&password=1")).getIntValue("retCode"));
		assertEquals(1005, JSON.parseObject(other.get("/service?name=passsalt&account=zzz")).getIntValue("retCode"));
		// The failed attempts leave no logged-in session, so this visitor is still redirected.
		other.get("/首页.page/");
		assertEquals(302, other.status);
	}

	@Test
	public void showsOnlyThePagesOfTheAccount() throws Exception {
		Browser user = login("bbb", "zzz");
		String html = user.get("/首页.page/");
		assertTrue(html.contains("'/帮助.page'"));
		assertFalse(html.contains("运营概况"));
		assertFalse(html.contains("管理员提示"));
		// A page outside the account's rights answers a plain-text message instead of a redirect.
		assertEquals("没有访问页面 /概况.page 的权限！", user.get("/概况.page/"));
		assertEquals("没有访问页面 /后台管理.page 的权限！", user.get("/后台管理.page/"));
		// The "/帮助/../" prefix is resolved away before the rights check, as the message names
		// "/后台管理.page".
		assertEquals("没有访问页面 /后台管理.page 的权限！",
				Global.getInstance().getPageManager().getPage("/帮助/../后台管理.page", SessionManager.getSession("bbb")));
		assertTrue(user.get("/帮助.page/").contains("<title>帮助</title>"));
		// The non-admin bbb gets an alert (retCode -1) when saving the menu.
		assertEquals(-1, JSON.parseObject(user.post("/service?name=PageMenuSave", "[]")).getIntValue("retCode"));

		Browser admin = login("aaa", "123");
		assertTrue(admin.get("/首页.page/").contains("管理员提示"));
		assertTrue(admin.get("/后台管理.page/index.html").contains("<title>后台管理</title>"));
		assertTrue(admin.get("/概况.page/").contains("运营概况"));
	}
}
