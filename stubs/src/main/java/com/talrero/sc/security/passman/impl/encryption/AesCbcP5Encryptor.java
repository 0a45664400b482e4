// Stand-in for the maker's password manager: AES/CBC/PKCS5Padding with a key derived from the master
// password (PBKDF2WithHmacSHA256); each stored password starts with its 16-byte IV.
package com.talrero.sc.security.passman.impl.encryption;

import com.talrero.sc.security.passman.encryption.Encryptor;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCbcP5Encryptor implements Encryptor {

	public static final String CODE = "AES/CBC/PKCS5Padding";

	private final SecretKeySpec key;

	public AesCbcP5Encryptor(char[] masterPassword, byte[] salt) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
		byte[] raw = factory.generateSecret(new PBEKeySpec(masterPassword, salt, 10000, 128)).getEncoded();
		key = new SecretKeySpec(raw, "AES");
	}

	@Override
	public String getCode() {
		return CODE;
	}

	@Override
	public byte[] decrypt(byte[] encrypted) throws Exception {
		Cipher cipher = Cipher.getInstance(CODE);
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(encrypted, 0, 16));
		return cipher.doFinal(encrypted, 16, encrypted.length - 16);
	}
}
