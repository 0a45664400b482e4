/*
 * Static shortcuts over the portal meta services: each obtains a port type from PortalClient with
 * a null argument and makes one call on it, plus a helper that flattens a View's properties into a
 * map.
 */
package com.talrero.caf.portalclient.meta;

import com.talrero.caf.portalclient.PortalClient;
import com.talrero.caf.portalclient.impl.ListView;
import com.talrero.caf.portalclient.impl.URI;
import com.talrero.caf.portalclient.impl.View;
import com.talrero.caf.portalclient.impl.ViewProperty;
import com.talrero.caf.portalclient.meta.basic.IbasicPortType;
import com.talrero.caf.portalclient.meta.folder.IfolderPortType;

import java.util.HashMap;
import java.util.Map;

public class PCMetaHelper {

	public static View getView(URI uri) throws Exception {
		IbasicPortType bPortType = PortalClient.getIbasicPortType(null);
		return bPortType.view(uri);
	}

	public static void delete(URI uri) throws Exception {
		IbasicPortType bPortType = PortalClient.getIbasicPortType(null);
		bPortType.delete(uri);
	}
	
	public static ListView listChildren(URI uri) throws Exception {
		IfolderPortType fPortType = PortalClient.getIfolderPortType(null);
		// Arguments by the interface's parameter names: in 3, type 1, recur and deep true, empty
		// predicate, skip 0, imageType 16, dir "ascending", first 1000, empty safe.
		ListView listView =  fPortType.listchildren(3, 1, true, true, "", uri, 0, 16, "ascending", 1000, "");
		return listView;
	}
	
	/**
	 * Builds a raw map of each property's key to its value; a repeated key keeps the later value,
	 * and a null properties array throws NullPointerException.
	 */
	public static Map convertViewPropertiesToMap(View view) {
		Map props = new HashMap();
		for (int index = 0; index < view.properties.length ; index++) {
			ViewProperty vp = view.properties[index];
			props.put(vp.key, vp.value);			
		}
		return props;
		
	}
}
