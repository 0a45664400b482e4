/* Stand-in for the portal server's IBizPolicyManager (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.bizPolicy.biz;

import com.talrero.portal.PortalException;

public interface IBizPolicyManager
{
	/** The business policy for a thing ID or a policy name. */
	Object getBizPolicy(Object key) throws PortalException;
}
