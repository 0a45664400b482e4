package com.talrero.caf.faces.data.error;

/**
 * Error handler for web service client providers: it tells connection errors from SOAP faults and
 * reports a fault by the message found in its details, when there is one.
 */
public abstract class WebserviceClientErrorHandler extends BaseErrorHandler
{
	private static final long serialVersionUID = 1L;

	/**
	 * @return "connection error", "soap-fault" or "any"
	 */
	public abstract String getExceptionType(Exception root);

	/**
	 * @return the message of the fault details of the exception, or null
	 */
	public abstract String parseSoapDetails(Exception exception);

	@Override
	protected String getMessage(Exception e)
	{
		// Only SOAP faults try the fault details. A null detail message, and every other exception
		// type, fall back to the deepest cause message.
		if ("soap-fault".equals(getExceptionType(e)))
		{
			String details = parseSoapDetails(e);
			if (details != null)
			{
				return details;
			}
		}
		return super.getMessage(e);
	}
}
