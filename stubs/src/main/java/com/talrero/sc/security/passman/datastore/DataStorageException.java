// Stand-in for the maker's password manager: the error a data store raises when it can't save.
package com.talrero.sc.security.passman.datastore;

public class DataStorageException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataStorageException(String message, Throwable cause) {
		super(message, cause);
	}
}
