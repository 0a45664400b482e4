package com.talrero.caf.faces.bean;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.IContentProvider;
import com.talrero.caf.faces.data.object.ResourceBundleContentProvider;
import com.talrero.caf.faces.portlet.servlet.PortletServletContext;
import com.talrero.caf.faces.util.LogUtils;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.faces.context.FacesContext;
import javax.portlet.PortletConfig;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;

/**
 * This class can be used as the superclass of Faces beans that require
 * persistent information in a portal preference context (such as request
 * parameters taken from the portal URL).
 */
public class BaseFacesPreferencesBean extends BaseFacesSessionBean {

	private static final String[] EMPTY_ARRAY = new String[0];

	/**
	 * Names of Portlet Preferences from which values are to be extracted from
	 * the active request
	 */
	private String[] m_preferenceNames = EMPTY_ARRAY;

	/**
	 * Property values set on the backing bean to be "stored" 
	 * on the portlet preferences
	 */
	private Map<String, Object> m_newPreferences = Collections.emptyMap();

	/**
	 * Property values extracted from the portal preferences 
	 * on a per-request basis  
	 */
	private Map<String, Object> m_originalPreferences = Collections.emptyMap();

	/**
	 * A map to access preferences on a per key basis
	 */
	private Map<String, Object> m_preferencesMap = new PreferencesMap(this);

	private static String   PREF_PROXYTHINGID      = "caf_proxyThingID";
	
	/**
	 * Initializes preference elements with the names of the preferences
	 * that this class will handle, read from the public static
	 * PREFERENCES_NAMES field of the concrete bean class
	 */
	public BaseFacesPreferencesBean() {

		try {
			// getField finds public fields only, including inherited ones, and throws instead of
			// returning null when none exists. On any failure the bean keeps an empty name list
			// and empty maps.
			Field prefNamesField = getClass().getField("PREFERENCES_NAMES");
			if (prefNamesField != null) {

				// The null target requires PREFERENCES_NAMES to be static; an instance field makes
				// get throw, which lands in the catch below.
				this.m_preferenceNames = (String[]) prefNamesField.get(null);
				this.m_newPreferences = new HashMap(
						this.m_preferenceNames.length);
				this.m_originalPreferences = new HashMap(
						this.m_preferenceNames.length);
			}
		} catch (Exception e) {

			getFacesContext().getExternalContext().log(
					"Unable to find PREFERENCES_NAMES static field "
							+ "in the managed bean: " + getClass(), e);
		}
	}

	public BaseFacesPreferencesBean(String[] prefNames) {

		this.m_preferenceNames = prefNames;
		this.m_newPreferences = new HashMap(this.m_preferenceNames.length);
		this.m_originalPreferences = new HashMap(
				this.m_preferenceNames.length);
	}

	/**
	 * Used to release any resources associated with preferences collection
	 */
	protected void release() {

	}

	/**
	 * Initializes the portlet preferences for the current request, reporting
	 * an error message if that fails
	 */
	public void initPreferencesForRequest() {

		// Failures are logged and reported as a faces error rather than rethrown, so the request
		// continues.
		try {
			initPreferences();
		} catch (Exception e) {

			LogUtils.log(e);
			ContextUtils.error("Failed to initialize portlet preferences", e);
		}
	}

	/**
	 * Triggers initialization of portlet preferences to be tracked at each 
	 * portlet request
	 * 
	 * @throws Exception if portlet preferences cannot be accessed
	 */
	@SuppressWarnings("unchecked")
	protected void initPreferences() throws Exception {

		PortletPreferences pp = getPreferences();

		if (pp == null)
			return;

		Map<String,String[]> paramMap = getFacesContext().getExternalContext().getRequestParameterValuesMap();

		for (int i=0; i < m_preferenceNames.length; i++) {

			String preferenceName = m_preferenceNames[i];

			// Preference values coming from request parameters

			if (paramMap != null) {

				String[] value = paramMap.get(preferenceName);

				// Only names in the list are copied from request parameters; other parameters are
				// ignored.
				if (value != null)
					m_newPreferences.put(preferenceName, value);
			}

			// Portlet Preference values
			// Actual Preference values, reference values
			Object value = pp.getValues(preferenceName, null);

			// With a null default, getValues yields null for an unset preference, so unset names
			// leave no entry.
			if (value != null)
				m_originalPreferences.put(preferenceName, value);
		}
		// The proxy thing ID is kept with the stored values although it is not in the name list.
		// It holds the raw request parameter array, and getProxyThingID reduces it to its first
		// element.
		m_originalPreferences. put(PREF_PROXYTHINGID, paramMap.get(PREF_PROXYTHINGID));
	}

	
	public String getProxyThingID() throws Exception {

		return (String) getPreferenceValue(PREF_PROXYTHINGID, String.class);
	}

	
	/**
	 * Writes the tracked 'new' preference values to the portlet preferences
	 * 
	 * @throws Exception if portlet preferences cannot be accessed
	 */
	protected void updatePreferences() throws Exception {

		PortletPreferences preferences = getPreferences();

		if (preferences == null)
			return;

		Iterator<Map.Entry<String, Object>> it =
			this.m_newPreferences.entrySet().iterator();

		while (it.hasNext()) {

			Map.Entry<String, Object> entry = it.next();
			String prefName = entry.getKey();
			Object prefValue = entry.getValue();
			// String[] values, which include every value copied from request parameters, are
			// written as multi-valued preferences. Anything else is converted to a single String.
			if (prefValue instanceof String[]) {
				preferences.setValues(prefName, (String[]) prefValue);
			} else {
				prefValue = ObjectUtil.convertToType(prefValue, String.class);
				preferences.setValue(prefName, (String) prefValue);
			}
		}
	}

