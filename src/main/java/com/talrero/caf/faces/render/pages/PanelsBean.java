package com.talrero.caf.faces.render.pages;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Page bean of render/panels.xhtml: the panel shown by the tabs toggle and by the menu toggle, and the
 * entries of a navigation list.
 */
public class PanelsBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * These defaults pick the panels shown before anything is posted.
	 */
	private String tab = "one";
	private String view = "summary";

	public String getTab() { return tab; }
	public void setTab(String tab) { this.tab = tab; }
	public String getView() { return view; }
	public void setView(String view) { this.view = view; }

	/**
	 * A fixed-size list, built anew on every call.
	 */
	public List<String> getLinks() { return Arrays.asList("Home", "Reports", "Help"); }
}
