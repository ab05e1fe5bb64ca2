/*
 * Holds the single active menu renderer, built from PageMenu.json in a configuration directory.
 * initInstance must run before getInstance returns anything; it loads the file once, and later
 * reloads or saves rebuild the renderer. Every load path goes through initPageMenuJsonArray, which
 * keeps the raw text and picks the renderer class from the first entry's menuType. The query and
 * render methods forward to that renderer, and return null or do nothing while none is loaded.
 */
package com.zenberex.wuproject.template;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenberex.wuproject.MenuAuthority;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class PageMenuBuilder {
	private File m_pageMenuFile = null;
	private String m_jsonContent = null;

	private static PageMenuBuilder m_instance = null;

	public static PageMenuBuilder getInstance() {
		return m_instance;
	}

	/**
	 * Only the first call creates the instance. Later calls with another path are ignored.
	 */
	public static void initInstance(File configPath){
		if(m_instance == null){
			m_instance = new PageMenuBuilder(configPath);
		}
	}

	private PageMenuBuilder(File configPath) {
		m_pageMenuFile = new File(configPath, "PageMenu.json");
		reloadPageMenuFile();
	}

	/**
	 * Returns null on success or an error message. Parsing comes first, so text that is not a JSON
	 * array throws before the file is touched. The in-memory menu is replaced before writing, so a
	 * failed write still leaves the new menu active.
	 */
	public String savePageMenuContent(String jsonContent) {
		if(jsonContent != null) {
			try {
				final JSONArray jsonArray = JSON.parseArray(jsonContent);
				initPageMenuJsonArray(jsonArray, jsonContent);
				final PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(m_pageMenuFile), "UTF-8"));
				writer.write(jsonContent);
				writer.flush();
				writer.close();
				return null;
			} catch (Exception ex) {
				ex.printStackTrace();
				return ex.getMessage();
			}
		}else{
			return "Page menu content is null!";
		}
	}
	
	/**
	 * Returns null on success or an error message. A missing file or a parse failure leaves the
	 * previously loaded menu in place.
	 */
	public String reloadPageMenuFile(){
		if (m_pageMenuFile.exists()) {
			StringBuffer strBuff = new StringBuffer();
			try {
				final BufferedReader reader = new BufferedReader(
						new InputStreamReader(new FileInputStream(m_pageMenuFile), "UTF-8"));
				String line = reader.readLine();
				// skip a leading UTF-8 byte order mark
				if(line != null && line.startsWith("\uFEFF")){
					line = line.substring(1);
				}
				while(line != null) {
					strBuff.append(line);
					// Lines are rejoined with CRLF, so the stored content ends with a line break
					// whatever separators the file used.
					strBuff.append("\r\n");
					line = reader.readLine();
				}
				reader.close();

				final String jsonContent = strBuff.toString();
				final JSONArray jsonArray = JSON.parseArray(jsonContent);
				initPageMenuJsonArray(jsonArray, jsonContent);
				return null;
			} catch (Exception ex) {
				ex.printStackTrace();
				return ex.getMessage();
			}
		}else{
			return "PageMenu file is not exist!";
		}
	}

	private void initPageMenuJsonArray(final JSONArray jsonArray, final String jsonContent){
		m_jsonContent = jsonContent;
		JSONObject firstJSON = jsonArray.getJSONObject(0);
		// A menuType of 2 or 3 selects the two- or three-level renderer. A missing key or any
		// other value falls back to PageMenu1.
		int menuType = 1;
		if (firstJSON != null && firstJSON.containsKey("menuType")) {
			menuType = firstJSON.getInteger("menuType");
		}
		if (menuType == 1) {
			m_currentPageMenu = new PageMenu1(jsonArray);
		} else if (menuType == 2) {
			m_currentPageMenu = new PageMenu2(jsonArray);
		} else if (menuType == 3) {
			m_currentPageMenu = new PageMenu3(jsonArray);
		}else{
			m_currentPageMenu = new PageMenu1(jsonArray);
		}
	}

	public String getJSONContent(){
		return m_jsonContent;
	}
	
	private BasePageMenu m_currentPageMenu = null;

	public String getQuickLink(String ids){
		if(m_currentPageMenu != null) {
			return m_currentPageMenu.getQuickLink(ids);
		}
		return null;
	}

	public void buildPageMenuHtml(StringBuffer strBuff, MenuAuthority menuAuth, String pageName){
		if(m_currentPageMenu != null) {
			m_currentPageMenu.buildPageMenuHtml(strBuff, menuAuth, pageName);
		}
	}

	public String getPageId(String pageName){
		if(m_currentPageMenu != null) {
			return m_currentPageMenu.getPageId(pageName);
		}
		return null;
	}
	public String getPageHref(String pageId) {
		if (m_currentPageMenu != null) {
			return m_currentPageMenu.getPageHref(pageId);
		}
		return null;
	}
	
	public static void main(String[] args) {
		PageMenuBuilder.initInstance(new File("D:\\work\\workspace\\demoProject\\WEB-INF\\config\\"));
	}
}
