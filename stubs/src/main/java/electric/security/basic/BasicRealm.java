// Stand-in for the SOAP stack's electric.security.basic.BasicRealm: checks the credentials of HTTP basic authentication.
package electric.security.basic;

import electric.security.ICredentials;

/**
 * A named realm. This base realm knows no users and refuses every caller; subclasses check the
 * credentials against their user store.
 */
public class BasicRealm
{
	private final String name;

	public BasicRealm( String name )
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/** True if the credentials are good. */
	public boolean authenticate( ICredentials credentials ) throws SecurityException
	{
		return false;
	}
}
