/* Stand-in for the portal server's IURI (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.system;

/** A URI of the portal: a thing's ID or a directory URI; toString() gives its string form. */
public interface IURI
{
}
