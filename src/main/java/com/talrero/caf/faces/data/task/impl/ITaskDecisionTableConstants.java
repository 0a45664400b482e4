/*
 * Holds string keys and fixed values shared by decision-table and rule-set code. Being interface
 * fields, they are all implicitly public, static and final, so callers read them through the
 * interface name or by implementing the interface.
 */
package com.talrero.caf.faces.data.task.impl;

public interface ITaskDecisionTableConstants{

	public final String RULESET_NAME = "Ruleset Name";
	public final String RULESET_FILTER = "Ruleset Filter";
	public final String PROJECT_NAME = "Project Name";
	public final String IS_SERVICE_NAME = "IS Service Name";
	/**
	 * A service name rather than a label-style key like the constants around it.
	 */
	public final String WM_RULE_INVOKE_SERVICE = "wm.businessrules.runtime.consumer:invoke";
	public final String CLASS_NAME = "Class Name";
	public final String PARAMETER_NAME = "Parameter Name";
	public final String FACT_IDATA = "Fact IData";
	public final String INPUTS = "Inputs";
	public final String DECISION_TABLE = "decisionTable";
	public final String DESIRED_OUTPUTS = "Desired Outputs";
	public final String INPUT = "input";
	public final String OUTPUTS = "outputs";
	public final String OUTPUT = "output";
	public final String PRINCIPAL_NAME = "Principal Name";
	public final String URI = "uri";
	public final String INPUTS_PARAMETERS = "Inputs Parameters";
	public final String OUTPUTS_PARAMETERS = "Outputs Parameters";
	public final String OUTPUTS_DESIGN_TIME_PARAMETERS = "Outputs Design Time Parameters";
	public final String ATTRIBUTE_NAME = "Attribute Name";
	public final String BUSINESS_RULE_CATEGORY = "Business Rule Category";
	public final String DECISIONTABLE_CATEGORY_CODE = "DT";
	public final String RULESET_CATEGORY_CODE = "RS";
	public final String WMRULE_DOCTYPE_SEPERATOR = "/.doctype/";
}
