package com.talrero.caf.faces.search.saved;

import com.talrero.caf.common.ListTools;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.search.query.ISearchQueryFactory;

import java.io.Serializable;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

/**
 * This saved search provider uses a simple string to map to store the saved
 * searches.
 */
public class SimpleSavedSearchProvider extends BaseSavedSearchProvider implements
        ISavedSearchProvider, Serializable {

    private static final long serialVersionUID = 7165622076969970080L;

    /**
     * Constructor.
     * 
     * @param searchQueryFactory
     *            search query factory
     */
    public SimpleSavedSearchProvider(ISearchQueryFactory searchQueryFactory) {
        super(searchQueryFactory);
    }

    /**
     * Get the saved searches string.
     * 
     * @return saved searches as a string
     */
    protected String getSavedSearchesString() {
        // The cast assumes the savedSearchMap property resolves to a String or null.
        return (String)resolveExpression("#{activePreferencesBean.savedSearchMap}");
    }

    /**
     * Persist the saved searches to the property store.
     */
    protected void persistSavedSearchesString() {
        FacesContext facesContext = ContextUtils.getFacesContext();
        ELContext elContext = facesContext.getELContext();
        ExpressionFactory expressionFactory = facesContext.getApplication()
                .getExpressionFactory();

        ValueExpression ve = expressionFactory.createValueExpression(
                elContext, "#{activePreferencesBean.savedSearchMap}",
                String.class);
        // The whole in-memory map is serialized and replaces the stored string; entries absent
        // from the map are dropped from the preferences.
        String savedSearchesString = ListTools.mapToString(getSavedSearchesMap());
        ve.setValue(elContext, savedSearchesString);

        // The value is set before storePreferences is invoked, so the store sees the new string.
        MethodExpression me = expressionFactory.createMethodExpression(
                elContext, "#{activePreferencesBean.storePreferences}", null,
                new Class[0]);
        me.invoke(elContext, new Object[] {});

    }

    /**
     * Resolve the specified expression.
     * 
     * @param expression
     *            string expression
     * @return expression reference as a string or object
     */
    protected Object resolveExpression(String expression) {
        Object value = null;

        // A string is treated as an expression only when "#{" appears before the first "}";
        // anything else, such as "}#{", is returned unchanged as a literal.
        if ((expression.indexOf("#{") != -1)
                && (expression.indexOf("#{") < expression.indexOf('}'))) {
            FacesContext facesContext = ContextUtils.getFacesContext();
            ELContext elContext = facesContext.getELContext();
            ExpressionFactory expressionFactory = facesContext.getApplication()
                    .getExpressionFactory();
            ValueExpression ve = expressionFactory.createValueExpression(
                    elContext, expression, Object.class);
            value = ve.getValue(elContext);
        } else {
            // It is a literal
            value = expression;
        }
        return value;
    }

}
