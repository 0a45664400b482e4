/*
 * Fetches the OpenAjax sample page and checks that it renders a script that unsubscribes any
 * earlier subscription stored under the control id jsf:onSelect, then subscribes its handler to
 * the caf.sample.select topic.
 */
package com.talrero.caf.faces.component.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.talrero.caf.test.WebApp;

/** The OpenAjax script control of a page subscribes its handler to its topic. */
public class OpenAjaxScriptTest {
	@Test
	public void rendersTheSubscriptionScript() throws Exception {
		WebApp.Response page = WebApp.get("/events/openajax.xhtml");
		// The body is the failure message, so a wrong status shows the page.
		assertEquals(page.body(), 200, page.status);
		String body = page.body();
		assertTrue(body, body.contains("var oldSub = CAF.OpenAjaxEvents.idToSub['jsf:onSelect'];if (oldSub) { CAF.OpenAjaxEvents.unsubscribe(oldSub); }"
				+ "CAF.OpenAjaxEvents.idToSub['jsf:onSelect'] = CAF.OpenAjaxEvents.subscribe(true, 'caf.sample.select',"
				+ "function(topic, data) { document.title = data; });"));
	}
}
