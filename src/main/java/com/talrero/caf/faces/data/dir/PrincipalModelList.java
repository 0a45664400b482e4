package com.talrero.caf.faces.data.dir;

import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.system.IURI;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of principal models made from portal URIs or directory entries, in their order; entries
 * that name no principal are left out.
 */
public class PrincipalModelList extends ArrayList<IPrincipalProvider>
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param principals IURI or IDirPrincipal items
	 */
	public PrincipalModelList(List<?> principals)
	{
		// A null item becomes a null URI, yields no model and is skipped. Any other type throws
		// ClassCastException.
		for (Object p : principals) {
			IPrincipalProvider model = (p instanceof IDirPrincipal) ? PrincipalModelFactory.createPrincipalModel((IDirPrincipal) p)
					: PrincipalModelFactory.createPrincipalModel((IURI) p);
			// URIs that name no principal are dropped, so the list can be shorter than the input.
			if (model != null) {
				add(model);
			}
		}
	}
}
