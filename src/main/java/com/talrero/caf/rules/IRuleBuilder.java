package com.talrero.caf.rules;

import java.util.Map;

/**
 * Builds rules.
 * This class defines all factories for rules elements like:
 * IRule, ITerm and IRuleParser
 *
 */
public interface IRuleBuilder
{

	/**
	 * Rules XML tag names and attributes values
	 */
	static public final String RULE_TAG = "rule";
	/**
	 * Tag and attribute names shared by rule XML writers and readers; renaming one breaks reading
	 * of previously stored rule XML.
	 */
	static public final String CONDITION_TAG = "condition";
	static public final String RESULT_TAG = "result";
	static public final String ATTRIBUTES_TAG = "attributes";
	static public final String ATTRIBUTE_TAG = "attribute";
	/**
	 * Attribute holding a term or rule attribute name in the XML.
	 */
	static public final String NAME_ATTR = "name";
	/**
	 * Values that mark which kind of object reference a term element describes.
	 */
	static public final String PROPERTY = "property";
	static public final String FUNCTION = "function";
	static public final String OBJECT = "object";

	/**
	 * Allows creating new empty rule
	 * @return					new IRule instance
	 */
	public IRule createRule();

	/**
	 * Returns all registered ITermDef for IConstant terms
	 * @return					collection of term defs
	 */
	public Map<String, ITermDef> getConstants();

    /**
     * Returns all registered ITermDef for IFunction terms
     * @return					collection of term defs
     */
    public Map<String, ITermDef> getFunctions();
        
	/**
	 * Returns collection of all registered ITermDef for IProperty objects
	 * @return					collection of term defs
	 */
	public Map<String, ITermDef> getProperties();
	
	/**
	 * Returns collection of all registered ITermDef for IComparator instances
	 * @return					collection of term defs
	 */
	public Map<String, ITermDef> getComparators();

	/**
	 * Returns collection of all registered ITermDef for ITermobjectReferences.
	 * @return					collection of term defs
	 */
	public Map<String, ITermDef> getTermObjectRefs();

	/**
	 * Returns collection of all registered ITermDef for ILogicalOp terms.
	 * @return					collection of term defs
	 */
	public Map<String, ITermDef> getLogicalOps();



	/**
	 * Returns collection of all registered INumericOperator terms.
	 * @return					collection of term defs
	 */
	public Map<String, ITermDef> getNumericOps();
	
	
	/**
	 * Adds IObject term type
	 * @param name				name of simple object term type
	 */
	public void addSimpleObjectTermDef(String name);
	
	
	/**
	 * Registers term definition
	 * @param termDef		term definition to register
	 * @param registry		container that would store definition
	 */
	public void registerTermDef(ITermDef termDef, Map<String, ITermDef> registry);
	
	
	/**
	 * Unregisters term definition
	 * @param def			term definition instance
	 * @param registry		container that would store definition
	 */
	public void unRegisterTermDef(ITermDef def, Map<String, ITermDef> registry);

	
	/**
	 * Retrieves constant term definition which matches given id
	 * @param id			term definition id
	 * @return				term definition or null
	 * @throws RuleException
	 */
	public ITermDef getConstantDef(String id) throws RuleException;

	
	/**
	 * Retrieves function term definition which matches given id
	 * @param id			term definition id
	 * @return				term definition or null
	 * @throws RuleException
	 */
	public ITermDef getFunctionDef(String id) throws RuleException;

	
	/**
	 * Retrieves property term definition which matches given id
	 * @param id			term definition id
	 * @return				term definition or null
	 * @throws RuleException
	 */
	public ITermDef getPropertyDef(String id) throws RuleException;

	
	/**
	 * Retrieves object reference term definition which matches given id
	 * @param id			term definition id
	 * @return				term definition or null
	 * @throws RuleException
	 */
	public ITermDef getTermObjectDef(String id) throws RuleException;

	
	/**
	 * Retrieves comparator term definition which matches given id
	 * @param id			term definition id
	 * @return				term definition or null
	 * @throws RuleException
	 */
	public ITermDef getComparatorDef(String id) throws RuleException;

	
	/**
	 * Retrieves logical operator (NOT, AND, OR) term definition which matches given id
	 * @param id			term definition id
	 * @return				term definition or null
	 * @throws RuleException
	 */
	public ITermDef getLogicalOpDef(String id) throws RuleException;


	/**
	 * Retrieves numeric operator (add, subtract, multiply, divide) term definition which matches given id
	 * @param id			term definition id
	 * @return				term definition or null
	 * @throws RuleException
	 */
	public ITermDef getNumericOpDef(String id) throws RuleException;


	/**
	 * Retrieve ITermDef which matches given id
	 * @param id			term definition id
	 * @return				term definition or null
	 * @throws RuleException
	 */
	public ITermDef findTermDef(String id) throws RuleException;

	
	/**
	 * Create a term object which matches the term definition.
	 * @param def			requested term definition
	 * @return				instance of term object corresponding to definition
	 * @throws RuleException
	 */
	public ITerm createTerm(ITermDef def) throws RuleException;

	
	/**
	 * Creates XML based on term representation
	 * @param				term
	 * @return				XML string representation for the term
	 */
	public String termToXml(ITerm term) throws RuleException;
	
	
	/**
	 * Create term from XML string
	 * @param ruleText		XML string representation of the term
	 * @return				term
	 * @throws RuleException
	 */
	public ITerm termFromXML(String ruleText) throws RuleException;
	

	/**
	 * Converts rule to XML
	 * @param rule				rule
	 * @return					XML XML string representation of the rule
	 * @throws RuleException
	 */
	public String toXml(IRule rule) throws RuleException;
	
	
	/**
	 * Converts back from XML to rule
	 * @param ruleText			XML rule representation
	 * @return					rule
	 * @throws RuleException
	 */
	public IRule fromXML(String ruleText) throws RuleException;


	/**
	 * Retrieves rule parser instance
	 * @return					new rule parser instance
	 * @throws RuleException
	 */
	public IRuleParser getRuleParserInstance() throws RuleException;
	
}
