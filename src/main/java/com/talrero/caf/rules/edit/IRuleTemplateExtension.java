package com.talrero.caf.rules.edit;

import java.lang.reflect.InvocationTargetException;

/**
 * Hook that turns a template method plus condition and action text into a rule under a rule type
 * and category.
 */
public interface IRuleTemplateExtension {

    /**
     * Creates a rule.
     * @param m method
     * @param sp service parameters
     * @param signature signature
     * @param conditionText condition
     * @param actions actions
     * @return true if creation succeeds, false otherwise
     * @throws InvocationTargetException when a rule cannot be created
     */
	boolean createRule(Object m, Object sp, String signature, String conditionText, String actions) throws InvocationTargetException;

	/** 
	 * Returns rule type of the rule execution context.
	 * @return
	 */
    String getRuleType();

    /**
     * Returns where rule execution context is located in the tree of rule categories. Category parts are divided by "." Example: finance.accounting.ap.
     * @return dot-separated path in the category tree
     */
    String getRuleCategory();
	
    /**
     * Sets template name.
     * @param name
     */
    void setTemplateName(String name);
    
    /**
     * Returns template name.
     * @return
     */
    String getTemplateName();
}
