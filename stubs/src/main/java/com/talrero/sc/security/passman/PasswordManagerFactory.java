// Stand-in for the maker's password manager factory. Reads its configuration from properties:
//   com.talrero.sc.security.passman.config.name       name the manager is kept under
//   com.talrero.sc.security.passman.mpw.className     master password store class (AesCbcP5MasterPassword or a subclass)
//   com.talrero.sc.security.passman.ds.className      data store class (DefaultDataStore or a subclass)
//   ...mpw.field.X / ...ds.field.X                    values handed to setX of the store
//   com.talrero.sc.security.passman.enc.defaultCode / sanityCode / className   the encryptor expected
package com.talrero.sc.security.passman;

import com.talrero.sc.security.passman.encryption.Encryptor;
import com.talrero.sc.security.passman.impl.datastore.DefaultDataStore;
import com.talrero.sc.security.passman.impl.masterpw.AesCbcP5MasterPassword;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class PasswordManagerFactory {

	private static final String PREFIX = "com.talrero.sc.security.passman.";

	private static final Map<String, PasswordManager> managers = new ConcurrentHashMap<String, PasswordManager>();

	public static PasswordManager createPasswordManager(Properties props) throws PasswordManagerException {
		String name = props.getProperty(PREFIX + "config.name", "default");
		PasswordManager manager = managers.get(name);
		if (manager != null) {
			return manager;
		}
		try {
			AesCbcP5MasterPassword mpw = (AesCbcP5MasterPassword) create(props, "mpw");
			Encryptor encryptor = mpw.getEncryptor();
			String expectedClass = props.getProperty(PREFIX + "enc.className");
			if ((expectedClass != null && !expectedClass.equals(encryptor.getClass().getName()))
					|| !encryptor.getCode().equals(props.getProperty(PREFIX + "enc.defaultCode", encryptor.getCode()))
					|| !encryptor.getCode().equals(props.getProperty(PREFIX + "enc.sanityCode", encryptor.getCode()))) {
				throw new PasswordManagerException("Encryptor " + encryptor.getCode() + " doesn't match the configuration");
			}
			DefaultDataStore ds = (DefaultDataStore) create(props, "ds");
			manager = new PasswordManager(ds, encryptor);
		} catch (PasswordManagerException e) {
			throw e;
		} catch (Exception e) {
			throw new PasswordManagerException("Password manager " + name + " can't be created", e);
		}
		managers.put(name, manager);
		return manager;
	}

	public static void removePasswordManager(String name) {
		if (name != null) {
			managers.remove(name);
		}
	}

	private static Object create(Properties props, String part) throws Exception {
		String className = props.getProperty(PREFIX + part + ".className");
		Object store = Class.forName(className).getDeclaredConstructor().newInstance();
		String fieldPrefix = PREFIX + part + ".field.";
		for (String key : props.stringPropertyNames()) {
			if (key.startsWith(fieldPrefix)) {
				String field = key.substring(fieldPrefix.length());
				Method setter = store.getClass().getMethod("set" + Character.toUpperCase(field.charAt(0)) + field.substring(1), String.class);
				setter.invoke(store, props.getProperty(key));
			}
		}
		return store;
	}
}
