package com.talrero.caf.rules.edit;

import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.caf.rules.IVariableInfo;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.RuleParseException;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Contract between a rule editing UI and the place rules are stored: it hands out builders and
 * sessions, validates text, commits rules and localizes labels.
 */
public interface IRuleEditingContext {

	/**
	 * The bundle property added if the rule is created in a rule editing context, for all rule editing contexts having UI elements.
	 */
	String RULE_EDITING_CONTEXT_ID = "ruleEditingContextID";

	/**
	 * The bundle property added if the rule is created in a wizard mode where the original conditionText was provided.
	 */
	String ORIG_CONDITION_TEXT_ATTR = "origConditionText";

	/**
	 * The bundle property added if the rule is created in a wizard mode where the original resultText (actions) were provided.
	 */
	String ORIG_RESULT_TEXT_ATTR = "origResultText";

	/**
	 * Builder used when the caller has none of its own to pass to createNewSession.
	 */
	public IRuleBuilder getDefaultRuleBuilder() throws RuleException;

	/**
	 * Creates new rule editing session. This method should be invoked by the rule edit component when it is initializing.
	 * 
	 * @param ruleBuilder
	 *            the rule builder.
	 * @param rule
	 *            the rule being edited.
	 * @param designTime
	 *            true if the rule is created at design time. Some contexts may ignore this parameter.
	 * @return
	 */
	public IRuleEditingSession createNewSession(IRuleBuilder ruleBuilder, IRule rule, boolean designTime) throws RuleException;

	/**
	 * Returns the variable bindings in the ruletype, as well as predefined fields. This method should be called by the rule editing component when it needs to be aware of the variable bindings in the
	 * context.
	 * 
	 * @param editingSession
	 * @return
	 * @throws RuleException
	 */
	public IVariableInfo[] getVariableInfo(IRuleEditingSession editingSession) throws RuleException;

	/**
	 * Validate the condition and result text of the rule being edited per the IFClauseType and ThenClauseType variable bindings. This method is called whenever condition or result text changes. If the
	 * text does not validate, an exception should be thrown.
	 * 
	 * @param editingSession
	 * @param conditionText
	 * @param resultText
	 * @throws RuleException
	 * @throws RuleParseException
	 */
	public void validate(IRuleEditingSession editingSession, String conditionText, String resultText) throws RuleException, RuleParseException;

	/**
	 * Commits the editing session to the rule, as well as to the managed rule. The condition and result text, as well as the variable info may be used to alter the rule, depending on the context. Note that
	 * this method also updates the editingSession.
	 * 
	 * @param editingSession
	 * @param conditionText
	 * @param resultText
	 * @param variableInfo
	 * @param attrs
	 *            attributes that will be put into the created rule. The object keys are String and values - any objects. Currently used keys: {@link #RULE_EDITING_CONTEXT_ID},
	 *            {@link #ORIG_CONDITION_TEXT_ATTR}, {@link #ORIG_RESULT_TEXT_ATTR}.
	 * @throws RuleException
	 * @throws RuleParseException
	 */
	public IRule commitRule(IRuleEditingSession editingSession,
	String conditionText, String resultText, Map<String, ? extends IVariableInfo> variableInfo, Map<String, ?> attrs) throws RuleException, RuleParseException;

	/**
	 * Each context should have a localize method, which will properly localize its static elements. This method will be called by a UI component when it constructs labels, warnings and errors.
	 * 
	 * @param editingSession
	 * @param s
	 * @return
	 * @throws java.lang.Exception
	 */
	public String localize(IRuleEditingSession editingSession, String s) throws Exception;

	/**
	 * Returns ID that uniquely identifies this context. This ID may be passed around to reference this context during the time its managed rules are executed.
	 */
	public Object getID() throws RuleException;

	/**
	 * Returns true if the passed method should be listed as a rule template.
	 * 
	 * @param method
	 */
	public boolean isAcceptableMethod(Method method);
}
