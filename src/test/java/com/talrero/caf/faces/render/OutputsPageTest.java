/*
 * Renders pages built from output components and checks the exact markup or attributes each one
 * produces. URLs are compared after the session id is removed from them, so the expected strings
 * do not depend on the session. The chart test renders two generated pages concurrently from a
 * thread pool and maps each result back to the size it was requested with. A size leaking between
 * concurrent renders would show up as a mismatch. Pages generated by a test are deleted in finally
 * blocks.
 */
package com.talrero.caf.faces.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrero.caf.test.Pages;
import com.talrero.caf.test.WebApp;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

/**
 * Links, images, icons, formatted text (escaped, so its script can't run), a refresh link, script and
 * HTML includes, the resource bundle include and a chart render; charts rendered at the same time keep
 * their own sizes. A Flash movie with Express Install names the Express Install movie to UFO.
 */
public class OutputsPageTest {
	@Test
	public void rendersTheOutputControls() throws Exception {
		// The pattern stops at a ? or a quote, so query strings are kept while the ;jsessionid
		// part is removed.
		String page = new Pages().get("/render/outputs.xhtml").replaceAll(";jsessionid=[^?\"]*", "");
		// The space in the query is percent-encoded as %20.
		assertEquals("http://127.0.0.1/docs?q=a%20b", Pages.attr(page, "jsf:f:link", "href"));
		// Resource paths are prefixed with the web app's /caf context path.
		assertEquals("/caf/render/res/pic.png", Pages.attr(page, "jsf:f:img", "src"));
		assertEquals("/caf/render/res/icon.png", Pages.attr(page, "jsf:f:icon__icon", "src"));
		assertTrue(page.contains("<span id=\"jsf:f:plain\">Plain &lt;text&gt;</span>"));
		String rich = Pages.text(page, "jsf:f:rich");
		assertEquals("<p onclick=\"steal()\">Hello <b>world</b><script>alert(1)</script></p>", rich);
		assertFalse(page.contains("<script>alert(1)"));
		assertEquals("javascript:CAF.model('jsf:f:rich').refresh();", Pages.attr(page, "jsf:f:refresh", "href"));
		// The script include appends a version and the locale's language (en) as query parameters.
		assertEquals("/caf/render/res/test.js?v=1.0&l=en", Pages.attr(page, "jsf:f:script", "src"));
		assertTrue(page.contains("<p id=\"included\">Included <b>HTML</b>"));
		// The resource bundle is rendered as a JavaScript object keyed by the component's client
		// id.
		assertTrue(page.contains("CAF.resources['jsf:f:bundle']={'greeting':'Hello','farewell':'Good bye'};"));
		// the chart: a map area per row, pointing at its legend entry, over the rows of its data table
		assertTrue(page.contains("<area id=\"jsf:f:chart:__row1area1-1\" onMouseOver=\"JavaScript:mychartjsf_f_chart.handleAreaMouseOver(1,1);"
				+ "$('jsf:f:charticon-1')"));
		assertTrue(page.contains("<div style=\"width:10px;height:10px;\" id=\"jsf:f:charticon-1\">"));
		// Each data-table row id ends with its row key (here Feb) and shows the amount for that
		// month.
		assertTrue(page.contains("<TR id=\"jsf:f:chart:__rowFeb\"><td>Feb</td><td class=\"caf-content\" BGCOLOR=\"\">25</td></TR>"));
		assertTrue(page.contains(".chartData = 'jsf:f:chart';"));
	}

	@Test
	public void chartsRenderedAtTheSameTimeKeepTheirOwnSizes() throws Exception {
		String[] sizes = { "200", "600" };
		List<Path> files = new ArrayList<Path>();
		for (String size : sizes)
			files.add(WebApp.page("render/chart" + size + ".xhtml", "<caf:chart id=\"chart\" value=\"#{outputs.sales}\" var=\"sale\""
					+ " width=\"" + size + "\" height=\"100\"><caf:chart-data-column id=\"amount\" itemValue=\"#{sale.amount}\"/></caf:chart>"));
		// 200 requests on 8 threads alternate between the two sizes by i % 2. Future i is read
		// back with the same i % 2, so each result is checked against the size it asked for.
		ExecutorService pool = Executors.newFixedThreadPool(8);
		try {
			List<Future<String>> pages = new ArrayList<Future<String>>();
			for (int i = 0; i < 200; i++) {
				String size = sizes[i % 2];
				// Each task uses its own Pages instance, so requests share no browser state.
				pages.add(pool.submit(() -> new Pages().get("/render/chart" + size + ".xhtml")));
			}
			for (int i = 0; i < pages.size(); i++) {
				String page = pages.get(i).get(), size = sizes[i % 2];
				// Both the canvas attributes and the chart script must carry this page's size.
				assertTrue(page, page.contains("<canvas id=\"jsf:f:chartcanvas\" height=\"" + size + "\" width=\"" + size + "\"")
						&& page.contains(".width ='" + size + "';"));
			}
		} finally {
			// The pool is shut down before the generated pages are deleted.
			pool.shutdown();
			for (Path file : files)
				Files.delete(file);
		}
	}

	@Test
	public void aFlashMovieWithExpressInstallNamesTheExpressInstallMovie() throws Exception {
		Path file = WebApp.page("render/flash.xhtml", "<caf:flash id=\"movie\" value=\"/render/res/movie.swf\" expressInstall=\"true\"/>");
		try {
			// The pattern also stops at a single quote, because the Flash parameters are written
			// in single-quoted script.
			String page = new Pages().get("/render/flash.xhtml").replaceAll(";jsessionid=[^?'\"]*", "");
			assertTrue(page, page.contains(",xi:true,ximovie:'/wm_cafshared/ui/js/ufo/ufo.swf'"));
		} finally {
			Files.delete(file);
		}
	}
}
