// Stand-in for the SOAP stack's electric.registry.RegistryException: a binding or publishing failure.
package electric.registry;

public class RegistryException extends Exception
{
	private static final long serialVersionUID = 1L;

	public RegistryException( String message )
	{
		super( message );
	}

	public RegistryException( String message, Throwable cause )
	{
		super( message, cause );
	}
}
