/*
 * Drives the JSON services behind /service?name=… and the /fileUpload endpoint through the browser
 * helper from WebTestBase, checking retCode and message fields or the HTML that a page renders.
 * The tests share the served pages folder. buildsTheThreeMenuTypes rewrites the stored menu and
 * puts the original back in a finally block. savesJsonAndOtherFiles and uploadsFiles write files
 * and read them back through read and file.
 */
package com.zenberex.wuproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenberex.WebTestBase;

import org.junit.Test;

/** The services in test mode, through ServiceServlet. */
public class ServiceJobsTest extends WebTestBase {
	@Test
	public void buildsTheThreeMenuTypes() throws Exception {
		String menu = browser.get("/service?name=PageMenu");
		try {
			// The replace matches only the exact text "menuType": 1 with one space, so it depends
			// on PageMenu's output spacing. With type 2 the page renders nav2 lists.
			browser.post("/service?name=PageMenuSave", menu.replace("\"menuType\": 1", "\"menuType\": 2"));
			String html = browser.get("/帮助.page/");
			assertTrue(html.contains("<ul class='nav2' style='display: block;'>"));
			assertTrue(html.contains("<div class='nav2Focus '>"));

			// Nests the whole original menu as children of one type-3 entry with id 00, followed
			// by a bare entry 09. The page then shows the ns div and nav_0 lists.
			browser.post("/service?name=PageMenuSave", "[{\"id\": \"00\", \"menuType\": 3, \"children\": " + menu + "}, {\"id\": \"09\"}]");
			html = browser.get("/帮助.page/");
			assertTrue(html.contains("<div id='ns' unAuth='1,1' rootGroupId='0'"));
			assertTrue(html.contains("<ul class='nav nav_0' style='display: block;'>"));
		} finally {
			// Restores the saved menu even when an assertion fails, so later tests still see the
			// original layout.
			browser.post("/service?name=PageMenuSave", menu);
		}
		// The plain 'nav' class confirms the type-1 layout is back.
		assertTrue(browser.get("/帮助.page/").contains("<ul class='nav' style='display: block;'>"));
	}

	@Test
	public void menuServices() throws Exception {
		assertEquals("首页", JSON.parseArray(browser.get("/service?name=PageMenu")).getJSONObject(0).getString("name"));
		// Four page ids are asked for and only two links come back.
		JSONArray links = JSON.parseArray(browser.get("/service?name=quicklink&pageIds=01,02,0201,99"));
		assertEquals(2, links.size());
		assertEquals("/概况.page", links.getJSONObject(1).getString("href"));
		assertEquals(0, JSON.parseObject(browser.get("/service?name=PageMenuReload")).getIntValue("retCode"));
		// A body that is not JSON is answered with retCode -1.
		assertEquals(-1, JSON.parseObject(browser.post("/service?name=PageMenuSave", "not json")).getIntValue("retCode"));
	}

	@Test
	public void tellsWhoIsLoggedIn() throws Exception {
		// Before any login the account is an empty string, not a missing field.
		assertEquals("", JSON.parseObject(browser.get("/service?name=LoginAccountInfo")).getString("account"));
		browser.get("/service?name=login&account=aaa&password=de1acc18c94d2538d9a0394b6abe7a08");
		assertEquals("aaa", JSON.parseObject(browser.get("/service?name=LoginAccountInfo")).getString("account"));
	}

	@Test
	public void savesJsonAndOtherFiles() throws Exception {
		assertEquals(0, JSON.parseObject(browser.post("/service?name=JSONSaveService&path=/帮助.page/a.json", "{\"a\":1}"))
				.getIntValue("retCode"));
		// The saved text gains a trailing \r\n.
		assertEquals("{\"a\":1}\r\n", read("帮助.page/a.json"));
		// A path that does not end in .json is refused with this message.
		assertEquals("save path is error!", JSON.parseObject(browser.post("/service?name=JSONSaveService&path=/a.txt", "{}"))
				.getString("message"));
		assertFalse(JSON.parseObject(browser.post("/service?name=JSONSaveService&path=/b.json", "{oops"))
				.getIntValue("retCode") == 0);
		assertFalse(file("b.json").exists());

		assertEquals(0, JSON.parseObject(browser.post("/service?name=FileSaveService&path=/notes.txt", "text"))
				.getIntValue("retCode"));
		assertEquals("text\r\n", read("notes.txt"));
		// FileSaveService puts "save error:" before the same path message.
		assertEquals("save error:save path is error!", JSON.parseObject(
				browser.post("/service?name=FileSaveService&path=../out.txt", "text")).getString("message"));
		// Paths under WEB-INF, and .jsp files, are refused with retCode -1.
		assertEquals(-1, JSON.parseObject(browser.post("/service?name=FileSaveService&path=/WEB-INF/config/x.json", "{}"))
				.getIntValue("retCode"));
		assertEquals(-1, JSON.parseObject(browser.post("/service?name=FileSaveService&path=/x.jsp", "text")).getIntValue("retCode"));
	}

	@Test
	public void warnsOfUnknownServices() throws Exception {
		// With no name parameter the message has no service name in it.
		assertEquals("{\"retCode\":1,\"message\":\"unknown service!\"}", browser.get("/service"));
		assertEquals("{\"retCode\":1,\"message\":\"unknown service:nope!\"}", browser.get("/service?name=nope"));
	}

	@Test
	public void uploadsFiles() throws Exception {
		// Two file parts separated by the boundary b, ended by --b--.
		String body = "--b\r\nContent-Disposition: form-data; name=\"f1\"; filename=\"a.txt\"\r\n\r\nA\r\n"
				+ "--b\r\nContent-Disposition: form-data; name=\"f2\"; filename=\"b.txt\"\r\n\r\nB\r\n--b--\r\n";
		JSONObject answer = JSON.parseObject(browser.send("POST", "/fileUpload", body.getBytes("UTF-8"), "multipart/form-data; boundary=b"));
		assertEquals(0, answer.getIntValue("retCode"));
		// The result array follows the order of the parts, and each stored name ends with an
		// underscore and the uploaded filename.
		JSONArray paths = answer.getJSONArray("result");
		assertTrue(paths.getString(0).startsWith("/upload/") && paths.getString(0).endsWith("_a.txt"));
		assertEquals("A", read(paths.getString(0)));
		assertEquals("B", read(paths.getString(1)));
		// The ../../ in the filename still lands under /upload/ as _c.txt.
		body = "--b\r\nContent-Disposition: form-data; name=\"f\"; filename=\"../../c.txt\"\r\n\r\nC\r\n--b--\r\n";
		// A single file yields result as a plain string rather than an array.
		String path = JSON.parseObject(browser.send("POST", "/fileUpload", body.getBytes("UTF-8"), "multipart/form-data; boundary=b"))
				.getString("result");
		assertTrue(path.startsWith("/upload/") && path.endsWith("_c.txt"));
		assertEquals("C", read(path));
		// A POST that is not multipart gets retCode -1.
		assertEquals(-1, JSON.parseObject(browser.post("/fileUpload", "{}")).getIntValue("retCode"));
	}
}
