/*
 * Resolves top-level EL names inside portlet requests and returns null without marking anything
 * resolved anywhere else. It covers three implicit maps (user info, portlet preferences, role
 * checks), an "active preferences bean" whose name is read per request, and session-scoped managed
 * beans flagged to expire with the page flow. Those beans are created through the JSF bean manager
 * and cached in a PageFlowScopeStorage object kept in the session, so later lookups return the
 * same instance. The preferences map is cached as a request attribute, so each request gets one
 * wrapper. Writes through setValue to any of these names are rejected.
 */
package com.talrero.caf.faces.portlet.el;

import com.sun.faces.application.ApplicationAssociate;
import com.sun.faces.mgbean.BeanBuilder;
import com.sun.faces.mgbean.BeanManager;
import com.sun.faces.mgbean.ManagedBeanInfo;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.annotations.ExpireWithPageFlow;
import com.talrero.caf.faces.bean.BaseFacesPreferencesBean;
import com.talrero.caf.faces.portlet.PageFlowScopeStorage;
import com.talrero.caf.faces.portlet.PortletEnvironmentCheck;
import com.talrero.caf.faces.portlet.servlet.PortletServletRequest;
import com.talrero.caf.faces.util.LogUtils;

import java.beans.FeatureDescriptor;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.PropertyNotWritableException;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.ReadOnlyException;
import javax.portlet.ValidatorException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Portal-only variable resolver.  Plugs in the following implicit
 * variables into the EL:
 * <ul>
 *  <li>{@link "portletPreferences"}: points to a Map with all the portlet
 *      preferences.
 *  <li>{@link "portletUserAttributes"}: points to a Map with all the 
 *      user attributes.  This Map is read-only. 
 *  <li>{@link "portletSecurityRoles"}: points to a generic Map which, 
 *      queried with a role name as key, returns a Boolean indicating 
 *      if the user is in that role.  This Map is read-only. 
 * </ul>
 */
public class PortletVariableResolver extends ELResolver {

	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	public final static String USER_ATTRIBUTES_VAR = "portletUserAttributes";
	public final static String PORTLET_PREFERENCES_VAR = "portletPreferences";
	public final static String SECURITY_ROLES_VAR = "portletSecurityRoles";
	public final static String ACTIVE_PREFERENCES_BEAN_REQUEST_ATTR =
		"ActivePageBeanVariableResolver-activePreferencesBean";
	public final static String ACTIVE_PREFERENCES_BEAN_VAR = "activePreferencesBean";

	/**
	 * Request attribute key under which getValue caches the PortletPreferencesMap, so repeated
	 * "portletPreferences" lookups in one request share one wrapper and its pending changes.
	 */
	private final static String KEY = PortletVariableResolver.class.getName();
	
	/**
	 * Per-thread set of names checked by getPageFlowBean's stack guard; a name present in the set
	 * makes that lookup return null instead of building a bean.
	 */
	static private ThreadLocal<Set<String>> threadLocalNames = new ThreadLocal<Set<String>>() {
		protected Set<String> initialValue() {
			return new HashSet<String>();
		}
	};
	
	// ELResolver methods -------------------------------------------------------
	
	public Class<?> getCommonPropertyType(ELContext ctx, Object base) {
		// A null base means a top-level variable lookup, whose property is always a name string.
		if (base == null) {
			return String.class;
		}
		return null;
	}
	