	/**
	 * Provides the current value of the portlet preference, according to the
	 * tracked key 
	 * 
	 * @param preferenceName name of the portlet preference being tracked
	 * @param preferenceClass type of the preference as a representation of its
	 * value
	 * @return preference value converted to the type specified as a parameter
	 * @throws Exception if not possible to retrieve the preference value
	 */
	protected Object getPreferenceValue(String preferenceName,
			Class<?> preferenceClass) throws Exception {
		// Check in request
		Object value = this.m_newPreferences.get(preferenceName);

		// Else Check in portlet preferences
		if (value == null) {

			// Stored values are reached only when no new value was set, so request parameters and
			// setPreferenceValue calls take precedence.
			value = this.m_originalPreferences.get(preferenceName);
			// If not array, get first element
			if (!preferenceClass.isArray()) {

				// Values here are String[] as read from the portlet preferences, so a scalar
				// request keeps only the first element, e.g. {"a","b"} gives "a".
				Object[] arr = (Object[]) value;
				value = arr != null && arr.length > 0 ? arr[0] : null;
			}
		}
		// If array and only one element, assume not array intent if class is
		// not array
		if (value != null && value.getClass().isArray() && !preferenceClass.isArray()) {

			// A new value that is an array is unwrapped only when it has exactly one element.
			// {"x"} gives "x", while {"x","y"} gives null.
			Object[] arr = (Object[]) value;
			value = arr != null && arr.length == 1 ? arr[0] : null;
		}
		// Try to convert and return
		return ObjectUtil.convertToType(value, preferenceClass);
	}

	/**
	 * Simple method that stores the given value for the preference key
	 * 
	 * @param preferenceName name of the portlet preference being tracked
	 * @param preferenceValue value to be stored for the preference key
	 * @throws Exception
	 */
	protected void setPreferenceValue(String preferenceName,
			Object preferenceValue) throws Exception {

		this.m_newPreferences.put(preferenceName, preferenceValue);
	}

	public IContentProvider getPortletResources() {

		return getPortletResourcesProvider();
	}

	/**
	 * Retrieves the resource bundle for the provided portlet config's locale
	 * 
	 * @return The {@link ResourceBundleContentProvider} for the portlet config if it exists otherwise 
	 * an empty {@link ResourceBundleContentProvider} is returned.
	 */
	public ResourceBundleContentProvider getPortletResourcesProvider() {

		FacesContext ctx = getFacesContext();
		Locale locale = ContextUtils.getResponseLocale(ctx);
		ResourceBundleContentProvider provider = 
			this.resourcesProviders.get(locale);

		if (provider == null) {

			PortletConfig portletConfig = getPortletConfig();
			if (portletConfig != null) {

				ResourceBundle resourceBundle =
					portletConfig.getResourceBundle(locale);

				ResourceBundleContentProvider resources =
					new ResourceBundleContentProvider(resourceBundle);

				// Providers are cached per response locale.
				this.resourcesProviders.put(locale, resources);
				return resources;
			}
			// The empty fallback is not cached, so the next call retries the portlet config.
			provider = (ResourceBundleContentProvider) EMPTY_RESOURCES;
		}
		return provider;
	}

	public Map<String, Object> getPreferencesMap() {

		return this.m_preferencesMap;
	}


	public String getPortletURI() {

		String thisPortletURI = (String) FacesContext.getCurrentInstance()
				.getExternalContext().getSessionMap().get("portletURI");
		return thisPortletURI;
	}

	/**
	 * Provides a Map implementation to abstract the usage of preferences
	 */
	private class PreferencesMap implements Map<String, Object> {

		BaseFacesPreferencesBean parent;

		public PreferencesMap( BaseFacesPreferencesBean parent ) {

			this.parent = parent;	
		}
		
