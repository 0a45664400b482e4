package com.talrero.caf.faces.data;

import javax.faces.FacesException;

/**
 * a generic exception thrown when an error occurs when reading content
 * properties of a content provider.
 */
public class ContentProviderException extends FacesException {
	/**
	 * A fixed UID keeps serialized form compatible with FacesException serialization.
	 */
	private static final long serialVersionUID = 4020618219365933252L;

	/**
	 * constructor
	 */
	public ContentProviderException() {
		super();
	}

	/**
	 * constructor
	 * @param arg0 the error message information object
	 */
	public ContentProviderException(String arg0) {
		super(arg0);
	}

	/**
	 * constructor
	 * @param arg0 the inner exception that caused the error
	 */
	public ContentProviderException(Throwable arg0) {
		super(arg0);
	}

	/**
	 * constructor
	 * @param arg0 the error message information object
	 * @param arg1 the inner exception that caused the error
	 */
	public ContentProviderException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

}
