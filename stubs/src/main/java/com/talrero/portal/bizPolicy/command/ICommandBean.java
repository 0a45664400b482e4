/* Stand-in for the portal server's ICommandBean (the arguments of a portal command, the host the code runs inside): called members only. */
package com.talrero.portal.bizPolicy.command;

import java.beans.PropertyDescriptor;

/** The named arguments of one command call, in the order the command declares them. */
public interface ICommandBean
{
	PropertyDescriptor[] getPropertyDescriptors();

	Object getProperty(String name);
}