		public void clear() {

			// Preferences are not reset through this map
		}

		public boolean containsKey(Object key) {

			// Membership depends on the name list alone, not on whether a value is present.
			String[] m_preferenceNames = BaseFacesPreferencesBean.this.
				m_preferenceNames;

			for (String prefName : m_preferenceNames) {

				if (prefName.equals(key))
					return true;
			}
			return false;
		}

		public boolean containsValue(Object value) {

			String[] m_preferenceNames = BaseFacesPreferencesBean.this.
				m_preferenceNames;

			for (String prefName : m_preferenceNames) {

				try {

					// The probe value must not be null, since its class selects the conversion
					// applied to each preference.
					Object prefValue = getPreferenceValue(prefName,
							value.getClass());

					if (ObjectUtil.equal(prefValue, value))
						return true;
				} catch (Exception e) {

					log(e);
				}
			}
			return false;
		}

		public Set<Map.Entry<String, Object>> entrySet() {

			// This builds a fresh snapshot, so changes to its entries are not written back.
			Map<String, Object> map = new HashMap<String, Object>();
			String[] m_preferenceNames = BaseFacesPreferencesBean.this.
					m_preferenceNames;

			for (String prefName : m_preferenceNames) {

				map.put(prefName, get(prefName));
			}
			return map.entrySet();
		}

		public Object get(Object key) {
			try {
				// Get the associated property descriptor for this preference
				PropertyDescriptor pd = ObjectUtil.getPropertyDescriptor(
						this.parent, (String) key);

				// Reads go through the bean's getter for the key rather than the maps, so a
				// subclass getter decides what is returned. A key with no matching property gives
				// null.
				return (pd != null) ? pd.getReadMethod().invoke(this.parent,
						(Object[]) null) : null;
			} catch (Exception e) {

				log(e);
				return null;
			}
		}

		public boolean isEmpty() {

			return size() == 0;
		}

		public Set<String> keySet() {

			// Duplicate names collapse here, while size() still counts them.
			Set<String> s = new HashSet<String>(size());
			String[] m_preferenceNames = BaseFacesPreferencesBean.this.
				m_preferenceNames;

			for (String prefName : m_preferenceNames) {

				s.add(prefName);
			}
			return s;
		}

		public Object put(String key, Object value) {

			try {

				// The old value is read through the getter before the new one is recorded. The new
				// value reaches the portlet only when updatePreferences runs.
				Object old = get(key);
				setPreferenceValue(key, value);
				return old;
			} catch (Exception e) {

				log(e);
				return null;
			}
		}

		@SuppressWarnings("unchecked")
		public void putAll(Map<? extends String, ? extends Object> t) {

			for ( Iterator<?> it =
				t.entrySet().iterator() ; it.hasNext() ; ) {

				Map.Entry<String, Object> entry =
					(Map.Entry<String, Object>) it.next();

				put(entry.getKey(), entry.getValue());
			}
		}

		public Object remove(Object key) {

			// Removal is not supported by this map
			return null;
		}

		public int size() {

			return BaseFacesPreferencesBean.this.m_preferenceNames.length;
		}

		public Collection<Object> values() {

			List<Object> c = new ArrayList<Object>(size());
			String[] m_preferenceNames = BaseFacesPreferencesBean.this.
				m_preferenceNames;

			for (String prefName : m_preferenceNames) {

				c.add(get(prefName));
			}
			return c;
		}
	}

	/**
	 * @return the actual PortletConfig instance for the current request
	 * or null if not possible to obtain it
	 */
	protected PortletConfig getPortletConfig() {
		// In a portlet, the external context is the PortletConfig itself or a
		// PortletServletContext wrapping it.
		Object ctx = getFacesContext().getExternalContext().getContext();
		if (ctx instanceof PortletConfig) {
			return (PortletConfig) ctx;
		} else if (ctx instanceof PortletServletContext) {
			return ((PortletServletContext) ctx).getPortletConfig();
		} else {
			return null;
		}
	}

	/**
	 * @return portlet preferences for the active portlet, or null outside
	 * of a portlet request
	 * @throws Exception if the preferences cannot be accessed
	 */
	protected PortletPreferences getPreferences() throws Exception {
		FacesContext context = getFacesContext();

		Object request = context.getExternalContext().getRequest();

		// Outside a portlet request this logs and returns null, which initPreferences and
		// updatePreferences treat as nothing to do.
		if (request instanceof PortletRequest) {

			PortletRequest portletRequest = (PortletRequest) request;

			PortletPreferences preferences = portletRequest.getPreferences();

			return preferences;
		} else {

			getFacesContext().getExternalContext().log(
					"Portlet Preferences are only available "
							+ "inside the Portlet Context");
		}
		return null;
	}

}
