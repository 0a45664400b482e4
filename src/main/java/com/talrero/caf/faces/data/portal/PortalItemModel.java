package com.talrero.caf.faces.data.portal;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import java.io.Serializable;

/**
 * Data model of a portal item (a thing), named by its ID: an alias or a URI string.
 */
public class PortalItemModel implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * May be null. In that case getURI returns null, and every getter below returns null without
	 * calling the portal system.
	 */
	protected String m_itemID;

	public void setItemID(String itemID)
	{
		m_itemID = itemID;
	}

	/**
	 * @return the portal URI of the item, or null when the ID names none
	 */
	public String getURL() throws PortalException
	{
		IURI uri = getURI(m_itemID);
		return (uri != null) ? uri.toString() : null;
	}

	/**
	 * @return the item's thing, or null when the ID names none
	 */
	protected IThing getThing() throws PortalException
	{
		IURI uri = getURI(m_itemID);
		// Only a URI that is an IThingID leads to a thing; any other kind of URI yields null.
		return (uri instanceof IThingID) ? ((IThingID) uri).getThing() : null;
	}

	/**
	 * @return the item's name, or null when the ID names no item
	 */
	public String getName() throws PortalException
	{
		IThing thing = getThing();
		return (thing != null) ? thing.getName() : null;
	}

	/**
	 * @param property a property of the item, as "commenting_enabled"
	 * @return its value, or null when the item has no such property
	 */
	public Object getValue(String property) throws Exception
	{
		IThing thing = getThing();
		return (thing != null) ? thing.getProperty(property) : null;
	}

	/**
	 * @param id an alias, URI string, DN or principal ID
	 * @return the portal URI it names, or null
	 */
	public static IURI getURI(String id) throws PortalException
	{
		// Nothing is cached, so each call of getURL, getName or getValue resolves the ID again.
		return (id != null) ? PortalSystem.getPortalSystem().acquireURI(id) : null;
	}
}
