/*
 * Tests MenuAuthority without HTTP. A comma list of ids grants exactly those ids and the pages
 * tied to them. PageMenu2 hides third-level entries that are not granted. The test-mode
 * constructor grants everything.
 */
package com.zenberex.wuproject;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.zenberex.WebTestBase;
import com.zenberex.wuproject.template.PageMenu2;

import org.junit.Test;

public class MenuAuthorityTest extends WebTestBase {
	@Test
	public void grantsTheListedMenuIdsAndTheirPages() {
		MenuAuthority auth = new MenuAuthority();
		// Spaces around ids are ignored, so " 0201 " grants "0201".
		auth.setMenuAuthority("01, 0201 ");
		assertTrue(auth.hasAuthority("0201"));
		// Granting "0201" does not grant its prefix "02".
		assertFalse(auth.hasAuthority("02"));
		assertTrue(auth.canAccessPage("/概况.page"));
		assertFalse(auth.canAccessPage("/帮助.page"));
		// A page path with a trailing "/" is not matched.
		assertFalse(auth.canAccessPage("/概况.page/"));
		assertFalse(auth.canAccessPage("/无.page"));
	}

	@Test
	public void menuType2ShowsOnlyGrantedThirdLevelEntries() {
		MenuAuthority auth = new MenuAuthority();
		auth.setMenuAuthority("02,0201");
		String html = new PageMenu2(JSON.parseArray("[{\"id\": \"02\", \"children\": [{\"id\": \"0201\", \"children\": "
				+ "[{\"id\": \"020101\", \"href\": \"/a.page\"}]}]}]")).getPageMenuHtml(auth, "/b.page");
		assertTrue(html.contains("<ul class=\"nav2Column\""));
		// "020101" is not in the list, so its link is left out while the column is still drawn.
		assertFalse(html.contains("/a.page"));
	}

	@Test
	public void testModeGrantsAll() {
		MenuAuthority auth = new MenuAuthority(true);
		assertTrue(auth.hasAuthority("99"));
		assertTrue(auth.canAccessPage("/无.page"));
	}
}