	public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext ctx, Object base) {
		// No design-time descriptors are offered for the implicit variables.
		return null;
	}

	public Class<?> getType(ELContext ctx, Object base, Object property) {
		FacesContext facesContext = FacesContext.getCurrentInstance();
		Object request = facesContext.getExternalContext().getRequest();

		if (!PortletEnvironmentCheck.isPortletEnvironment()) {
			return null;
		}
		// Both raw portlet requests and the PortletServletRequest wrapper count as portlet
		// requests here, but getValue only builds the preferences map for a raw PortletRequest.
		if (!(request instanceof PortletRequest) && !(request instanceof PortletServletRequest)) {
			return null;
		}

		if (base == null) {
			if (ACTIVE_PREFERENCES_BEAN_VAR.equals(property)) {
				ctx.setPropertyResolved(true);
				return BaseFacesPreferencesBean.class;
			}

			if (USER_ATTRIBUTES_VAR.equals(property)) {
				ctx.setPropertyResolved(true);
				return Map.class;
			}

			if (PORTLET_PREFERENCES_VAR.equals(property)) {
				ctx.setPropertyResolved(true);
				return Map.class;
			}

			if (SECURITY_ROLES_VAR.equals(property)) {
				ctx.setPropertyResolved(true);
				return Map.class;
			}

			// Any other name is tried as an expiring page-flow bean, which may create it as a side
			// effect of asking for its type.
			Object bean = getPageFlowBean(facesContext, (String) property);
			if (bean != null) {
				ctx.setPropertyResolved(true);
				return bean.getClass();
			}
		}
		return null;
	}

	public Object getValue(ELContext ctx, Object base, Object property) {
		FacesContext facesContext = FacesContext.getCurrentInstance();
		Object request = facesContext.getExternalContext().getRequest();

		if (!PortletEnvironmentCheck.isPortletEnvironment()) {
			return null;
		}
		if (!(request instanceof PortletRequest) && !(request instanceof PortletServletRequest)) {
			return null;
		}

		// A non-null base or a non-String property falls through to null, leaving resolution to
		// the rest of the chain.
		if (base == null && property instanceof String) {
			if (ACTIVE_PREFERENCES_BEAN_VAR.equals(property)) { 
			    // The bean name comes from the request map entry "activePreferencesBean" first,
			    // then from the view root's "preferencesBean" attribute; for example, a view with
			    // preferencesBean="prefs" resolves to the bean named prefs.
			    String managedBeanName = (String) facesContext.getExternalContext().getRequestMap().get(ACTIVE_PREFERENCES_BEAN_VAR); 
			    if ( managedBeanName == null ) {
			    	UIComponent viewRoot = facesContext.getViewRoot(); 
			    	if (viewRoot != null) { 							    	
			    		managedBeanName = (String) viewRoot.getAttributes().get("preferencesBean"); 
			    	}
			    }

				if ( !StringTools.isEmpty(managedBeanName) ) {
					Object bean = getPageFlowBean(facesContext, managedBeanName);
					if (bean != null) {
						ctx.setPropertyResolved(true);
					}
					
					// The fallback runs the whole resolver chain for that name, so an ordinary
					// managed bean or other variable can serve as the active preferences bean;
					// that chain sets the resolved flag itself.
					if (bean == null) {
						//Check if we have a non-faces managed bean of 
						//this name.
						bean = ctx.getELResolver().getValue(ctx, null, managedBeanName);
					}

					return bean;
				}
				return null;
			}
			else if (USER_ATTRIBUTES_VAR.equals(property)) {
				ctx.setPropertyResolved(true);
				// The user info map is read from the request attribute named by
				// PortletRequest.USER_INFO and returned as-is, or null if absent.
				Object userInfoMap =
					facesContext.getExternalContext().getRequestMap().get(PortletRequest.USER_INFO);
				return userInfoMap;
			}
			else if (PORTLET_PREFERENCES_VAR.equals(property)) {
				ctx.setPropertyResolved(true);
				// A PortletServletRequest wrapper gets a resolved null here, not a preferences
				// map.
				if (facesContext.getExternalContext().getRequest() instanceof PortletRequest) {
					PortletRequest portletRequest = (PortletRequest) facesContext.getExternalContext().getRequest();
					PortletPreferencesMap map = (PortletPreferencesMap)
						portletRequest.getAttribute(KEY);
					if (map != null) {
						return map;
					}
					else {
						map = new PortletPreferencesMap(portletRequest.getPreferences());
						portletRequest.setAttribute(KEY, map);
						return map;
					}					
				}
				else {
					return null;
				}
			}
			else if (SECURITY_ROLES_VAR.equals(property)) {
				ctx.setPropertyResolved(true);

				// Each key lookup asks the external context at call time whether the user holds
				// that role, e.g. portletSecurityRoles['admin'] gives a Boolean. A new map is
				// built on every resolution and nothing is cached.
				return new AbstractMap<String, Boolean>() {
					public Boolean get(Object key) {
						FacesContext context = FacesContext.getCurrentInstance();
						return context.getExternalContext().isUserInRole((String) key);
					}

					public Set<Entry<String, Boolean>> entrySet() {
						return null;
					}
				};
			}

			Object bean = getPageFlowBean(facesContext, (String) property);
			if (bean != null) {
				ctx.setPropertyResolved(true);
			}
			return bean;
		}

		return null;
	}

	/**
	 * Reports read-only for every input, including names this resolver does not own, and never
	 * marks the property resolved.
	 */
	public boolean isReadOnly(ELContext ctx, Object base, Object property) {
		if (base == null) {
			if (ACTIVE_PREFERENCES_BEAN_VAR.equals(property)) {
				return true;
			}
			
			if (USER_ATTRIBUTES_VAR.equals(property)) {
				return true;
			}
			
			if (PORTLET_PREFERENCES_VAR.equals(property)) {
				return true;
			}

			if (SECURITY_ROLES_VAR.equals(property)) {
				return true;
			}

			FacesContext facesContext = FacesContext.getCurrentInstance();
			Object bean = getPageFlowBean(facesContext, (String) property);
			if (bean != null) {
				return true;
			}
		}
		return true;
	}

	/**
	 * Throws only for the implicit names and for names that yield a page-flow bean; any other name
	 * returns silently without being marked resolved.
	 */
	public void setValue(ELContext ctx, Object base, Object property, Object value) {
		if (base == null) {
			if (ACTIVE_PREFERENCES_BEAN_VAR.equals(property)) {
				throw new PropertyNotWritableException();
			}
			
			if (USER_ATTRIBUTES_VAR.equals(property)) {
				throw new PropertyNotWritableException();
			}

			if (PORTLET_PREFERENCES_VAR.equals(property)) {
				throw new PropertyNotWritableException();
			}
			
			if (SECURITY_ROLES_VAR.equals(property)) {
				throw new PropertyNotWritableException();
			}

			FacesContext facesContext = FacesContext.getCurrentInstance();
			Object bean = getPageFlowBean(facesContext, (String) property);
			if (bean != null) {
				throw new PropertyNotWritableException();
			}
		}
	}

	//-------------------------------------------------------------------------

	/**
	 * Retrieve or instantiate the page flow bean of the specified name.
	 * If such a bean is not instantiated yet, instantiate it and return it.
	 *
	 * @param facesContext facesContext instance for your working environment
	 * @param variableName the name of the page flow bean
	 */
	protected Object getPageFlowBean(FacesContext facesContext, String variableName) {
		//Stack-guard against recursive resolution of the same variable
		if (threadLocalNames.get().contains(variableName)) {
			// A guarded name yields null, so the caller treats it as not a page-flow bean.
			LogUtils.log(LogUtils.LEVEL_TRACE, "PVR Stack guard resolveVariable: " + variableName);
			return null;
		}
		
		Object bean = null;
		// The ApplicationAssociate is cached in the FacesContext attributes under
		// "_applicationassociate", so later lookups in the same request skip the lookup by
		// external context.
		ApplicationAssociate applicationAssociate =
			(ApplicationAssociate) facesContext.getAttributes().get("_applicationassociate");
		if (applicationAssociate == null) {
			applicationAssociate = ApplicationAssociate.getInstance(facesContext.getExternalContext());
			facesContext.getAttributes().put("_applicationassociate", applicationAssociate);
		}
		if (applicationAssociate != null) {
			BeanManager beanManager = applicationAssociate.getBeanManager();
			if (beanManager != null) {
				BeanBuilder builder = beanManager.getBuilder(variableName);
				if (builder != null) {
					String scope = builder.getScope();
					// Only session-scoped managed beans are candidates; beans in any other scope
					// give null here and are left to other resolvers.
					if ("session".equals(scope)) {
						Class<?> beanClass = builder.getBeanClass();
						boolean expireWithPageFlow = false;

						// A bean expires with the page flow if its class carries
						// @ExpireWithPageFlow or its managed-bean config has property
						// expireWithPageFlow with the exact string "true"; a value of "TRUE" does
						// not match.
						if (beanClass.getAnnotation(ExpireWithPageFlow.class) != null) {
							expireWithPageFlow = true;
						}
						else {
							List<ManagedBeanInfo.ManagedProperty> managedProperties = builder.getManagedBeanInfo().getManagedProperties();
							if (managedProperties != null) {
								for (ManagedBeanInfo.ManagedProperty managedProperty : managedProperties) {
									if ("expireWithPageFlow".equals(managedProperty.getPropertyName()) &&
										"true".equals(managedProperty.getPropertyValue())) {
										expireWithPageFlow = true;
										break;
									}
								}
							}
						}

						if (expireWithPageFlow) {
							Map sessionMap = facesContext.getExternalContext().getSessionMap();
							PageFlowScopeStorage pageFlowStorage =
								(PageFlowScopeStorage) sessionMap.get(PageFlowScopeStorage.SESSION_ATTR);
							//Reading the session map may throw IllegalStateException
							//when the session has been invalidated.
							try {
								pageFlowStorage =
									(PageFlowScopeStorage) sessionMap.get(PageFlowScopeStorage.SESSION_ATTR);
							} catch (IllegalStateException ise) {
								logger.info("Invalid session detected while getting the PageFlowScopeStorage attribute.");
								pageFlowStorage = null;
							}
														
							// The storage is created on first need and put into the session so
							// every later request in that session shares it.
							if (pageFlowStorage == null) {
								pageFlowStorage = new PageFlowScopeStorage(facesContext);
								sessionMap.put(PageFlowScopeStorage.SESSION_ATTR, pageFlowStorage);
							}
							// An already built bean is returned as is, so each name maps to one
							// instance per storage.
							bean = pageFlowStorage.getBean(variableName);
							if (bean != null) {
								return bean;
							}

							BeanBuilder bb = beanManager.getBuilder(variableName);
							// Creating a session-scoped bean through the bean manager can write it
							// into the session map under its name. The prior entry is saved here
							// and restored in the finally block, so the session map ends as it
							// was, whether or not creation throws.
							Object sessionVal = sessionMap.get(variableName);
							try {
								bean = beanManager.create(variableName, bb, facesContext);
							}
							finally {
								//Restore session-stored value (or lack of)
								if (sessionVal != null)
									sessionMap.put(variableName, sessionVal);
								else
									sessionMap.remove(variableName);
							}
							// Caching the new bean makes the next lookup of this name return it
							// from the storage at the earlier check.
							pageFlowStorage.setBean(variableName, bean);
						}
					}
				}
			}
		}
		return bean;
	}
	
	//---------------------------------------------------------------------
	
	public static class PortletPreferencesMap implements Map<String, Object> {

		private PortletPreferences portletPreferences;
		private Map<String, Object> map;

		/**
		 * Takes a snapshot copy of the preferences' map at construction, and every read method
		 * serves from that copy. The constructor is package-private, and an absent preferences
		 * object fails at once.
		 */
		PortletPreferencesMap(PortletPreferences portletPreferences) {
			if (portletPreferences == null) {
				throw new NullPointerException("PortletPreferences object is not available");
			}

			this.portletPreferences = portletPreferences;
			this.map = new HashMap<String, Object>(portletPreferences.getMap());
		}

		public int size() {
			return this.map.size();
		}

		public void clear() {
			// Preferences cannot be removed through this map, so clear and remove always throw,
			// and the collection views are unmodifiable.
			throw new UnsupportedOperationException();
		}

		public boolean isEmpty() {
			return this.map.isEmpty();
		}

		public boolean containsKey(Object key) {
			return this.map.containsKey(key);
		}

		public boolean containsValue(Object value) {
			return this.map.containsValue(value);
		}

		public Collection<Object> values() {
			return Collections.unmodifiableCollection(map.values());
		}

		/**
		 * Each entry goes through put, so the same type filtering applies. A read-only key throws
		 * partway, and entries applied before it stay set.
		 */
		public void putAll(Map<? extends String, ?> t) {
			Iterator<? extends String> it = t.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				Object value = t.get(key);
				this.put(key, value);
			}
		}

		public Set<Map.Entry<String, Object>> entrySet() {
			return Collections.unmodifiableSet(map.entrySet());
		}

		public Set<String> keySet() {
			return Collections.unmodifiableSet(map.keySet());
		}

		/**
		 * String values come back unchanged, and a one-element array is unwrapped: {"blue"} gives
		 * "blue", {"a","b"} gives the array itself. A missing key or any other value type gives
		 * null.
		 */
		public Object get(Object key) {
			Object value = map.get(key);

			if (value instanceof String) {
				return (String) value;
			}
			if (value instanceof String[]) {
				String[] values = (String[]) value;
				if (values != null && values.length == 1) {
					return values[0];
				}
				else {
					return values;
				}
			}
			return null;
		}

		public Object remove(Object key) {
			throw new UnsupportedOperationException();
		}

		/**
		 * Strings go to setValue and string arrays to setValues; any other value type is ignored.
		 * The argument is returned, not the previous value. A read-only preference surfaces as
		 * UnsupportedOperationException.
		 */
		public Object put(String key, Object value) {
			try {
				if (value instanceof String) {
					this.portletPreferences.setValue(key, (String) value);
				}
				else if (value instanceof String[]) {
					this.portletPreferences.setValues(key, (String[]) value);
				}
			}
			catch(ReadOnlyException e) {
				throw new UnsupportedOperationException(e.getMessage());
			}

			return value;	
		}

		/**
		 * Changes made through put are only persisted when this is called, and portlet validation
		 * or I/O failures propagate to the caller.
		 */
		public void store() throws IOException, ValidatorException {
			this.portletPreferences.store();
		}

	}
}
