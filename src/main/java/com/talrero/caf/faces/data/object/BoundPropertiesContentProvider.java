package com.talrero.caf.faces.data.object;

import com.sun.faces.application.ValueExpressionValueBindingAdapter;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.data.IContentProvider;
import com.talrero.caf.faces.data.IUpdateableContentProvider;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ExpressionFactory;
import javax.el.PropertyNotFoundException;
import javax.el.ValueExpression;
import javax.faces.application.Application;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * A content provider that retrieves properties from a wrapped content
 * provider, using EL expressions evaluated based on an 'alias' of the
 * wrapped content provider.
 */
public class BoundPropertiesContentProvider implements IContentProvider, IUpdateableContentProvider {
	/**
	 * Content provider to wrap and retrieve values from.
	 */
	protected IContentProvider m_provider;

	/**
	 * Map of keys to value expressions (Map of String to ValueExpression).
	 */
	protected Map<String, ValueExpression> m_keys;

	/**
	 * An alias to access the wrapped content provider with.  Thus a key in this
	 * content provider is mapped to an EL expression using this variable in the
	 * declared keys.
	 */
	protected String m_var;

	/**
	 * Default constructor.
	 */
	public BoundPropertiesContentProvider() {
		super();
	}

	/**
	 * Create a new bound properties content provider, that uses the specified
	 * expressions to retrieve the values from the wrapped content provider.
	 * @param provider Wrapped content provider.
	 * @param keys Value expressions, a map of String to ValueExpression or ValueBinding.
	 * @param var The alias of the wrapped content provider to use in the value
	 * bindings.
	 */
	public BoundPropertiesContentProvider(IContentProvider provider, Map<String, ?> keys, String var) {
		this();
		this.setProvider(provider);
		if (keys != null) {
			// A LinkedHashMap keeps the caller's key order; values that are neither expressions
			// nor bindings are dropped without error.
			Map<String, ValueExpression> expressionKeys = new LinkedHashMap<String, ValueExpression>();

			Set<String> keySet = keys.keySet();
			for (String key : keySet) {
				Object value = keys.get(key);
				if (value instanceof ValueExpression) {
					expressionKeys.put(key, (ValueExpression) value);
				} else if (value instanceof ValueBinding) {
					expressionKeys.put(key, new ValueExpressionValueBindingAdapter((ValueBinding) value));
				}
			}
			this.setKeyExpressions(expressionKeys);
		} else {
			this.setKeyExpressions(null);
		}
		this.setVar(var);
	}

	/**
	 * Utility method to return a Map instance that maps every value in the wrapped
	 * provider to a ValueBinding for the resolution of this values on a
	 * BoundPropertiesContentProvider.
	 * @param provider
	 * @param var
	 * @return
	 * @deprecated Use createDefaultKeyExpressions() instead.
	 */
	@Deprecated
	public static Map<String, ValueBinding> createDefaultKeys(IContentProvider provider, String var) {
		Object[] providerKeys = provider.getPropertyKeys();
		Map<String, ValueBinding> keys = new LinkedHashMap<String, ValueBinding>(providerKeys.length * 2);
		Application app = FacesContext.getCurrentInstance().getApplication();
		for (Object k : providerKeys) {
			String s = String.valueOf(k);
			// Builds "#{var.key}", e.g. var "row" and key "name" give "#{row.name}", so each key
			// reads the same-named property through the alias.
			String expr = new StringBuilder(32).append("#{").append(var).append(".").append(s).append("}").toString();
			ValueBinding binding = app.createValueBinding(expr);
			keys.put(s, binding);
		}
		return keys;
	}

	/**
	 * Utility method to return a Map instance that maps every value in the wrapped
	 * provider to a ValueExpression for the resolution of this values on a
	 * BoundPropertiesContentProvider.
	 * @param provider
	 * @param var
	 * @return
	 */
	public static Map<String, ValueExpression> createDefaultKeyExpressions(IContentProvider provider, String var) {
		Object[] providerKeys = provider.getPropertyKeys();
		Map<String, ValueExpression> keys = new LinkedHashMap<String, ValueExpression>(providerKeys.length * 2);
		FacesContext ctx = FacesContext.getCurrentInstance();
		ELContext elContext = ctx.getELContext();
		ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();
		for (Object k : providerKeys) {
			String s = String.valueOf(k);
			String expr = new StringBuilder(32).append("#{").append(var).append(".").append(s).append("}").toString();
			ValueExpression binding = expressionFactory.createValueExpression(elContext, expr, Object.class);
			keys.put(s, binding);
		}
		return keys;
	}

