package com.talrero.caf.faces.data.portal;

/**
 * Data model of a portal container: a folder, a task or another item that holds children.
 */
public class PortalContainerModel extends PortalItemModel
{
	/**
	 * Adds no members; instances carry only the item ID inherited from PortalItemModel.
	 */
	private static final long serialVersionUID = 1L;
}
