// Stand-in for the maker's password manager: decrypts the stored passwords.
package com.talrero.sc.security.passman.encryption;

public interface Encryptor {

	/** The code naming this encryption, stored with each password it encrypted. */
	String getCode();

	byte[] decrypt(byte[] encrypted) throws Exception;
}
