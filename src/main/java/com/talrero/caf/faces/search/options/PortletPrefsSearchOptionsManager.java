package com.talrero.caf.faces.search.options;

import com.talrero.caf.common.CommonException;
import com.talrero.caf.common.EqualsUtil;
import com.talrero.caf.common.ObjectUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ELException;
import javax.el.ExpressionFactory;
import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

/**
 * This search option manager uses backing portlet preferences to store search
 * options.
 */
public class PortletPrefsSearchOptionsManager implements ISearchOptionsManager,
        Serializable {
    private static final long serialVersionUID = 4737792711000848984L;

    /**
     * Get the search options based on values in active preferences bean.
     * 
     * @return Map of search options
     */
    public Map<String, Object> getSearchOptions() {
        Map<String, Object> optionsMap = new HashMap<String, Object>();

        optionsMap.put("initialSearchTab",
                getValue(getExpressionString("initialSearchTab")));

        optionsMap
                .put("initialSelectedSavedSearch",
                        getValue(getExpressionString("initialSelectedSavedSearch")));

        optionsMap.put("runSearchOnDisplay",
                getValue(getExpressionString("runSearchOnDisplay")));

        optionsMap.put("lastSearchState",
                getValue(getExpressionString("lastSearchState")));

        optionsMap.put("maxResults",
                getValue(getExpressionString("maxResults")));

        optionsMap.put("noMaxResults",
                getValue(getExpressionString("noMaxResults")));

        // The returned map cannot be modified; callers change options through updateSearchOptions
        // instead.
        return Collections.unmodifiableMap(optionsMap);
    }

    /**
     * Test whether the specified options map key represents a "persisted"
     * search option.
     * 
     * @param key
     *            the options map key
     * @return true if this is persisted
     */
    protected boolean isPersistedSearchOption(String key) {
        // lastSearchState is the single option kept out of the persisted set; every other key,
        // including unknown ones, counts as persisted.
        if ("lastSearchState".equals(key)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Update the portlet prefs with the supplied info.
     * 
     * @param optionsMap
     *            Map of search options
     */
    public void updateSearchOptions(Map<String, Object> optionsMap) {

        // Only a change to a persisted option triggers a store; a change to lastSearchState alone
        // is written to the bean but never stored.
        boolean hasChangedPersistableValue = false;

        Iterator<Map.Entry<String, Object>> it = optionsMap.entrySet()
                .iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            String key = entry.getKey();
            // Every entry is written, persisted or not, so the bean always reflects the whole map
            // even when nothing is stored afterwards.
            boolean isChanged = setValue(getExpressionString(key), entry
                    .getValue());
            if (isPersistedSearchOption(key)) {
                // Short-circuit OR keeps the flag true once set; setValue is still called for
                // every key because it runs before this test.
                hasChangedPersistableValue = hasChangedPersistableValue
                        || isChanged;
            }
        }

        // Store preferences

        if (hasChangedPersistableValue) {
            // Preferences are stored at most once per update, after all values are set, rather
            // than once per changed key.
            FacesContext facesContext = FacesContext.getCurrentInstance();
            ELContext elContext = facesContext.getELContext();
            ExpressionFactory expressionFactory = facesContext.getApplication()
                    .getExpressionFactory();

            MethodExpression me = expressionFactory.createMethodExpression(
                        elContext,
                        "#{activePreferencesBean.storePreferences}", null,
                        new Class[0]);

            me.invoke(elContext, new Object[] {});

        }
    }

    //----------------------------------------------------------------------------------------------------
    //
    // ------------------------------ Utility Methods ---------------------------
    //
    //----------------------------------------------------------------------------------------------------

    /**
     * Create the expression string for the specified preference name.
     * 
     * @param prefName
     *            Name of portlet preference
     * @return expression based on portlet preference
     */
    protected String getExpressionString(String prefName) {
        // The preference name is inserted as is, so "maxResults" becomes
        // "#{activePreferencesBean.maxResults}".
        StringBuffer buffer = new StringBuffer();

        buffer.append("#{activePreferencesBean.");
        buffer.append(prefName);
        buffer.append("}");

        return buffer.toString();
    }

    /**
     * Utility to get value of the specified expression.
     * 
     * @param expression
     *            expression string
     * @return expression value as an object
     */
    protected Object getValue(String expression) {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        ELContext elContext = facesContext.getELContext();
        ExpressionFactory expressionFactory = facesContext.getApplication()
                .getExpressionFactory();
        ValueExpression ve = expressionFactory.createValueExpression(
                elContext, expression, Object.class);
        // When no expression is produced, the option is reported as null.
        if (ve != null) {
            return ve.getValue(elContext);
        } else {
            return null;
        }
    }

    /**
     * Utility to set the value referenced by the specified expression.
     * 
     * @param expression
     *            expression string
     * @param value
     *            value to store
     * @return true if the new value to store is different from the old value
     */
    protected boolean setValue(String expression, Object value) {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        ELContext elContext = facesContext.getELContext();
        ExpressionFactory expressionFactory = facesContext.getApplication()
                .getExpressionFactory();
        ValueExpression ve = expressionFactory.createValueExpression(
                elContext, expression, Object.class);
        if (ve != null) {
            try {
                // The incoming value is converted to the bean property's type first, so a string
                // such as "10" can be compared with and stored into a typed property.
                Class<?> type = ve.getType(elContext);
                Object oldValue = ve.getValue(elContext);
                Object convertedValue = ObjectUtil.convertToType(value, type);
                // Equality is tested on the converted value, so an input that converts to the
                // current value counts as unchanged and is not written.
                boolean changed = !EqualsUtil.areEqual(oldValue, convertedValue);
                if (changed) {
                    ve.setValue(elContext, convertedValue);
                }
                return changed;
            } catch (CommonException e) {
                // Conversion failures surface as ELException, the same exception family the EL
                // calls around it throw.
                throw new ELException(e);
            }
        } else {
            // With no expression nothing is written, and the key never forces a store.
            return false;
        }
    }

}