	/**
	 * Returns a textual description of this provider.
	 * @return Provider description.
	 */
	public String toString() {
		return this.getProvider() != null ? String.valueOf(this.getProvider()) : "null";
	}

	/**
	 * Gets all properties keys this content provider can return data for.
	 * @return The property keys.
	 */
	public Object[] getPropertyKeys() {
		return this.getKeyExpressions() != null ? this.getKeyExpressions().keySet().toArray() : new Object[0];
	}

	/**
	 * Gets the type of the property represented by the specified property key.
	 * @param propertyKey Property key.
	 * @return The type.
	 * @throws PropertyNotFoundException if the key does not represent a known
	 * property.
	 */
	public Class<?> getType(Object propertyKey) throws PropertyNotFoundException {
		// Checked first so an unknown key, or a null key map, fails with PropertyNotFoundException
		// rather than a null expression.
		if (!this.hasProperty(propertyKey)) {
			throw new PropertyNotFoundException(propertyKey != null ? String.valueOf(propertyKey) : "null");
		}
		ValueExpression expr = this.getKeyExpressions().get(propertyKey);
		String var = this.getVar();

        // The alias is published in the request map only while the expression is evaluated, so
        // each expression resolves against this provider.
        FacesContext ctx = FacesContext.getCurrentInstance();
        Map<String, Object> rq = ctx.getExternalContext().getRequestMap();
        Object oldValue = rq.get(var);
        try {
            rq.put(var, this.getProvider());
            return expr.getType(ctx.getELContext());
        } finally {
        	// The previous request value is put back, or the entry is removed, even when
        	// evaluation throws; a previous null value ends up removed rather than kept as null.
        	if (oldValue != null) {
        		rq.put(var, oldValue);
        	} else {
        		rq.remove(var);
        	}
        }
	}

	/**
	 * Gets the value of the property represented by the specified property key.
	 * @param propertyKey Property key.
	 * @return The property value.
	 */
	public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException {
		if (!this.hasProperty(propertyKey)) {
			throw new PropertyNotFoundException(propertyKey != null ? String.valueOf(propertyKey) : "null");
		}
		ValueExpression expr = this.getKeyExpressions().get(propertyKey);
		String var = this.getVar();

        FacesContext ctx = FacesContext.getCurrentInstance();
        Map<String, Object> rq = ctx.getExternalContext().getRequestMap();
        Object oldValue = rq.get(var);
        try {
            // The same bind, evaluate and restore steps as in getType; nested providers that use
            // the same alias each see their own provider.
            rq.put(var, this.getProvider());
            return expr.getValue(ctx.getELContext());
        } finally {
        	if (oldValue != null) {
        		rq.put(var, oldValue);
        	} else {
        		rq.remove(var);
        	}
        }
	}

	/**
	 * Checks whether the current object represents a property on this content
	 * provider.
	 * @param propertyKey Property key.
	 * @return <code>true</code> if the object does represent a property,
	 * <code>false</code> if it does not.
	 */
	public boolean hasProperty(Object propertyKey) {
		return this.getKeyExpressions() != null && this.getKeyExpressions().containsKey(propertyKey);
	}

	/**
	 * Checks whether this property is read-only, i.e. cannot be set.
	 * @param propertyKey Property key.
	 * @return <code>true</code> if the property is read-only, <code>false</code>
	 * if is is not.
	 */
	public boolean isReadOnly(Object propertyKey) throws ELException, PropertyNotFoundException {
		if (!this.hasProperty(propertyKey)) {
			throw new PropertyNotFoundException(propertyKey != null ? String.valueOf(propertyKey) : "null");
		}
		ValueExpression expr = this.getKeyExpressions().get(propertyKey);
		String var = this.getVar();

        FacesContext ctx = FacesContext.getCurrentInstance();
        Map<String, Object> rq = ctx.getExternalContext().getRequestMap();
        Object oldValue = rq.get(var);
        try {
            rq.put(var, this.getProvider());
            // Evaluated with the alias bound, since whether the path is writable depends on the
            // object it resolves to.
            return expr.isReadOnly(ctx.getELContext());
        } finally {
        	if (oldValue != null) {
        		rq.put(var, oldValue);
        	} else {
        		rq.remove(var);
        	}
        }
	}

