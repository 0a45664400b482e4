package com.talrero.caf.faces.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrero.caf.test.Pages;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * A tree over a node tree content provider renders its nodes; a node expands when its id is posted
 * as open (as the tree's client script posts it).
 */
public class TreePageTest {
	/** The alt text of the toggle icon of a row ("Expand", "Collapse"; "" for a leaf). */
	private static String toggle(String html, String row) {
		// Newlines are dropped so the pattern can span them; the optional group reaches an img
		// inside the toggle, whose alt holds the text. No toggle gives null.
		Matcher m = Pattern.compile("id=\"jsf:f:tree:__row" + row + ":__toggle\"(?:[^>]*>\\s*<img)?[^>]*?alt=\"([^\"]*)\"")
				.matcher(html.replace("\n", ""));
		return m.find() ? m.group(1) : null;
	}

	@Test
	public void rendersTheNodesAndExpandsOne() throws Exception {
		Pages browser = new Pages();
		String page = browser.get("/render/tree.xhtml");
		assertEquals("Europe", Pages.text(page, "jsf:f:tree:__roweurope:n"));
		assertEquals("Paris", Pages.text(page, "jsf:f:tree:__rowparis:n"));
		assertEquals("Expand", toggle(page, "europe"));
		// A leaf's toggle has an empty alt.
		assertEquals("", toggle(page, "paris"));

		// Only europe is posted as open, so asia still shows Expand, and the field keeps the
		// posted value.
		String open = browser.post("/render/tree.xhtml", "jsf:f:go", "Go", "jsf:f:tree__open", "open:europe");
		assertEquals("Collapse", toggle(open, "europe"));
		assertEquals("Expand", toggle(open, "asia"));
		assertTrue(open.contains("value=\"open:europe\""));
	}
}
