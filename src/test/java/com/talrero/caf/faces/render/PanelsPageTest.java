/*
 * Reads the panels page and checks what is rendered and what is left out. Pages.text returning
 * null is treated as "not rendered". The toggle test posts the selected tab and menu item by
 * client id on the same browser. It then checks that the bean received both values and that only
 * the matching panels render. Two tests write a one-off page with WebApp.page and delete it in
 * finally.
 */
package com.talrero.caf.faces.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrero.caf.test.Pages;
import com.talrero.caf.test.WebApp;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * A navigation list, tabs and menu toggles, panels, a modal dialog and a popup panel render; the
 * toggles' states post back into the bean and switch the panels shown. A tooltip's for component is the one
 * it shows for.
 */
public class PanelsPageTest {
	@Test
	public void rendersTheControlsAndPostsTheToggleStates() throws Exception {
		Pages browser = new Pages();
		String page = browser.get("/render/panels.xhtml");
		// Rows of the navigation list are addressed as __row1, __row2 and so on.
		assertEquals("Reports", Pages.text(page, "jsf:f:nav:__row1:l"));
		assertTrue(page.contains("<ol id=\"jsf:f:tabs\" class=\"caf-tabs-top\""));
		assertEquals("Panel one", Pages.text(page, "jsf:f:t1"));
		// Only the selected first tab's panel is rendered, so the second tab's content is absent.
		assertNull(Pages.text(page, "jsf:f:t2"));
		assertEquals("The summary", Pages.text(page, "jsf:f:s"));
		assertTrue(page.contains("model=\"CAF.Dialog.Modal.Model\"") && "A dialog".equals(Pages.text(page, "jsf:f:dt")));
		assertTrue(page.contains("model=\"CAF.Popup.Model\""));

		// The tabs and menu fields carry the client id of the chosen item, not an index.
		String toggled = browser.post("/render/panels.xhtml", "jsf:f:go", "Go", "jsf:f:tabs", "jsf:f:two", "jsf:f:menu",
				"jsf:f:details");
		// The bean's state shows tab two and the details item were both posted back.
		assertEquals("two/details", Pages.text(toggled, "jsf:f:state"));
		assertEquals("Panel two", Pages.text(toggled, "jsf:f:t2"));
		// After the switch, the first panel and the summary disappear, so only the selected panels
		// render.
		assertNull(Pages.text(toggled, "jsf:f:t1"));
		assertEquals("The details", Pages.text(toggled, "jsf:f:d"));
		assertNull(Pages.text(toggled, "jsf:f:s"));
	}

	@Test
	public void aFixedHeightListWithoutARowLimitHasNoPadding() throws Exception {
		// fixedHeight is set without a row limit, the case in which no padding rows should be
		// added.
		Path file = WebApp.page("render/fixed-list.xhtml", "<caf:data-list id=\"l\" value=\"#{panels.links}\""
				+ " var=\"link\" fixedHeight=\"true\"><h:outputText id=\"t\" value=\"#{link}\"/></caf:data-list>");
		try {
			String page = new Pages().get("/render/fixed-list.xhtml");
			assertEquals("Help", Pages.text(page, "jsf:f:l:__row2:t"));
			// The test treats the presence of caf-empty anywhere in the page as padding rows
			// having been rendered.
			assertFalse(page.contains("caf-empty"));
		} finally {
			Files.delete(file);
		}
	}

	@Test
	public void aTooltipsForComponentIsItsHoverTarget() throws Exception {
		// The output's expression reaches the tooltip through component.parent, so the brackets
		// show the id of the component resolved from for="name".
		Path file = WebApp.page("render/tooltip.xhtml", "<h:inputText id=\"name\"/><caf:tooltip id=\"tip\" for=\"name\">"
				+ "<h:outputText id=\"t\" value=\"[#{component.parent.forComponent.id}]\"/></caf:tooltip>");
		try {
			assertEquals("[name]", Pages.text(new Pages().get("/render/tooltip.xhtml"), "jsf:f:t"));
		} finally {
			Files.delete(file);
		}
	}
}
