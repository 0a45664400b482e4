package com.talrero.caf.rules.edit.editor.impl;

import com.talrero.caf.common.EqualsUtil;
import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.IRuleParser;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.edit.IRuleEditingSession;
import com.talrero.caf.rules.edit.editor.ExpressionBuilderValidationException;
import com.talrero.caf.rules.edit.editor.IExpressionBuilder;
import com.talrero.caf.rules.impl.RuleContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for builders: holds id, display name, category, rule type, initial expression and string
 * attributes; equality uses only id and attributes.
 */
public abstract class AbstractExpressionBuilder implements Comparable<AbstractExpressionBuilder>, IExpressionBuilder {

    /*
     * The category of the builder
     */
    private String category;

    /*
     * The id of the builder
     */
    private String id;

    /*
     * The display name of the builder
     */
    private String displayName;

    /*
     * The description of the builder - description is allowed to be null
     */
    private String description;

    /*
     * An initial expression for the builder
     */
    private String initExpression;

    /*
     * The rule type supported by the builder
     */
    private String ruleType;

    /*
     * The arbitrary key:value attribute set for understanding by the consumer
     * of the builder. Any changes to the attributes are to be local to that
     * builder.
     */
    private Map<String, String> attributes = new HashMap<String, String>();

    /**
     * Attribute keys a UI can read to label a field, prefill its value and label a button.
     */
    public static final String ATTRIBUTE_FIELD_LABEL = "label";
    public static final String ATTRIBUTE_FIELD_VALUE = "value";
    public static final String ATTRIBUTE_FIELD_BUTTON_LABEL = "button.label";

    /**
     * No-arg form leaves all fields null; callers must set id and display name before sorting or
     * comparing.
     */
    public AbstractExpressionBuilder() {
    }

    /**
     * @param id
     * @param displayName
     * @param initExpression
     * @param ruleType
     */
    public AbstractExpressionBuilder(String id, String displayName, String initExpression, String ruleType) {
        // Category is never set by the constructors; it stays null until setCategory, and
        // ExpressionBuilderManager files by it.
        this.id = id;
        this.displayName = displayName;
        this.initExpression = initExpression;
        this.ruleType = ruleType;
    }

    public AbstractExpressionBuilder(String id, String displayName, String initExpression) {
        this(id, displayName, initExpression, null);
    }

    /**
     * @param id
     * @param displayName
     */
    public AbstractExpressionBuilder(String id, String displayName) {
        this(id, displayName, null, null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.talrero.caf.rules.edit.editor.IExpressionBuilder#getCategory()
     */
    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.rules.edit.editor.IExpressionBuilder#getId()
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.talrero.caf.rules.edit.editor.IExpressionBuilder#getDisplayName()
     */
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.rules.edit.editor.IExpressionBuilder#getRuleType()
     */
    public String getRuleType() {
        return ruleType;
    }

    public String getInitExpression() {
        return initExpression;
    }

    public void setInitExpression(String expression) {
        initExpression = expression;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.talrero.caf.rules.edit.editor.IExpressionBuilder#getDescription()
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.talrero.caf.rules.edit.editor.IExpressionBuilder#getAttribute(
     * java.lang.String)
     */
    public String getAttribute(String name) {
        return attributes.get(name);
    }

    /**
     * Returns the live map, so changes by the caller alter this builder and its hashCode.
     */
    public Map<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes) {
        // Null is accepted here, but getAttribute then throws; equals and hashCode tolerate it.
        this.attributes = attributes;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.talrero.caf.rules.edit.editor.IExpressionBuilder#isConfigurable()
     */
    public boolean isConfigurable() {
        // Subclasses that offer a properties editor override this to return true.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.rules.edit.editor.IExpressionBuilder#validate()
     */
    public abstract void validate() throws ExpressionBuilderValidationException;

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.rules.edit.editor.IExpressionBuilder#getExpressionText()
     */
    public abstract String getExpressionText();

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.rules.edit.editor.IExpressionBuilder#getDisplayText()
     */
    public abstract String getDisplayText();

    /**
     * Parses the current expression text with the session's parser and validates it in a fresh
     * context; parse or validation problems surface as RuleException.
     */
    public void validateExpressionText(IRuleEditingSession ruleEditingSession) throws RuleException {
        String expression = getExpressionText();
        IRuleContext ruleContext = new RuleContext();
        // Marks the context as validating, so the term is checked rather than run for real.
        ruleContext.getRuleContextPolicy().setCurrentlyValidating(true);
        IRuleBuilder ruleBuilder = ruleEditingSession.getRuleBuilder();
        IRuleParser ruleParserInstance = ruleBuilder.getRuleParserInstance();
        ITerm term = ruleParserInstance.parseTerm(expression);
        term.validate(ruleContext);
    }

    /**
     * Reads a string attribute from the given map.
     * 
     * @param attribMap
     *                the value map which we wish to set the object attrib
     * @param key
     *                the key
     * @return the String value of the object. Note that the contract is
     *         different than the direct Map operation. Here we retrun ""
     *         rather than null.
     */
    protected String getStringAttrib(Map<String, String> attribMap, String key) {
        // Missing map or missing key both give an empty string, never null.
        String retStr = "";
        if (attribMap != null) {
            Object obj = attribMap.get(key);
            if (obj == null) {
                retStr = "";
            } else if (obj instanceof String) {
                retStr = (String) obj;
            } else {
                // Non-string values can only arrive through unchecked casts; they are turned into
                // text.
                retStr = obj.toString();
            }
        }
        return retStr;
    }

    /**
     * Reads an integer attribute from the given map.
     * 
     * @param attribMap
     *                the value map which we wish to set the object attrib
     * @param key
     *                the key
     * @return the int value of the object, or defaultValue if it is missing
     *         or cannot be parsed.
     */
    protected int getIntegerAttrib(Map<String, String> attribMap, String key, int defaultValue) {
        int retValue = defaultValue;
        // Unlike getStringAttrib, a null map throws here.
        Object obj = attribMap.get(key);
        if (obj instanceof Integer) {
            retValue = ((Integer) obj).intValue();
        } else if (obj instanceof String) {
            try {
                // For example "42" gives 42, while "4.2" or " 42" keep the default.
                retValue = Integer.parseInt((String) obj);
            } catch (NumberFormatException e) {
                // keep the default value
            }
        }
        return retValue;
    }

    protected boolean getBooleanAttribute(Map<String, String> attribMap, String key, boolean _default) {
        // Null map throws; a missing key gives the default.
        String value = attribMap.get(key);
        if (value == null) {
            return _default;
        }
        // Only "true", ignoring case, is true; any other present value, such as "yes", is false.
        return Boolean.parseBoolean(value);
    }

    protected String getExpressionString(String expression) {
        return expression;
    }

    public int compareTo(AbstractExpressionBuilder otherBuilder) {
        // Sorts by display name; a null display name on either side throws NullPointerException.
        return this.getDisplayName().compareTo(otherBuilder.getDisplayName());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same fields as equals, so equal builders hash equal; changing attributes or id
        // after putting a builder in a hash set loses it.
        result = prime * result + ((attributes == null) ? 0 : attributes.hashCode());
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match, so builders of different subclasses with the same id and attributes
        // are not equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        AbstractExpressionBuilder other = (AbstractExpressionBuilder) obj;
        if (attributes == null) {
            if (other.attributes != null) {
                return false;
            }
        } else if (!EqualsUtil.areEqual(attributes, other.attributes)) {
            return false;
        }
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }

}
