// Stand-in for the maker's password manager: the error a master password store raises when it can't save.
package com.talrero.sc.security.passman.masterpw;

public class MasterPasswordException extends Exception {

	private static final long serialVersionUID = 1L;

	public MasterPasswordException(String message, Throwable cause) {
		super(message, cause);
	}
}
