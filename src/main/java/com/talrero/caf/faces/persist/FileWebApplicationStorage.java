package com.talrero.caf.faces.persist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Set;

/**
 * This is the implementation of the Webmethods Web Application Storage using the file system. 
 * The data is stored in a properties file.
 */
public class FileWebApplicationStorage extends WebApplicationStorage {
	
	// The file in which to store the data
	File file;
	// The properties to use in the properties file
	Properties properties;
	
	/**
	 * The path names the properties file itself; its parent folders are created on the first
	 * write.
	 */
	public FileWebApplicationStorage(String fileRoot) {
		file = new File(fileRoot);
	}

	/**
	 * get a data string from the properties file
	 * @param key the property key
	 */
	@Override
	public String get(String key) throws Exception {
		initProperties();
		// Null when the key is absent. Values are cached after the first read, so later changes
		// made to the file by others are not seen.
		return properties.getProperty(key);

	}

	/**
	 * Store a key with its data in the properties file
	 * @param key the key of the property
	 * @param value the value of the property
	 */
	@Override
	public void put(String key, Object value) throws Exception {
		initProperties();
		if (value != null) {
			properties.setProperty(key, value.toString());
		} else { // There is no value, so remove the key from the properties file	
			// A null value removes the key instead of storing it.
			properties.remove(key);
		}
		if (!file.exists() && file.getParentFile() != null)
			file.getParentFile().mkdirs();
		// The whole property set is rewritten on every put, so each call costs one full write of
		// the file.
		try (FileOutputStream out = new FileOutputStream(file)) {
			properties.store(out, "");
		}
	}

	/**
	 * Get all the keys in the properties file
	 */
	@Override
	public Set<String> getKeys() throws Exception {
		initProperties();
		return properties.stringPropertyNames();
	}
	
	/**
	 * Load the properties file
	 * @throws IOException
	 */
	private void initProperties() throws IOException {
        // Loads at most once per instance. A missing file gives an empty set without creating the
        // file.
        if (properties == null) {
        	properties = new Properties();
			if (file.exists()) {
				try (FileInputStream in = new FileInputStream(file)) {
					properties.load(in);
				}
			}
        }
	}

	@Override
	public WebApplicationStorage getStorage(String name) throws Exception {
		// A sub storage is a sibling path under this file's path, for example "<root>/name". Each
		// call returns a new, uncached instance.
		return new FileWebApplicationStorage(file.getAbsolutePath() + File.separator + name);
	}

}
