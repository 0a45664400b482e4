package com.talrero.caf.faces.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrero.caf.test.Pages;

import org.junit.Test;

/**
 * The map renders its API script, container, state and the script creating it, with a marker per
 * content provider row of its marker list and per marker of its group; a posted state reaches the bean,
 * a malformed one doesn't.
 */
public class GMapPageTest {
	@Test
	public void rendersTheMapWithItsMarkersAndPostsItsState() throws Exception {
		Pages browser = new Pages();
		String page = browser.get("/render/gmap.xhtml");
		assertTrue(page.contains("<script type=\"text/javascript\" src=\"https://maps.googleapis.com/maps/api/js?sensor=false\">"));
		assertTrue(page.contains("<div id=\"jsf:f:map\" style=\"width:400px;height:300px;\"></div>"));
		assertTrue(page.contains("CAF.GMap.create('jsf:f:map',{lat:48.0,lng:8.0,zoom:4,type:'G_NORMAL_MAP',"));
		assertTrue(page.contains("CAF.GMap.addMarkers(event.map,'jsf:f:places',[{id:'Paris',lat:48.8566,lng:2.3522,"));
		assertTrue(page.contains("'jsf:f:sites',[{id:'hq',lat:50.11,lng:8.68,address:'',country:'',title:'Head office',"
				+ "icon:'',iconSize:[0,0],clickable:false,draggable:true,selected:false}]"));

		// The state is lat;lng;type;zoom, the values create() is checked against below.
		String posted = browser.post("/render/gmap.xhtml", "jsf:f:go", "Go", "jsf:f:map__state", "52.52;13.405;G_HYBRID_MAP;7");
		assertEquals("52.52;13.405;G_HYBRID_MAP;7", Pages.text(posted, "jsf:f:state"));
		assertTrue(posted.contains("CAF.GMap.create('jsf:f:map',{lat:52.52,lng:13.405,zoom:7,type:'G_HYBRID_MAP',"));

		String bad = browser.post("/render/gmap.xhtml", "jsf:f:go", "Go", "jsf:f:map__state", "52.52;x;G_HYBRID_MAP;7");
		// A non-numeric longitude rejects the whole state, and the bean keeps its initial state
		// rather than a partial update.
		assertEquals("48.0;8.0;G_NORMAL_MAP;4", Pages.text(bad, "jsf:f:state"));
	}
}
