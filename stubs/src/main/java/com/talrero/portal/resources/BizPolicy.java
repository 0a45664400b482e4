/* Stand-in for the portal server's BizPolicy (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.resources;

/** Names the resource bundle of business policy messages. */
public class BizPolicy
{
}
