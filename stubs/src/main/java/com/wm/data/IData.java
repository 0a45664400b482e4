/* Stand-in for the integration server's IData document (ordered key/value pairs): in memory, called members only. */
package com.wm.data;

public interface IData
{
	IDataCursor getCursor();
}
