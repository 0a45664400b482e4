// Stand-in for the SOAP stack's electric.util.WrappedException: an unchecked carrier of a checked exception.
package electric.util;

public class WrappedException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	private final Exception exception;

	public WrappedException( Exception exception )
	{
		super( exception == null ? null : exception.toString() );
		this.exception = exception;
	}

	/** The wrapped exception. */
	public Exception getException()
	{
		return exception;
	}
}
