// Stand-in for the maker's password manager: hands out the passwords of its data store, decrypted with
// the encryptor of its master password.
package com.talrero.sc.security.passman;

import com.talrero.sc.WmSecureString;
import com.talrero.sc.security.passman.encryption.Encryptor;
import com.talrero.sc.security.passman.impl.datastore.DefaultDataStore;

import java.nio.charset.StandardCharsets;

public class PasswordManager {

	private final DefaultDataStore dataStore;
	private final Encryptor encryptor;

	public PasswordManager(DefaultDataStore dataStore, Encryptor encryptor) {
		this.dataStore = dataStore;
		this.encryptor = encryptor;
	}

	public WmSecureString retrievePassword(String key) throws PasswordManagerException {
		PasswordWrapper wrapper;
		try {
			wrapper = dataStore.get(key);
		} catch (RuntimeException e) {
			throw new PasswordManagerException("Data store can't be read", e);
		}
		if (wrapper == null) {
			throw new PasswordManagerException("No password stored under " + key);
		}
		if (!encryptor.getCode().equals(wrapper.getEncryptorCode())) {
			throw new PasswordManagerException("Password " + key + " was stored with encryptor " + wrapper.getEncryptorCode());
		}
		try {
			byte[] plain = encryptor.decrypt(wrapper.getEncrypted());
			return new WmSecureString(new String(plain, StandardCharsets.UTF_8).toCharArray());
		} catch (Exception e) {
			throw new PasswordManagerException("Password " + key + " can't be decrypted", e);
		}
	}
}
