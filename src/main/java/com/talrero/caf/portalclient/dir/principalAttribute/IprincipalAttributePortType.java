/*
 * Declares attribute access addressed mostly by URI pairs: the getters return an Object, Object
 * arrays, Hashtable maps or TypedAttribute values, and the three modify methods return nothing,
 * taking either one name and value or a Hashtable of String keys.
 */
package com.talrero.caf.portalclient.dir.principalAttribute;

import com.talrero.caf.portalclient.impl.Locale;
import com.talrero.caf.portalclient.impl.TypedAttribute;
import com.talrero.caf.portalclient.impl.URI;
import com.talrero.caf.portalclient.impl.View;

import java.util.Hashtable;

public interface IprincipalAttributePortType {
	public View view(URI x0);

	public Hashtable<String, Object> getallattributes(URI x0);

	public Hashtable<String, Object> getattributes(URI x0, URI x1);

	public Object getattribute(String x0, URI x1, URI x2);

	public void modifyprincipal(String x0, Object x1, URI x2, URI x3);

	public void modifyprincipalex(Hashtable<String, ?> x0, URI x1, URI x2);

	public void modifyrole(URI x0, URI x1, Hashtable<String, ?> x2);

	public Object[] getattributenames(URI x0, URI x1);

	/**
	 * Locale here is the package's own serializable Locale class from impl, not java.util.Locale.
	 */
	public Object[] getattributetitles(Locale x0, URI x1, URI x2);

	public TypedAttribute gettypedattribute(String x0, URI x1, URI x2);

	public Hashtable<String, TypedAttribute> gettypedattributes(URI x0, URI x1);
}
