package com.talrero.caf.faces.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrero.caf.test.Pages;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * W5: a table renders its rows from a list content provider; the next page, a sort by a column and a
 * row selection, posted as the table's client script posts them, work.
 */
public class TablePageTest {
	private static String names(String html) {
		List<String> names = new ArrayList<String>();
		for (Matcher m = Pattern.compile("id=\"jsf:f:t:__row\\w+:n\">([^<]*)<").matcher(html); m.find();)
			names.add(m.group(1));
		return String.join(" ", names);
	}

	@Test
	public void pagesSortsAndSelectsRows() throws Exception {
		Pages browser = new Pages();
		String page = browser.get("/render/table.xhtml");
		assertEquals("Dora Al Eve", names(page));
		assertTrue(page.contains("name=\"jsf:f:t__selection\" value=\"selected:\""));
		assertEquals("Bob Cy Fay", names(browser.post("/render/table.xhtml", "jsf:f:go", "Go", "jsf:f:t__first", "3")));
		assertEquals("Cy Al Gus",
				names(browser.post("/render/table.xhtml", "jsf:f:go", "Go", "jsf:f:t__first", "0", "jsf:f:t__sort", "age+")));
		String selected = browser.post("/render/table.xhtml", "jsf:f:go", "Go", "jsf:f:t__sort", "age+",
				"jsf:f:t__selection", "selected:Eve,Cy");
		assertEquals("Cy Eve", Pages.text(selected, "jsf:f:selected"));
		assertEquals("Cy Al Gus", names(selected));
	}
}
