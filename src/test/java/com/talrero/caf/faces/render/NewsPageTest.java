package com.talrero.caf.faces.render;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * W15: Newsfeed renders the entries of an RSS feed read from a URL of this web app
 * (render/res/feed.xml), newest first.
 */
public class NewsPageTest {
	@Test
	public void rendersTheEntriesOfALocalFeed() throws Exception {
		String page = new Pages().get("/render/news.xhtml");
		String first = Pages.text(page, "jsf:f:news:table:0:title__content");
		String second = Pages.text(page, "jsf:f:news:table:1:title__content");
		assertTrue(first, first.startsWith("Second story"));
		assertTrue(second, second.startsWith("First story"));
	}
}
