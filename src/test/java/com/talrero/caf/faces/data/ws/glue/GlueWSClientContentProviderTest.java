package com.talrero.caf.faces.data.ws.glue;

import static org.junit.Assert.assertEquals;

import com.talrero.caf.common.CipherUtil;
import com.talrero.caf.faces.data.object.MapContentProvider;
import com.talrero.caf.wsclient.AuthCredentials;
import com.talrero.caf.wsclient.SoapEndpoint;

import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The Glue content provider calls a SOAP service on 127.0.0.1 through a WSClient proxy and
 * returns the service's result rows.
 */
public class GlueWSClientContentProviderTest {
	public static class Item {
		public String name;
		public int length;
	}

	public interface Catalog {
		Item[] search(String query);
	}

	/** Answers one row per comma-separated name of the query. */
	public static class CatalogService implements Catalog {
		/**
		 * String.split keeps a lone empty part, so an empty query still answers one row, with an
		 * empty name and length 0.
		 */
		public Item[] search(String query) {
			String[] names = query.split(",");
			Item[] items = new Item[names.length];
			for (int i = 0; i < names.length; i++) {
				items[i] = new Item();
				items[i].name = names[i];
				items[i].length = names[i].length();
			}
			return items;
		}
	}

	@ClassRule
	public static final SoapEndpoint endpoint = new SoapEndpoint();
	private static String url;

	@BeforeClass
	public static void start() throws Exception {
		url = endpoint.publishGuarded("catalog", new CatalogService());
	}

	@Test
	public void serviceResultComesBackAsRows() throws Exception {
		GlueWSClientContentProvider provider = new GlueWSClientContentProvider(Catalog.class, "search", new String[] { "query" },
				new Class<?>[] { String.class });
		// The WSDL is read from the published address with ?wsdl appended, while the calls go to
		// the bare address, so both setters are needed.
		provider.setWsdlUrl(url + "?wsdl");
		provider.setEndpointAddress(url);
		provider.setValue("parameters", new MapContentProvider(Collections.singletonMap("query", "apple,fig")));
		// the service is guarded: the credentials set before the first call are sent
		provider.setAuthCredentials(new AuthCredentials("alice", CipherUtil.encrypt("secret")));
		provider.refresh();

		// The rows are the service's own Item array: "apple,fig" gives two rows, the second named
		// "fig" with length 3.
		Item[] rows = (Item[]) provider.getValue("result");
		assertEquals(2, rows.length);
		assertEquals("fig", rows[1].name);
		assertEquals(3, rows[1].length);
	}
}
