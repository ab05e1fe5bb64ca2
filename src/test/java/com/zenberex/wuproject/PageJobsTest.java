/*
 * Drives page requests in test mode against the copied web root. It covers building a page from
 * its blocks, serving a saved index.html instead, reading and saving .jsona and .json sources,
 * listing files, image-size answers with optional JSONP, editor and chart-image forwards, the
 * heartbeat, and the generated client script. Files written here stay in the shared copy for later
 * tests.
 */
package com.zenberex.wuproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zenberex.WebTestBase;

import org.junit.Test;

/** The page jobs in test mode, through PageFilter and PageServlet. */
public class PageJobsTest extends WebTestBase {
	@Test
	public void buildsPageFromItsBlocks() throws Exception {
		String html = browser.get("/首页.page/");
		assertEquals(200, browser.status);
		assertTrue(html.contains("<title>首页</title>"));
		// The "?v=1.0" suffix comes from the configured version.
		assertTrue(html.contains("<link type=\"text/css\" href=\"/css/page.css?v=1.0\" rel=\"stylesheet\"/>"));
		assertTrue(html.contains("<script type=\"text/javascript\" src=\"/js/test.page.js?v=1.0\"></script>"));
		assertTrue(html.contains("class='navFocus navFocused'"));
		assertTrue(html.contains("<span style=\"color:#5472bb\">首页</span>"));
		assertTrue(html.contains("<li>车流量: 1200</li>"));
		assertTrue(html.contains("<li>平均速度: -</li>"));
		assertTrue(html.contains("管理员提示"));
		// No "///" in the page shows that joined paths do not stack slashes.
		assertFalse(html.contains("///"));
		assertTrue(browser.get("/首页.page/index.html").contains("<li>车流量: 1200</li>"));
	}

	@Test
	public void publishedPageIsServedInsteadOfBuilding() throws Exception {
		// page.save writes the built page as index.html into the page folder.
		assertEquals("Save file ok!", browser.get("/概况.page/page.save"));
		assertTrue(read("概况.page/index.html").contains("<title>概况</title>"));
		write("概况.page/index.html", "saved copy");
		// The stored copy is served line by line, so it comes back with a trailing CRLF.
		assertEquals("saved copy\r\n", browser.get("/概况.page/"));
		// Deleting the copy lets other tests build the page again.
		file("概况.page/index.html").delete();
	}

	@Test
	public void readsAndSavesPageSources() throws Exception {
		assertTrue(browser.get("/首页.page/page.jsona").contains("\"template\": \"page.html\""));
		JSONObject saved = JSON.parseObject(browser.post("/首页.page/init.jsonaSave", "{\"title\": \"新\"}"));
		assertEquals(0, saved.getIntValue("retCode"));
		// The saved JSON is read back with a trailing CRLF.
		assertEquals("{\"title\": \"新\"}\r\n", browser.get("/首页.page/init.jsona"));

		browser.post("/首页.page/extra.jsonSave", "{\"a\": 1}");
		assertEquals("{\"a\": 1}\r\n", browser.get("/首页.page/extra.json"));
		assertEquals("Json file:/首页.page/none.json is not exist!", browser.get("/首页.page/none.json"));
		assertTrue(browser.get("/首页.page/allJsons").contains("\"extra.json\""));
		assertTrue(browser.get("/首页.page/allFiles").contains("{\"file\":\"page.jsona\",\"class\":\"jsona\"}"));
		// A page folder that does not exist answers an alert with retCode -1.
		assertEquals(-1, JSON.parseObject(browser.get("/无.page/allFiles")).getIntValue("retCode"));
	}

	@Test
	public void answersInitImageSizeAndJsonp() throws Exception {
		assertEquals("{\"retCode\":0,\"width\":160,\"height\":90}", browser.get("/首页.page/init.imageSize"));
		assertEquals("f({\"retCode\":0,\"width\":160,\"height\":90});", browser.get("/首页.page/init.imageSize?callback=f"));
		// A callback that is not a plain name is ignored, and the bare JSON is returned.
		assertEquals("{\"retCode\":0,\"width\":160,\"height\":90}", browser.get("/首页.page/init.imageSize?callback=%3Cb%3E"));
		// This page has no init image, so the answer is an alert.
		assertEquals(-1, JSON.parseObject(browser.get("/帮助.page/init.imageSize")).getIntValue("retCode"));
	}

	@Test
	public void forwardsEditorsAndChartImages() throws Exception {
		assertTrue(browser.get("/首页.page/edit").contains("fetch(\"page.jsonaSave\""));
		assertTrue(browser.get("/首页.page/init.html").contains("fetch(\"init.imageSize\")"));
		browser.get("/首页.page/traffic.chartImage");
		assertEquals(200, browser.status);
		assertEquals("image/png", browser.contentType);
	}

	@Test
	public void heartbeatAndClientScript() throws Exception {
		assertEquals("{}", browser.get("/首页.page/_.test"));
		// After a login with a precomputed hash, the heartbeat answer changes from "{}" to one
		// that starts with "st".
		browser.get("/service?name=login&account=bbb&password=c8f5e24994d9c8f6b551bbe0a710953c");
		assertTrue(browser.get("/首页.page/_.test").startsWith("{\"st\":"));
		String js = browser.get("/js/test.page.js");
		assertTrue(js.contains("works.test = true;"));
		// appName is empty because the application runs at the root context.
		assertTrue(js.contains("works.appName = \"\";"));
	}
}
