/*
 * Checks the directory search page by reading principal names out of its rendered list for several
 * query strings. It also checks the search provider directly inside a faces request when a sort is
 * set after a search.
 */
package com.talrero.caf.portal;

import static org.junit.Assert.assertEquals;

import com.talrero.caf.faces.data.dir.DirectorySearchProvider;
import com.talrero.caf.faces.data.dir.IPrincipalProvider;
import com.talrero.caf.faces.data.object.SortInfo;
import com.talrero.caf.test.FacesRequest;
import com.talrero.caf.test.WebApp;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/** The directory search provider as the directory search page binds it. */
public class DirectorySearchPageTest {
	/**
	 * Keeps only the contents of the principals list, drops each | and the text after it up to the
	 * next tag, and joins the items with spaces: <li>alice|...</li><li>carol|...</li> gives "alice
	 * carol", and an empty list gives "".
	 */
	private static String search(String query) throws Exception {
		WebApp.Response page = WebApp.get("/portal/dirsearch.xhtml?" + query);
		assertEquals(200, page.status);
		return page.body().replaceAll("(?s).*<ul id=\"principals\">", "").replaceAll("(?s)</ul>.*", "")
				.replaceAll("\\|[^<]*", "").replace("</li>", " ").replace("<li>", "").trim();
	}

	@Test
	public void findsUsersGroupsAndRoles() throws Exception {
		// users and groups of both directories, merged in name order
		assertEquals("alice carol", search("q=ar"));
		assertEquals("approvers", search("q=pp"));
		// type=1 limits the search to one principal type, so the group approvers no longer
		// matches.
		assertEquals("", search("q=pp&type=1"));
		assertEquals("alice", search("q=ar&type=1&exclude=carol"));
		// max=2 caps the wildcard query a* at two names.
		assertEquals("Administrator alice", search("q=a*&max=2"));
		assertEquals("reviewers", search("q=view&type=2"));
	}

	@Test
	public void aNewSortReordersTheResults() throws Exception {
		FacesRequest.open("alice", new MockHttpSession());
		try {
			DirectorySearchProvider provider = new DirectorySearchProvider();
			provider.setQueryString("ar");
			provider.setSearchType(0);
			provider.refresh();
			// The sort is set after refresh, on results already fetched; {name}- sorts descending
			// by name, so carol comes before alice.
			provider.setSort(new SortInfo("{name}-"));
			assertEquals("carol", ((IPrincipalProvider) provider.getList().get(0)).getPrincipalID());
		} finally {
			FacesRequest.close();
		}
	}
}
