/* Stand-in for the portal server's IThingIDService (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.meta2;

import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURI;

public interface IThingIDService
{
	IThingIDList createThingIDList(int initialSize);

	/** The thing ID for a thing's database ID, or null when no thing has it. */
	IURI convertToCurrentFormat(int id);
}
