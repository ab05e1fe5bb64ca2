/*
 * Requests .jsonx files under page folders and checks the chart JSON that comes back. It covers
 * the example chart, the three function forms, filling end-item colours, a time axis across
 * midnight, HTTP data with the query string passed on, and messages returned unchanged. Most tests
 * write their own @demo data and .jsonx file into the copied web root before requesting it.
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

/** Chart data from .jsonx files, through PageServlet and JsonBuilder. */
public class ChartDataTest extends WebTestBase {
	@Test
	public void buildsTheExampleChart() throws Exception {
		JSONObject data = JSON.parseObject(browser.get("/首页.page/traffic.jsonx"));
		assertEquals(5, data.getJSONArray("xAxis").size());
		assertEquals("08:15", data.getJSONArray("xAxis").getJSONObject(1).getString("text"));
		assertEquals(240, data.getIntValue("__maxY"));
		assertEquals(4.5, data.getDoubleValue("__maxX"), 0);
		assertEquals("#E95150", data.getJSONArray("result").getJSONObject(1).getString("color"));
	}

	@Test
	public void runsTheThreeFunctionForms() throws Exception {
		write("@demo/forms/data.json", "{\"a\": 1, \"b\": 3, \"result\": [{\"v\": 4}, {\"v\": 2}]}");
		// The list holds one bare call, two named results and one array-field form, applied in
		// that order.
		write("帮助.page/forms.jsonx", "{\"dataUrl\": \"/@demo/forms\", \"functions\": "
				+ "[\"buildRate\", \"idx=buildIndexArray,v\", \"none=buildColor,nothing[#fff]\", \"result[].show=makeOddTimeShow\"]}");
		JSONObject data = JSON.parseObject(browser.get("/帮助.page/forms.jsonx"));
		// With a=1 and b=3, the asserted "aRate" is "25%", that is 1 out of 1+3.
		assertEquals("25%", data.getString("aRate"));
		// Integer division means the asserted x of the second index item is 4 or 5.
		assertEquals(2, data.getJSONArray("idx").getJSONObject(1).getIntValue("x") / 2);
		assertEquals(2, data.getIntValue("__minX"));
		// buildColor finds nothing at "nothing", returns null, and so the name "none" is never
		// set.
		assertFalse(data.containsKey("none"));
		// makeOddTimeShow gives "true" at index 0 and "false" at index 1.
		assertEquals("true", data.getJSONArray("result").getJSONObject(0).getString("show"));
		assertEquals("false", data.getJSONArray("result").getJSONObject(1).getString("show"));
	}

	@Test
	public void fillsTheEndItemColoursAndANightAxis() throws Exception {
		StringBuffer items = new StringBuffer("{\"t\": \"a\"}");
		// One "a" item, eleven "z" items and one "b" item make 13 items, so index 12 is the last.
		for (int i = 0; i < 11; i++) {
			items.append(", {\"t\": \"z\"}");
		}
		write("@demo/colours/data.json", "{\"avg\": 5, \"result\": [" + items + ", {\"t\": \"b\"}]}");
		write("帮助.page/colours.jsonx", "{\"dataUrl\": \"/@demo/colours\", \"functions\": "
				+ "[\"buildAvgLineData,t,a,b,avg\", \"result[].color=getColor\"]}");
		JSONArray result = JSON.parseObject(browser.get("/帮助.page/colours.jsonx")).getJSONArray("result");
		assertEquals(5, result.getJSONObject(12).getIntValue("avg"));
		assertEquals("#FFFF33", result.getJSONObject(12).getString("color"));

		// From 23:00 to 01:00 in 30-minute steps, the axis is 23:00, 23:30, 00:00, 00:30, 01:00.
		// That is 5 entries, with "00:30" at index 3.
		write("@demo/night/data.json", "{\"startTime\": \"23:00\", \"endTime\": \"01:00\", \"result\": [{\"t\": \"23:30\"}]}");
		write("帮助.page/night.jsonx", "{\"dataUrl\": \"/@demo/night\", \"functions\": [\"x=buildTimeArray,t,30\"]}");
		JSONArray axis = JSON.parseObject(browser.get("/帮助.page/night.jsonx")).getJSONArray("x");
		assertEquals(5, axis.size());
		assertEquals("00:30", axis.getJSONObject(3).getString("text"));
	}

	@Test
	public void fetchesOtherDataOverHttpWithTheQueryString() throws Exception {
		// A dataUrl without a leading "/" is fetched over HTTP through the local base URL.
		write("帮助.page/http.jsonx", "{\"dataUrl\": \"@demo/traffic/\", \"functions\": [\"y=buildValueArray,count\"]}");
		assertEquals(240, JSON.parseObject(browser.get("/帮助.page/http.jsonx")).getIntValue("__maxY"));
		// "command=refresh" is appended to the data URL, so ApiServlet runs the command. Its
		// non-JSON answer is then returned unchanged.
		assertEquals("api refreshed!", browser.get("/帮助.page/http.jsonx?command=refresh"));
	}

	@Test
	public void answersMessagesAsTheyCame() throws Exception {
		// The message shows the requested path with its leading "/".
		assertEquals("Json file:/帮助.page/none.jsonx is not exist!", browser.get("/帮助.page/none.jsonx"));
		file("@demo/nothing").mkdirs();
		write("帮助.page/nothing.jsonx", "{\"dataUrl\": \"/@demo/nothing\"}");
		// The API's message for missing data is not JSON, so it reaches the page unchanged.
		assertEquals("@demo/nothing's data is not found!", browser.get("/帮助.page/nothing.jsonx"));
	}
}
