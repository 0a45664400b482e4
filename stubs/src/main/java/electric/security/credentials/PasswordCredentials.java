// Stand-in for the SOAP stack's electric.security.credentials.PasswordCredentials: a user name and password.
package electric.security.credentials;

import electric.security.ICredentials;

public class PasswordCredentials implements ICredentials
{
	private final String userName;
	private final String password;

	public PasswordCredentials( String userName, String password )
	{
		this.userName = userName;
		this.password = password;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getPassword()
	{
		return password;
	}
}
