/* Stand-in for the portal server's ListView (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.view.impl;

import com.talrero.portal.service.view.IListView;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import java.util.ArrayList;
import java.util.Collection;

public class ListView<T> extends ArrayList<T> implements IListView<T>
{
	private static final long serialVersionUID = 1L;

	public ListView(Collection<? extends T> items)
	{
		super(items);
	}

	/** A view of a thing, showing its URI. */
	public static class View implements IView
	{
		private final IURI m_uri;

		public View(IURI uri)
		{
			m_uri = uri;
		}

		@Override
		public IURI getURI()
		{
			return m_uri;
		}
	}
}
