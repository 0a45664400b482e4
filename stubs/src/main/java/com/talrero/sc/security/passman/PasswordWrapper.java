// Stand-in for the maker's password manager: one stored password, encrypted by the encryptor whose code
// it names. Instances are kept serialized in a data store file.
package com.talrero.sc.security.passman;

import java.io.Serializable;

public class PasswordWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	private String encryptorCode;
	private byte[] encrypted;

	public String getEncryptorCode() {
		return encryptorCode;
	}

	public byte[] getEncrypted() {
		return encrypted.clone();
	}
}
