package com.talrero.caf.rules.edit.editor;

import com.talrero.caf.rules.edit.IRuleEditingSession;

import java.util.Map;

/**
 * This class is used to refer to a component capable of props tree UI
 * representation, as well as offering validation, as well as the ability to
 * serialize/deserialize to string representation.
 * 
 * <p>
 * Implementations may need to keep a reference to the original element in the
 * rule
 */
public interface IExpressionBuilder {

    /**
     * Key under which ExpressionBuilderManager files the builder; it should stay stable once
     * registered.
     */
    String getCategory();

    /**
     * The Id of the builder, used to distinguish a specific one.
     * 
     * @return
     */
    String getId();

    /** Display name of the builder */
    String getDisplayName();

    /**
     * May return null.
     */
    String getDescription();

    /**
     * The rule type supported by the builder. For the rule types see
     * IRuleManagementService.RULE_TYPE_*. If the builder supports multiple rule
     * types, use the .*? suffix (e.g. BizPol.*?)
     * 
     * @return
     */
    String getRuleType();

    /**
     * Has a configurable (via properties editor) state. If true, this means
     * that some editor is provided to configure the state of the builder. For
     * ActionTypes
     * 
     * @return
     */
    boolean isConfigurable();

    /**
     * Validate that the builder is in a consistent state.
     * 
     * @throws ExpressionBuilderValidationException
     */
    void validate() throws ExpressionBuilderValidationException;

    /**
     * Return the expression text content to be written in the rule source.
     * 
     * @return
     */
    String getExpressionText();

    /**
     * Return the displayable value of the builder - which will appear in the
     * condition's constant binding. TODO: I think that the displayText is not
     * the correct term, when it is used for actions.
     * 
     * @return
     */
    String getDisplayText();

    /**
     * Get named attribute of the builder. Example: "username" attribute of a
     * contains action type. Used with respect to the id attrib of the builder,
     * which is typically used for the attribute name.
     * 
     * @param name
     * @return the attribute value, null for no such attribute
     */
    String getAttribute(String name);

    /**
     * Prepares the builder to be used. Typically, the editor variable builder
     * needs access to the rules context information (e.g. to get the allowed
     * variables). Some builders need a session attributes
     * 
     * @param ruleEditingSession
     * @param builderConfigurationAttributes
     */
    void load(IRuleEditingSession ruleEditingSession, Map<String, String> builderConfigurationAttributes);

    /**
     * Requests the builder to perform an action on the editing session. The
     * action will differ between builders. Some builders will set variables,
     * others will set rule constants.
     * 
     * @param ruleEditingSession
     */
    void commit(IRuleEditingSession ruleEditingSession, Map<String, String> builderConfigurationAttributes);

}
