// Stand-in for the maker's g11n resource bundle loader: hands on to java.util.ResourceBundle.
package com.zallador.g11n.util;

import java.util.Locale;
import java.util.ResourceBundle;

public class wmResourceBundleLoader {

	public static ResourceBundle getBundle(String baseName, Locale locale) {
		return ResourceBundle.getBundle(baseName, locale);
	}

	public static ResourceBundle getBundle(String baseName, Locale locale, ClassLoader loader) {
		if (loader == null) {
			return getBundle(baseName, locale);
		}
		return ResourceBundle.getBundle(baseName, locale, loader);
	}
}
