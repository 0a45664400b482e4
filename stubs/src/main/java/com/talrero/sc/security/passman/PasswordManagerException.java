// Stand-in for the maker's password manager: the error it raises when a password can't be had.
package com.talrero.sc.security.passman;

public class PasswordManagerException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PasswordManagerException(String message) {
		super(message);
	}

	public PasswordManagerException(String message, Throwable cause) {
		super(message, cause);
	}
}
