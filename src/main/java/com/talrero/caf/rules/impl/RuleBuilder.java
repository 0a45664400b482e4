/*
 * Keeps seven registries of term definitions (constants, functions, properties, comparators,
 * logical ops, numeric ops and object references), each keyed by the definition's ID and filled
 * with defaults by the constructor, and uses them to convert rules and terms between XML and
 * objects. fromXML parses the text, requires a rule root with exactly one condition and one result
 * wrapper, and resolves each wrapper's first child element by tag name through findTermDef. It
 * then hands that element to the matching definition's term factory, and finally copies the
 * optional attributes into a new Rule. toXml goes the other way: it writes the attributes itself
 * and asks the condition and result terms' factories to append their own XML. The getters hand out
 * the live maps, so registerTermDef, unRegisterTermDef and addSimpleObjectTermDef change what
 * later lookups and parses resolve.
 */
package com.talrero.caf.rules.impl;

import com.talrero.caf.common.CommonException;
import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.common.XMLUtil;
import com.talrero.caf.rules.IRule;
import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.caf.rules.IRuleParser;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.ITermFactory;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.RulesTools;
import com.talrero.caf.rules.impl.comparator.AssignmentComparator;
import com.talrero.caf.rules.impl.comparator.ContainsComparator;
import com.talrero.caf.rules.impl.comparator.DoesNotContainComparator;
import com.talrero.caf.rules.impl.comparator.DoesNotEndWithComparator;
import com.talrero.caf.rules.impl.comparator.DoesNotStartWithComparator;
import com.talrero.caf.rules.impl.comparator.EndsWithComparator;
import com.talrero.caf.rules.impl.comparator.EqualsComparator;
import com.talrero.caf.rules.impl.comparator.GreaterThenComparator;
import com.talrero.caf.rules.impl.comparator.GreaterThenEqualsComparator;
import com.talrero.caf.rules.impl.comparator.LessThenComparator;
import com.talrero.caf.rules.impl.comparator.LessThenEqualsComparator;
import com.talrero.caf.rules.impl.comparator.MatchesComparator;
import com.talrero.caf.rules.impl.comparator.NotEqualsComparator;
import com.talrero.caf.rules.impl.comparator.StartsWithComparator;
import com.talrero.caf.rules.impl.constant.BindingExpressionConstant;
import com.talrero.caf.rules.impl.constant.BooleanConstant;
import com.talrero.caf.rules.impl.constant.DoubleConstant;
import com.talrero.caf.rules.impl.constant.FloatConstant;
import com.talrero.caf.rules.impl.constant.IntConstant;
import com.talrero.caf.rules.impl.constant.LongConstant;
import com.talrero.caf.rules.impl.constant.ObjectArrayConstant;
import com.talrero.caf.rules.impl.constant.StringConstant;
import com.talrero.caf.rules.impl.logicalOp.AndLogicalOp;
import com.talrero.caf.rules.impl.logicalOp.IsEmptyLogicalOp;
import com.talrero.caf.rules.impl.logicalOp.IsNullLogicalOp;
import com.talrero.caf.rules.impl.logicalOp.NotEmptyLogicalOp;
import com.talrero.caf.rules.impl.logicalOp.NotLogicalOp;
import com.talrero.caf.rules.impl.logicalOp.NotNullLogicalOp;
import com.talrero.caf.rules.impl.logicalOp.OrLogicalOp;
import com.talrero.caf.rules.impl.logicalOp.SemiColonLogicalOp;
import com.talrero.caf.rules.impl.numeric.AddNumericOperator;
import com.talrero.caf.rules.impl.numeric.DivideNumericOperator;
import com.talrero.caf.rules.impl.numeric.ModulusNumericOperator;
import com.talrero.caf.rules.impl.numeric.MultiplyNumericOperator;
import com.talrero.caf.rules.impl.numeric.SubtractNumericOperator;
import com.talrero.caf.rules.impl.numeric.XORNumericOperator;
import com.talrero.caf.rules.impl.object.DefaultTermFunction;
import com.talrero.caf.rules.impl.object.DefaultTermObjectReference;
import com.talrero.caf.rules.impl.object.DefaultTermProperty;
import com.talrero.rtl.encode.XMLEncoder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RuleBuilder implements IRuleBuilder {

    /**
     * Constant definitions by ID. findTermDef searches this map first among the named lookups, so
     * an ID here hides the same ID in every later map.
     */
    private Map<String, ITermDef> m_constants = new HashMap<String, ITermDef>();

    /**
     * Function definitions by ID. findTermDef also reads the entry under the key "default" from
     * this map when the tag is "function".
     */
    private Map<String, ITermDef> m_functions = new HashMap<String, ITermDef>();

    /**
     * Property definitions by ID. The entry under "default" answers the tag "property" in
     * findTermDef.
     */
    private Map<String, ITermDef> m_properties = new HashMap<String, ITermDef>();

    private Map<String, ITermDef> m_comparators = new HashMap<String, ITermDef>();

    private Map<String, ITermDef> m_logicalOps = new HashMap<String, ITermDef>();

    private Map<String, ITermDef> m_numericOps = new HashMap<String, ITermDef>();

    /**
     * Object reference definitions by ID. The entry under "default" answers the tag "object", and
     * addSimpleObjectTermDef adds one entry per object name.
     */
    private Map<String, ITermDef> m_termObjectReferences = new HashMap<String, ITermDef>();

    /**
     * Create a new RuleBuilder
     */
    public RuleBuilder() {
        // Each default map comes from a protected factory method that a subclass may override.
        // These overrides run during construction, before the subclass's own field initializers
        // have run.
        m_constants.putAll(createDefaultConstants());
        m_functions.putAll(createDefaultFunctions());
        m_properties.putAll(createDefaultProperties());
        m_comparators.putAll(createDefaultComparators());
        m_logicalOps.putAll(createDefaultLogicalOps());
        m_numericOps.putAll(createDefaultNumericOps());
        m_termObjectReferences.putAll(createDefaultTermObjectReferences());
    }

    /**
     * @return a Rule.
     * 
     * @see com.talrero.caf.rules.IRuleBuilder#createRule()
     */
    public IRule createRule() {
        // Returns a fresh Rule with no condition or result set; fromXML fills both in after
        // parsing.
        return new Rule();
    }

    /**
     * @return the Map of constants
     * 
     * @see com.talrero.caf.rules.IRuleBuilder#getConstants()
     */
    public Map<String, ITermDef> getConstants() {
        // The field itself is returned, not a copy, so a put or remove through it changes what
        // findTermDef and the XML loaders resolve.
        return m_constants;
    }

    /**
     * @return the Map of functions
     * 
     * @see com.talrero.caf.rules.IRuleBuilder#getFunctions()
     */
    public Map<String, ITermDef> getFunctions() {
        return m_functions;
    }

    /**
     * @return the Map of properties
     * 
     * @see com.talrero.caf.rules.IRuleBuilder#getProperties()
     */
    public Map<String, ITermDef> getProperties() {
        return m_properties;
    }

    /**
     * @return the Map of comparators
     * 
     * @see com.talrero.caf.rules.IRuleBuilder#getComparators()
     */
    public Map<String, ITermDef> getComparators() {
        return m_comparators;
    }

    /**
     * @return the Map of logical ops
     * 
     * @see com.talrero.caf.rules.IRuleBuilder#getLogicalOps()
     */
    public Map<String, ITermDef> getLogicalOps() {
        return m_logicalOps;
    }

    /**
     * @return the Map of numeric ops.
     * 
     * @see com.talrero.caf.rules.IRuleBuilder#getNumericOps()
     */
    public Map<String, ITermDef> getNumericOps() {
        return m_numericOps;
    }

    /**
     * @return the Map of TermObjects
     * 
     * @see com.talrero.caf.rules.IRuleBuilder#getTermObjectRefs()
     */
    public Map<String, ITermDef> getTermObjectRefs() {
        return m_termObjectReferences;
    }

    /**
     * @see com.talrero.caf.rules.IRuleBuilder#getConstantDef(String)
     */
    public ITermDef getConstantDef(String name) throws RuleException {
        // Returns null when no constant is registered under the name; the other single-map lookups
        // below behave the same.
        return m_constants.get(name);
    }

    /**
     * @see com.talrero.caf.rules.IRuleBuilder#getFunctionDef(String)
     */
    public ITermDef getFunctionDef(String name) throws RuleException {
        return m_functions.get(name);
    }

    /**
     * @see com.talrero.caf.rules.IRuleBuilder#getPropertyDef(String)
     */
    public ITermDef getPropertyDef(String name) throws RuleException {
        return m_properties.get(name);
    }

    /**
     * @see com.talrero.caf.rules.IRuleBuilder#getComparatorDef(String)
     */
    public ITermDef getComparatorDef(String name) throws RuleException {
        return m_comparators.get(name);
    }

    /**
     * @see com.talrero.caf.rules.IRuleBuilder#getLogicalOpDef(String)
     */
    public ITermDef getLogicalOpDef(String name) throws RuleException {
        return m_logicalOps.get(name);
    }

    /**
     * @see com.talrero.caf.rules.IRuleBuilder#getNumericOpDef(String)
     */
    public ITermDef getNumericOpDef(String name) throws RuleException {
        return m_numericOps.get(name);
    }

    /**
     * @see com.talrero.caf.rules.IRuleBuilder#getTermObjectDef(String)
     */
    public ITermDef getTermObjectDef(String objectName) throws RuleException {
        return m_termObjectReferences.get(objectName);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.rules.IRuleBuilder#findTermDef(java.lang.String)
     */
    public ITermDef findTermDef(String name) throws RuleException {
        // The generic tags property, function and object map straight to the "default" entry of
        // their own registry, before any other map is searched. For any other name, the maps are
        // searched in a fixed order: constants, comparators, logical ops, numeric ops, functions,
        // properties, then object references. The first hit wins. For example, an object named
        // like a registered comparator ID resolves to the comparator.
        if ("property".equals(name))
        {
            return getPropertyDef("default");
        }
        if ("function".equals(name))
        {
            return getFunctionDef("default");
        }
        if ("object".equals(name))
        {
            return getTermObjectDef("default");
        }

        ITermDef termDef = getConstantDef(name);
        if (termDef != null)
        {
            return termDef;
        }

        termDef = getComparatorDef(name);
        if (termDef != null)
        {
            return termDef;
        }

        termDef = getLogicalOpDef(name);
        if (termDef != null)
        {
            return termDef;
        }

        termDef = getNumericOpDef(name);
        if (termDef != null)
        {
            return termDef;
        }

        termDef = getFunctionDef(name);
        if (termDef != null)
        {
            return termDef;
        }

        termDef = getPropertyDef(name);
        if (termDef != null)
        {
            return termDef;
        }

        termDef = getTermObjectDef(name);
        if (termDef != null)
        {
            return termDef;
        }

        // Null here means the tag is unknown; loadTermFromElement passes this on as a null term
        // rather than throwing.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.rules.IRuleBuilder#createTerm(com.talrero.caf.rules.ITermDef)
     */
    public ITerm createTerm(ITermDef termDef) throws RuleException {
        // The definition supplies its own factory, so term construction is entirely delegated. A
        // null termDef fails here with a NullPointerException.
        ITermFactory termFactory = termDef.getTermFactory();
        return termFactory.createTerm(termDef);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.rules.IRuleBuilder#termFromXML(java.lang.String)
     */
    public ITerm termFromXML(String xml) throws com.talrero.caf.rules.RuleException {
        Document doc;
        try {
            // Any parse failure, whatever its type, is wrapped in a RuleException so callers only
            // handle one exception type.
            doc = XMLUtil.loadDocumentFromXML(xml);
        } catch (Exception e) {
            throw new RuleException(e);
        }
        Element elem = doc.getDocumentElement();
        // Only the root element is used; its tag name picks the definition, and an unknown tag
        // yields null.
        return loadTermFromElement(elem);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.rules.IRuleBuilder#termToXml(com.talrero.caf.rules.ITerm)
     */
    public String termToXml(ITerm term) throws com.talrero.caf.rules.RuleException {
        // The result is exactly what the term's factory appends; 256 is only the buffer's starting
        // capacity.
        ITermFactory termFactory = term.getTermDef().getTermFactory();
        StringBuffer buffer = new StringBuffer(256);
        termFactory.toXml(term, buffer);
        return buffer.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.rules.IRuleBuilder#toXml(com.talrero.caf.rules.IRule)
     */
    public String toXml(IRule rule) throws com.talrero.caf.rules.RuleException {
        StringBuffer buffer = new StringBuffer(256);

        // Both the condition and result terms must be set. A missing one fails with a
        // NullPointerException when its definition is read.
        ITerm condtionTerm = rule.getConditionTerm();
        ITermFactory termFactory = condtionTerm.getTermDef().getTermFactory();

        // Writes
        // <rule><attributes>…</attributes><condition>…</condition><result>…</result></rule>, the
        // same layout fromXML reads back.
        buffer.append('<').append("rule").append('>');

        // attributes

        buffer.append('<').append("attributes").append('>');
        Iterator<Map.Entry<String, Object>> it = rule.getAttributes().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            String name = entry.getKey();
            Object obj = entry.getValue();
            String value;
            try {
                // Values are first converted to String through ObjectUtil; if that conversion
                // throws CommonException, the object's own toString is used instead.
                value = (String) ObjectUtil.convertToType(obj, String.class);
            } catch (CommonException e) {
                value = obj.toString();
            }
            // A value that RulesTools.isEmpty flags is written as an empty element body.
            if (RulesTools.isEmpty(value)) {
                // populate with an empty string
                value = "";
            }

            buffer.append('<').append("attribute").append(' ');
            // Only the value goes through XMLEncoder; the name is written inside the quotes
            // exactly as given. loadAttributes decodes the value and reads the name back from the
            // name attribute.
            buffer.append("name").append("=\"").append(name).append("\"").append('>');
            buffer.append(XMLEncoder.encoder().encode(value));
            buffer.append("</").append("attribute").append('>');
        }
        buffer.append("</").append("attributes").append('>');

        // condition

        buffer.append('<').append("condition").append('>');
        termFactory.toXml(condtionTerm, buffer);
        buffer.append("</").append("condition").append('>');

        ITerm resultTerm = rule.getResultTerm();
        // The result term can come from a different kind of definition than the condition, so its
        // factory is looked up again instead of reusing the condition's.
        termFactory = resultTerm.getTermDef().getTermFactory();

        buffer.append('<').append("result").append('>');
        termFactory.toXml(resultTerm, buffer);
        buffer.append("</").append("result").append('>');

        buffer.append("</").append("rule").append('>');

        return buffer.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.rules.IRuleBuilder#fromXML(java.lang.String)
     */
    public IRule fromXML(String xml) throws com.talrero.caf.rules.RuleException {
        Document doc;
        try {
            doc = XMLUtil.loadDocumentFromXML(xml);
        } catch (Exception e) {
            throw new RuleException(e);
        }
        Element elem = doc.getDocumentElement();

        String tagName = elem.getTagName();
        // The root must be named rule; otherwise the RuleException carries the expected and the
        // actual tag names.
        if (!tagName.equals("rule")) {
            throw new RuleException("POP.015.0013", new Object[] { "rule", tagName });
        }
        // Both wrappers are required. Because getNodeList counts every descendant with that tag,
        // any nested element also named condition or result makes the count differ from one, and
        // the load fails.
        Element conditionElem = loadTargetElementFromRuleElement(elem, "condition", true);
        Element resultElem = loadTargetElementFromRuleElement(elem, "result", true);

        // A term whose tag matches no registered definition comes back as null and is stored on
        // the rule as null.
        ITerm condition = loadTermFromElement(conditionElem);
        ITerm result = loadTermFromElement(resultElem);

        IRule rule = createRule();
        rule.setConditionTerm(condition);
        rule.setResultTerm(result);

        // Attributes are optional. They are loaded only when exactly one attributes element exists
        // under the root; zero or several are skipped without error.
        NodeList nodeList = getNodeList(elem, "attributes", false);

        if (nodeList != null && nodeList.getLength() == 1) {
            Element attrElem = (Element) nodeList.item(0);
            if (attrElem != null) {

                // now load the attributes
                Map<String, Object> attributes = loadAttributes(attrElem);
                // Loaded values are always Strings. For example, an Integer attribute is written
                // as its string form by toXml and comes back as a String, not an Integer.
                rule.getAttributes().putAll(attributes);
            }
        }
        return rule;
    }

    /**
     * Rule Object Definition class.
     */
    public static class RuleObjectDef extends DefaultTermObjectReference.TermObjectReferenceDef {

        /**
         * construct a rule object
         * 
         * @param objectID
         */
        public RuleObjectDef(String objectID) {
            // The one parseable term and the ID are both the object name, so addTermDefToMap keys
            // the definition under that name and findTermDef can resolve a tag with that name.
            this.m_parseableTerms = new String[] { objectID };
            this.m_id = objectID;
        }

    }

    /**
     * load the child element who has the tag name equal to the target element name.
     * 
     * @param parentElem
     * @param targetName
     * @param isRequired
     * @return
     * @throws RuleException
     */
    protected Element loadTargetElementFromRuleElement(Element parentElem, String targetName, boolean isRequired)
            throws com.talrero.caf.rules.RuleException {
        // Finds the single wrapper element, such as condition, and returns the first element
        // inside it, which is the term's own root element.
        NodeList nodeList = getNodeList(parentElem, targetName, isRequired);
        Element targetElem = (Element) nodeList.item(0);

        //
        // Now get the first child element under the target.
        //

        Element childElem = getFirstChildElem(targetElem, targetName, isRequired);

        return childElem;
    }

    /**
     * get the first child element of <code>parentElem</code>
     * 
     * @param parentElem
     * @param targetName
     * @param isRequired
     * @return
     * @throws RuleException
     */
    protected Element getFirstChildElem(Element parentElem, String targetName, boolean isRequired)
            throws com.talrero.caf.rules.RuleException {

        // Only element children count; whitespace text and comments between tags are skipped. For
        // example, in "<condition>\n  <and>…" the first child is a text node, and the loop returns
        // the and element.
        NodeList nodeList = parentElem.getChildNodes();
        if (nodeList == null || nodeList.getLength() < 1) {
            if (isRequired) {
                throw new com.talrero.caf.rules.RuleException("POP.015.0014", new Object[] { targetName });
            } else {
                return null;
            }
        }

        for (int index = 0; index < nodeList.getLength(); index++) {
            Node node = nodeList.item(index);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) node;
            }
        }

        // No element child was found. Required targets raise POP.015.0014 with the target name,
        // and optional ones return null.
        if (isRequired) {
            throw new com.talrero.caf.rules.RuleException("POP.015.0014", new Object[] { targetName });
        } else {
            return null;
        }
    }

    /**
     * get the node list from the <code>parentElem</code> named <code>targetName</code>
     * 
     * @param targetName
     * @param isRequired
     * @param parentElem
     * @return
     * @throws RuleException
     */
    protected NodeList getNodeList(Element parentElem, String targetName, boolean isRequired) throws com.talrero.caf.rules.RuleException {
        // getElementsByTagName matches descendants at any depth, not just direct children. A count
        // other than one is an error only when the target is required; otherwise the list is
        // returned as is, and the caller checks its length.
        NodeList nodeList = parentElem.getElementsByTagName(targetName);
        if ((nodeList == null || nodeList.getLength() != 1) && isRequired) {
            throw new com.talrero.caf.rules.RuleException("POP.015.0014", new Object[] { targetName });
        }
        return nodeList;
    }

    /**
     * load a Term from an XMLElement
     * 
     * @param elem
     * @return
     * @throws RuleException
     */
    protected ITerm loadTermFromElement(Element elem) throws com.talrero.caf.rules.RuleException {
        // The tag name picks the definition through findTermDef, and its factory builds the term.
        // This builder is passed along with the element.
        String tagName = elem.getTagName();
        ITermDef termDef = findTermDef(tagName);
        if (termDef == null) {
            return null;
        }
        return termDef.getTermFactory().fromXML(termDef, elem, this);
    }

    /**
     * load attributes from a parent element.
     * 
     * @param attribElem
     * @return
     */
    protected Map<String, Object> loadAttributes(Element attribElem) {
        // Every descendant attribute element is read, even one nested deeper. A missing name
        // attribute reads as an empty string, and a repeated name keeps the last value.
        Map<String, Object> attrs = new HashMap<String, Object>();
        NodeList nodeList = attribElem.getElementsByTagName("attribute");
        if (nodeList == null) {
            return attrs;
        }
        int nodeCount = nodeList.getLength();
        for (int index = 0; index < nodeCount; index++) {
            Node node = nodeList.item(index);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element elem = (Element) node;
                String name = elem.getAttribute("name");
                // The text is trimmed before it is decoded. For example, a stored body of "  a b
                // " comes back as "a b".
                String value = getText(elem).trim();
                value = XMLEncoder.encoder().decode(value);
                attrs.put(name, value);
            }
        }

        return attrs;
    }

    /**
     * get the text value from an element.
     * 
     * @param elem
     * @return
     */
    protected String getText(Element elem) {
        // Returns the first non-null TEXT_NODE child only. Content held only in a CDATA section
        // has a different node type and yields "", and text split across several nodes returns
        // just its first piece.
        NodeList nodeList = elem.getChildNodes();
        if (nodeList == null) {
            return "";
        }
        for (int index = 0; index < nodeList.getLength(); index++) {
            Node node = nodeList.item(index);
            if (node.getNodeType() == Node.TEXT_NODE) {
                String value = node.getNodeValue();
                if (value != null) {
                    return value;
                }
            }
        }
        return "";
    }

    /**
     * create a map of default constants.
     * 
     * @return
     */
    protected Map<String, ITermDef> createDefaultConstants() {
        // Each definition is keyed by its own ID, so if two share an ID the one added later
        // replaces the earlier one.
        Map<String, ITermDef> map = new HashMap<String, ITermDef>();
        addTermDefToMap(new IntConstant.IntConstantDef(), map);
        addTermDefToMap(new BooleanConstant.BooleanConstantDef(), map);
        addTermDefToMap(new LongConstant.LongConstantDef(), map);
        addTermDefToMap(new FloatConstant.FloatConstantDef(), map);
        addTermDefToMap(new DoubleConstant.DoubleConstantDef(), map);
        addTermDefToMap(new StringConstant.StringConstantDef(), map);
        addTermDefToMap(new BindingExpressionConstant.BindingExpressionConstantDef(), map);
        addTermDefToMap(new ObjectArrayConstant.ObjectArrayDef(), map);
        return map;
    }

    /**
     * create a map of default functions.
     * 
     * @return
     */
    protected Map<String, ITermDef> createDefaultFunctions() {
        Map<String, ITermDef> map = new HashMap<String, ITermDef>();
        addTermDefToMap(new DefaultTermFunction.BaseTermFunctionDef(), map);
        return map;
    }

    /**
     * create a map of default properties.
     * 
     * @return
     */
    protected Map<String, ITermDef> createDefaultProperties() {
        Map<String, ITermDef> map = new HashMap<String, ITermDef>();
        addTermDefToMap(new DefaultTermProperty.DefaultTermPropertyDef(), map);
        return map;
    }

    /**
     * create a map of default comparators.
     * 
     * @return
     */
    protected Map<String, ITermDef> createDefaultComparators() {
        // All fourteen comparator definitions registered by default; findTermDef searches them
        // after the constants.
        Map<String, ITermDef> map = new HashMap<String, ITermDef>();
        addTermDefToMap(new EqualsComparator.EqualsComparatorDef(), map);
        addTermDefToMap(new NotEqualsComparator.NotEqualsComparatorDef(), map);
        addTermDefToMap(new GreaterThenComparator.GreaterThenComparatorDef(), map);
        addTermDefToMap(new GreaterThenEqualsComparator.GreaterThenEqualsComparatorDef(), map);
        addTermDefToMap(new LessThenComparator.LessThenComparatorDef(), map);
        addTermDefToMap(new LessThenEqualsComparator.LessThenEqualsComparatorDef(), map);
        addTermDefToMap(new ContainsComparator.ContainsComparatorDef(), map);
        addTermDefToMap(new DoesNotContainComparator.DoesNotContainComparatorDef(), map);
        addTermDefToMap(new MatchesComparator.MatchesComparatorDef(), map);
        addTermDefToMap(new StartsWithComparator.StartsWithComparatorDef(), map);
        addTermDefToMap(new DoesNotStartWithComparator.DoesNotStartWithComparatorDef(), map);
        addTermDefToMap(new EndsWithComparator.EndsWithComparatorDef(), map);
        addTermDefToMap(new DoesNotEndWithComparator.DoesNotEndWithComparatorDef(), map);
        addTermDefToMap(new AssignmentComparator.AssignmentComparatorDef(), map);
        return map;
    }

    /**
     * create a map of default logical ops.
     * 
     * @return
     */
    protected Map<String, ITermDef> createDefaultLogicalOps() {
        // Logical operator definitions, searched after the comparators and before the numeric
        // operators.
        Map<String, ITermDef> map = new HashMap<String, ITermDef>();
        addTermDefToMap(new IsNullLogicalOp.IsNullComparatorDef(), map);
        addTermDefToMap(new IsEmptyLogicalOp.IsEmptyComparatorDef(), map);
        addTermDefToMap(new NotNullLogicalOp.NotNullComparatorDef(), map);
        addTermDefToMap(new NotEmptyLogicalOp.NotEmptyComparatorDef(), map);
        addTermDefToMap(new AndLogicalOp.AndComparatorDef(), map);
        addTermDefToMap(new NotLogicalOp.NotComparatorDef(), map);
        addTermDefToMap(new OrLogicalOp.OrComparatorDef(), map);
        addTermDefToMap(new SemiColonLogicalOp.SemiColonComparatorDef(), map);
        return map;
    }

    /**
     * create a map of default numeric ops.
     * 
     * @return
     */
    protected Map<String, ITermDef> createDefaultNumericOps() {
        // Numeric operator definitions, searched after the logical operators and before the
        // functions.
        Map<String, ITermDef> map = new HashMap<String, ITermDef>();
        addTermDefToMap(new AddNumericOperator.AddNumericOperatorDef(), map);
        addTermDefToMap(new SubtractNumericOperator.SubtractNumericOperatorDef(), map);
        addTermDefToMap(new MultiplyNumericOperator.MultiplyNumericOperatorDef(), map);
        addTermDefToMap(new DivideNumericOperator.DivideNumericOperatorDef(), map);
        addTermDefToMap(new ModulusNumericOperator.ModulusNumericOperatorDef(), map);
        addTermDefToMap(new XORNumericOperator.XORNumericOperatorDef(), map);
        return map;
    }

    /**
     * create a map of default term object references.
     * 
     * @return
     */
    protected Map<String, ITermDef> createDefaultTermObjectReferences() {
        Map<String, ITermDef> map = new HashMap<String, ITermDef>();
        addTermDefToMap(new DefaultTermObjectReference.TermObjectReferenceDef(), map);
        return map;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.rules.IRuleBuilder#getRuleParserInstance()
     */
    public IRuleParser getRuleParserInstance() throws com.talrero.caf.rules.RuleException {
        // A new parser is created on every call, constructed with this builder.
        return new RuleParser(this);
    }

    /**
     * add a term definition to the specified map.
     * 
     * @param termDef
     *        the term definition to add
     * @param map
     *        the map to add the term definition to.
     */
    protected void addTermDefToMap(ITermDef termDef, Map<String, ITermDef> map) {
        // Keyed by getID(), so putting a definition whose ID is already present replaces the
        // existing entry.
        map.put(termDef.getID(), termDef);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.rules.IRuleBuilder#addSimpleObjectTermDef(java.lang.String)
     */
    public void addSimpleObjectTermDef(String objectName) {
        // After this call, findTermDef(objectName) returns the new definition, unless the name is
        // property, function or object, or an earlier map in the search order holds the same ID.
        registerTermDef(new RuleObjectDef(objectName), getTermObjectRefs());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.rules.IRuleBuilder#registerTermDef(com.talrero.caf.rules.ITermDef, java.util.Map)
     */
    public void registerTermDef(ITermDef termDef, Map<String, ITermDef> ruleBuilderMap) {
        // Any map can be passed in, but only the maps returned by this builder's getters take part
        // in lookups.
        addTermDefToMap(termDef, ruleBuilderMap);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.caf.rules.IRuleBuilder#unRegisterTermDef(com.talrero.caf.rules.ITermDef, java.util.Map)
     */
    public void unRegisterTermDef(ITermDef termDef, Map<String, ITermDef> ruleBuilderMap) {
        // Removes whatever is stored under the definition's ID, even if that entry is a different
        // definition object with the same ID.
        ruleBuilderMap.remove(termDef.getID());
    }
}
