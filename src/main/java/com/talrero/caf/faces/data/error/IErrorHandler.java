package com.talrero.caf.faces.data.error;

/**
 * Handles the errors a content provider meets while it loads its data.
 */
public interface IErrorHandler
{
	/**
	 * Handles an error.
	 * @param source the content provider that failed
	 * @param e the error
	 * @return true when the error is handled and the provider carries on; false to let the
	 *         provider throw it
	 * @throws Exception to replace the error by another one
	 */
	public boolean handleError(Object source, Exception e) throws Exception;

	/**
	 * @return the source of the error handled last, or null after {@link #reset()}
	 */
	public Object getSource();

	/**
	 * Forgets the error handled last.
	 */
	public void reset();
}
