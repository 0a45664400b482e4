package com.talrero.caf.faces.persist;

import com.talrero.caf.common.StringTools;

import java.io.File;
import java.util.Set;

import javax.naming.InitialContext;
import javax.servlet.ServletContext;

/**
 * This class manages the web application storage.
 *
 */
public abstract class WebApplicationStorage {
	
	// The environment entry naming the storage folder
	public static final String WEB_APP_STORAGE_ENV_KEY = "caf.webapp.storage.folder"; 
	// The servlet context attribute holding the temporary directory of the application server 
	public static final String WEB_APP_CONTEXT_STORAGE_KEY = "javax.servlet.context.tempdir"; 
	// Prefix the storage with this prefix
	public static final String STORAGE_PREFIX = ".caf";
	
	
	/**
	 * Create the root folder of the web application storage
	 * @param servletContext the servlet context 
	 * @return the root storage object
	 * @throws Exception
	 */
	public static WebApplicationStorage getRoot(ServletContext servletContext) throws Exception {
		// Get the path to save into
		String fileRoot = "";
		
		// With a null context the root path stays empty, which makes a file in the current working
		// directory.
		if (servletContext != null) {
	    	// Get the folder from the environment settings.
			String envFolder = (String)lookupEnviromentValue(WEB_APP_STORAGE_ENV_KEY, "");
			// Precedence: JNDI env entry first, then the container temp dir, then the working
			// directory.
			if (StringTools.notEmpty(envFolder)) {
				// The folder was set in the environment settings.
				fileRoot = new File(envFolder).getAbsolutePath();
			} else {
				// Get the temporary folder to store in as given by the server
				File file = (File)servletContext.getAttribute(WEB_APP_CONTEXT_STORAGE_KEY);
				if (file != null) {
					fileRoot = file.getAbsolutePath();
				} else {
					// if no temporary folder, set to the current execution folder. 
					fileRoot = new File("").getAbsolutePath();
				}
			}
			// Append the storage prefix and the servlet context name to the path.
			if (!fileRoot.endsWith(File.separator)) {
				// Prevents a doubled separator when the base path already ends with one.
				fileRoot += File.separator;
			}
			// Example: temp dir "/tmp/work" and context name "app" give "/tmp/work/.caf/app".
			fileRoot += STORAGE_PREFIX + File.separator + servletContext.getServletContextName();
		}
        
		// Set the storage root
		return new FileWebApplicationStorage(fileRoot);
	}

	
	/**
	 * Utility function for looking up a value in the environment settings.
	 * @param name the name of the environment property
	 * @param defaultValue the value to use if the name doesn't exists.
	 * @return the found value or the dafault value.
	 */
	public static Object lookupEnviromentValue(String name,	Object defaultValue) {
		// Any naming failure, including the absence of a JNDI environment, gives the default value
		// instead of throwing.
		try {
			InitialContext context = new InitialContext();
			Object result = context.lookup("java:comp/env/"	+ name);
			// A bound null still falls back to the default.
			return ((result != null) ? result : defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	
	/**
	 * Create a sub storage
	 * @param name the name of the sub storage
	 * @return the storage for the given name
	 * @throws Exception
	 */
	public abstract WebApplicationStorage getStorage(String name) throws Exception;
	
	/**
	 * Get a string for a given key
	 * @param key the data key
	 * @return the retrieve value. 
	 * @throws Exception
	 */
	public abstract String get(String key) throws Exception;

	/**
	 * Call this method to return the keys stored in this storage  
	 * @return a set of keys
	 * @throws Exception
	 */
	public abstract Set<String> getKeys() throws Exception;
	
	/**
	 * Add a key and value to the storage.
	 * @param key the key to store
	 * @param value the data to store for the key
	 * @throws Exception
	 */
	public abstract void put(String key, Object value) throws Exception;

	
}