	/**
	 * Sets the value of the property referenced by the specified property key.
	 * @param propertyKey Property key.
	 * @param value New value for the property.
	 */
	public void setValue(Object propertyKey, Object value) throws ELException, PropertyNotFoundException {
		if (!this.hasProperty(propertyKey)) {
			throw new PropertyNotFoundException(propertyKey != null ? String.valueOf(propertyKey) : "null");
		}
		ValueExpression expr = this.getKeyExpressions().get(propertyKey);
		String var = this.getVar();

        FacesContext ctx = FacesContext.getCurrentInstance();
        Map<String, Object> rq = ctx.getExternalContext().getRequestMap();
        Object oldValue = rq.get(var);
        try {
            rq.put(var, this.getProvider());
            // The write goes through the expression, so it changes the wrapped provider, or
            // whatever the path reaches, not this object.
            expr.setValue(ctx.getELContext(), value);
        } finally {
        	if (oldValue != null) {
        		rq.put(var, oldValue);
        	} else {
        		rq.remove(var);
        	}
        }
	}

	/**
	 * Returns the value of the <code>provider</code> property.
	 * @return The wrapped content provider.
	 */
	public IContentProvider getProvider() {
		return m_provider;
	}

	/**
	 * Sets the value of the <code>provider</code> property.
	 * @param provider The wrapped content provider.
	 */
	public void setProvider(IContentProvider provider) {
		m_provider = provider;
	}

	/**
	 * Returns the value of the <code>key</code> property.
	 * @return The map of all declared keys in this content provider.
	 * @deprecated Use #getKeyExpressions() instead.
	 */
	@Deprecated
	public Map<String, ValueBinding> getKeys() {
		Map<String, ValueExpression> keyExpressions = this.getKeyExpressions();
		if (keyExpressions == null) {
			return null;
		}
		Map<String, ValueBinding> keyBindings = new LinkedHashMap<String, ValueBinding>();
		Set<Map.Entry<String, ValueExpression>> entrySet = keyExpressions.entrySet();
		for (Map.Entry<String, ValueExpression> entry : entrySet) {
			// A new map is built on each call, so changes made to the returned bindings do not
			// reach this provider.
			keyBindings.put(entry.getKey(), ComponentUtils.wrapExpression(entry.getValue()));
		}
		return keyBindings;
	}

	/**
	 * Sets the value of the <code>key</code> property.
	 * @param keys The map of all keys to declare in this content provider.
	 * @deprecated Use #setKeyExpressions(Map) instead.
	 */
	@Deprecated
	public void setKeys(Map<String, ValueBinding> keys) {
		// A null argument leaves an empty map rather than null, unlike setKeyExpressions(null);
		// both end up with hasProperty returning false for every key.
		Map<String, ValueExpression> keyExpressions = new LinkedHashMap<String, ValueExpression>();
		if (keys != null) {
			Set<Map.Entry<String, ValueBinding>> entrySet = keys.entrySet();
			for (Map.Entry<String, ValueBinding> entry : entrySet) {
				keyExpressions.put(entry.getKey(), new ValueExpressionValueBindingAdapter(entry.getValue()));
			}
		}
		this.setKeyExpressions(keyExpressions);
	}

	/**
	 * Returns the value of the <code>key</code> property.
	 * @return The map of all declared keys in this content provider.
	 */
	public Map<String, ValueExpression> getKeyExpressions() {
		return m_keys;
	}

	/**
	 * Sets the value of the <code>key</code> property.
	 * @param keys The map of all keys to declare in this content provider.
	 */
	public void setKeyExpressions(Map<String, ValueExpression> keys) {
		m_keys = keys;
	}

	/**
	 * Gets the current value of the <code>var</code> property.
	 * @return Value of the <code>var</code> property.
	 */
	public String getVar() {
		return m_var;
	}
	
	/**
	 * Sets the new value for the <code>var</code> property.
	 * @param var The new value for the <code>var</code> property.
	 */
	public void setVar(String var) {
		m_var = var;
	}
}
