package com.talrero.caf.faces.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrero.caf.test.Pages;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Newsfeed renders the entries of an RSS feed read from a URL of this web app
 * (render/res/feed.xml), newest first; the details of a selected entry show its title, linked.
 */
public class NewsPageTest {
	@Test
	public void rendersTheEntriesOfALocalFeed() throws Exception {
		String page = new Pages().get("/render/news.xhtml");
		Matcher titles = Pattern.compile("id=\"(jsf:f:news:table:__row[^\"]*:title__content)\"").matcher(page);
		String first = titles.find() ? Pages.text(page, titles.group(1)) : null;
		String second = titles.find() ? Pages.text(page, titles.group(1)) : null;
		assertTrue(first, first.startsWith("Second story"));
		assertTrue(second, second.startsWith("First story"));
	}

	@Test
	public void theDetailsOfASelectedEntryShowItsTitle() throws Exception {
		Pages browser = new Pages();
		Matcher row = Pattern.compile("caf:for=\"(jsf:f:news:table:__row[^\"]*)\"").matcher(browser.get("/render/news.xhtml"));
		assertTrue(row.find());
		String page = browser.post("/render/news.xhtml", row.group(1) + "__selection", "selected:http://127.0.0.1/news/1");
		assertEquals("First story", Pages.text(page, "jsf:f:news:title-link"));
	}
}
