// Stand-in for the maker's password manager: the master password store. Its file (field "fileName")
// holds, serialized one after the other, the salt (byte[]) and the master password (char[]); from them
// it builds the AesCbcP5Encryptor that protects the data store.
package com.talrero.sc.security.passman.impl.masterpw;

import com.talrero.sc.security.passman.encryption.Encryptor;
import com.talrero.sc.security.passman.impl.encryption.AesCbcP5Encryptor;
import com.talrero.sc.security.passman.masterpw.MasterPasswordException;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AesCbcP5MasterPassword {

	private String fileName;
	private byte[] salt;
	private char[] password;
	private Encryptor encryptor;

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Reads the objects of the store file until its end.
	 */
	protected Object[] loadObjects(String inFileName) {
		List<Object> objects = new ArrayList<Object>();
		try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(inFileName))) {
			while (true) {
				objects.add(ois.readObject());
			}
		} catch (EOFException e) {
			return objects.toArray();
		} catch (IOException | ClassNotFoundException e) {
			throw new RuntimeException("Error while reading the master password from " + inFileName, e);
		}
	}

	/**
	 * Writes salt and master password to the store file.
	 */
	protected void saveToFile() throws MasterPasswordException {
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(fileName))) {
			oos.writeObject(salt);
			oos.writeObject(password);
		} catch (IOException e) {
			throw new MasterPasswordException("Error while saving the master password to " + fileName, e);
		}
	}

	public Encryptor getEncryptor() {
		if (encryptor == null) {
			if (password == null) {
				Object[] objects = loadObjects(fileName);
				salt = (byte[]) objects[0];
				password = (char[]) objects[1];
			}
			try {
				encryptor = new AesCbcP5Encryptor(password, salt);
			} catch (Exception e) {
				throw new RuntimeException("Error while creating the encryptor", e);
			}
		}
		return encryptor;
	}
}
