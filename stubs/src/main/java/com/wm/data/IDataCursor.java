/* Stand-in for the integration server's IData cursor: called members only. */
package com.wm.data;

/** Walks the pairs of an IData; starts before the first pair. */
public interface IDataCursor
{
	boolean next();

	String getKey();

	Object getValue();

	/** Inserts a pair after the cursor's position and moves onto it. */
	void insertAfter(String key, Object value);

	void destroy();
}
