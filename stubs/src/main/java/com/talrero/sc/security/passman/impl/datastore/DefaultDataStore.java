// Stand-in for the maker's password manager: the data store. Its file (field "fileName") holds the
// serialized map of key to PasswordWrapper.
package com.talrero.sc.security.passman.impl.datastore;

import com.talrero.sc.security.passman.PasswordWrapper;
import com.talrero.sc.security.passman.datastore.DataStorageException;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class DefaultDataStore {

	private String fileName;
	private HashMap<String, PasswordWrapper> data;

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	protected HashMap<String, PasswordWrapper> readFile() {
		try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(fileName))) {
			return readMap(ois);
		} catch (IOException e) {
			throw new RuntimeException("Error while reading the data store " + fileName, e);
		}
	}

	@SuppressWarnings("unchecked")
	protected HashMap<String, PasswordWrapper> readMap(ObjectInputStream ois) throws IOException {
		try {
			return (HashMap<String, PasswordWrapper>) ois.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}

	protected void saveToFile(Map<String, PasswordWrapper> data) throws DataStorageException {
		try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(fileName))) {
			oos.writeObject(new HashMap<String, PasswordWrapper>(data));
		} catch (IOException e) {
			throw new DataStorageException("Error while saving the data store " + fileName, e);
		}
	}

	public PasswordWrapper get(String key) {
		if (data == null) {
			data = readFile();
		}
		return data.get(key);
	}
}
