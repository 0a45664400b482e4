/* Stand-in for the portal server's IThingIDList (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.meta2.thing;

public interface IThingIDList
{
	int size();

	IThingID getThingID(int index);

	boolean add(IThingID thingID);
}
