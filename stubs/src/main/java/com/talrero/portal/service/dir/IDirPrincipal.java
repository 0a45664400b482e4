/* Stand-in for the portal server's IDirPrincipal (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.service.dir;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import java.util.List;
import java.util.Map;

/** A user, group or role entry of a directory service. */
public interface IDirPrincipal
{
	int TYPE_USER = 0;
	int TYPE_GROUP = 1;
	int TYPE_ROLE = 2;

	String getDN();

	String getUID();

	String getName();

	String getEmail();

	int getType();

	IURI getDirectoryURI();

	IThingID getThingID();

	IThingID getDirectoryServiceThingID();

	Map<String, Object> getAttributes();

	List<IDirPrincipal> getMembers();
}
