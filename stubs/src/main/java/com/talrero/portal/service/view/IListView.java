/* Stand-in for the portal server's IListView (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.view;

import java.util.List;

public interface IListView<T> extends List<T>
{
}
