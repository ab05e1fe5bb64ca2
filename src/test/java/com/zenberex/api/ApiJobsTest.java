/*
 * Exercises the mock data API over HTTP. It covers API data under @demo, a group's listing, the
 * refresh command picking up a newly written group, and the messages for missing data, empty data
 * and unknown APIs.
 */
package com.zenberex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.zenberex.WebTestBase;

import org.junit.Test;

/** The mock data API under /@group, through PageFilter and the /api servlet. */
public class ApiJobsTest extends WebTestBase {
	@Test
	public void answersAnApisData() throws Exception {
		assertTrue(browser.get("/@demo/traffic/").startsWith("{\"startTime\": \"08:00\""));
		assertEquals("application/json;charset=UTF-8", browser.contentType);
		String speed = browser.get("/@demo/speed/");
		// The speed API is allowed to answer either of two bodies.
		assertTrue(speed, speed.equals("{\"speed\": 42}") || speed.equals("{\"speed\": 37}"));
	}

	@Test
	public void listsAGroup() throws Exception {
		String list = browser.get("/@demo/");
		assertEquals("apiGroup", JSON.parseObject(list).getString("type"));
		assertTrue(list.contains("{\"name\":\"traffic\",\"type\":\"api\"}"));
		assertTrue(list.contains("{\"name\":\"speed\",\"type\":\"api\"}"));
	}

	@Test
	public void refreshFindsNewGroups() throws Exception {
		write("@fresh/one/data.json", "{\"one\": 1}");
		// Before a refresh the new group is unknown, so the answer is a warning with retCode 1.
		assertEquals(1, JSON.parseObject(browser.get("/@fresh/one/")).getIntValue("retCode"));
		// The refresh command answers plain text, not JSON.
		assertEquals("api refreshed!", browser.get("/@fresh/one/?command=refresh"));
		assertEquals("{\"one\": 1}", browser.get("/@fresh/one/"));
		// An unknown command gets its own warning, again with retCode 1.
		assertEquals(1, JSON.parseObject(browser.get("/@fresh/one/?command=nope")).getIntValue("retCode"));
	}

	@Test
	public void reportsMissingAndEmptyData() throws Exception {
		file("@demo/nodata").mkdirs();
		assertEquals("@demo/nodata's data is not found!", browser.get("/@demo/nodata/"));
		file("@demo/empty/data").mkdirs();
		assertEquals("@demo/empty's data is empty!", browser.get("/@demo/empty/"));
		// Without a trailing "/", the url appears in the warning exactly as requested.
		assertEquals("{\"retCode\":1,\"message\":\"api:/@demo/none is not exist!\"}", browser.get("/@demo/none"));
	}
}
