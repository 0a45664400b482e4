/*
 * Creates terms of a single ITerm class and turns term trees into XML and back. fromXML creates a
 * term, applies the element's attributes as properties and variable info, and then builds each
 * child element through that child definition's own factory. toXml walks the same tree the other
 * way, writing attributes and then handing each child to its own factory. Attribute names
 * therefore have to match between the two directions.
 */
package com.talrero.caf.rules.impl;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.XMLUtil;
import com.talrero.caf.rules.IRuleBuilder;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.ITermFactory;
import com.talrero.caf.rules.IVariableInfo;
import com.talrero.caf.rules.RuleException;
import com.talrero.rtl.encode.XMLEncoder;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BaseTermFactory implements ITermFactory {
  /**
   * Attribute names used for variable info. toXml writes them and fromXML reads them back, on the
   * same element as the term's own property attributes.
   */
  private static final String VARIABLE_INFO_ENABLED     = "variableInfo.enabled";
  private static final String VARIABLE_INFO_NAME        = "variableInfo.name";
  private static final String VARIABLE_INFO_DESCRIPTION = "variableInfo.description";
  private static final String VARIABLE_INFO_DEFAULT_VALUE = "variableInfo.default";
  
  private static Logger logger = LoggerFactory.getLogger(BaseTermFactory.class);
  
  /**
   * Attribute names for the values returned by getPropertiesForXML. They match the names of
   * BaseTerm's setDisplayName and setDescription.
   */
  protected static final String DESCRIPTION  = "description";
  protected static final String DISPLAY_NAME = "displayName";

  /** 
   * Term implementation class.
   */
  private Class<? extends ITerm> m_termClass;

  /**
   * Constructor.
   *
   * @param termClass <code>ITerm</code> implementation class.
   */
  public BaseTermFactory(Class<? extends ITerm> termClass) {
    m_termClass = termClass;
  }

  /**
   * The term class needs a public constructor that takes exactly one ITermDef. If it has none, the
   * lookup fails; that failure, like any error thrown by the constructor itself, is wrapped in a
   * RuleException.
   */
  public ITerm createTerm(ITermDef termDef) throws RuleException {
    try {
      Constructor<? extends ITerm> cons = m_termClass.getConstructor(ITermDef.class);
      ITerm term = cons.newInstance(termDef);
      return term;
    } catch(Exception e) {
      throw new RuleException(e);
    }
  }

  public ITerm fromXML(ITermDef termDef, Element elem, IRuleBuilder ruleBuilder) throws RuleException {
    ITerm term = createTerm(termDef);

    // Every attribute is passed along as a property, including the variableInfo ones, which are
    // also applied separately below.
    Map<String, String> properties = XMLUtil.getMapFromElementAttributes(elem);

    // Set any known properties
    try {
      ObjectUtil.setPropertiesBatch(term, properties);
    } catch(Exception e) {
      throw new RuleException(e);
    }

    // Set any variable info
    IVariableInfo info = term.getVariableInfo();
    // Variable info is non-null only for terms that support variables, where BaseTerm creates it
    // lazily. Missing or empty attributes leave the existing values unchanged.
    if(info != null) {
      String description = properties.get(VARIABLE_INFO_DESCRIPTION);
      String name        = properties.get(VARIABLE_INFO_NAME);
      String enabled     = properties.get(VARIABLE_INFO_ENABLED);
      String defaultValue = properties.get(VARIABLE_INFO_DEFAULT_VALUE);
      if(!StringTools.isEmpty(description)) {
        info.setDescription(description);
      }
      if(!StringTools.isEmpty(name)) {
        info.setName(name);
      }
      if(!StringTools.isEmpty(enabled)) {
        // Boolean.valueOf gives true only for "true", in any letter case. Any other non-empty
        // text, such as "yes", sets enabled to false.
        info.setEnabled(Boolean.valueOf(enabled));
      }
      if(!StringTools.isEmpty(defaultValue)) {
        info.setDefaultValue(defaultValue);
      }
    }

    // Now build in any children
    NodeList nodeList = elem.getChildNodes();
    // Only element nodes become children, and they are added in document order. Text, comments and
    // other node types are skipped.
    for(int i = 0; i < nodeList.getLength(); i++) {
      Node node = nodeList.item(i);
      if(Node.ELEMENT_NODE == node.getNodeType()) {
        Element childElem = (Element)node;
        String tagName = childElem.getTagName();

        // Locate the appropriate term definition
        ITermDef childTermDef = ruleBuilder.findTermDef(tagName);
        // An unknown tag is logged and dropped rather than failing, so the term is built without
        // that child. Validation may later reject the resulting child count.
        if(childTermDef == null) {
          logger.warn("Unable to locate term definition for elem: " + tagName);
        } else {
          // Have the appropriate factory build the child term
          ITerm childTerm = childTermDef.getTermFactory().fromXML(childTermDef, childElem, ruleBuilder);
          term.add(childTerm);
        }
      }
    }

    return term;
  }

  /**
   * Writes an opening tag named by the definition id, the property and variable info attributes,
   * every child, and then a closing tag. For example, id "and" with display name "X", description
   * null and no variable info gives "<and displayName='X' >" followed by the children and
   * "</and>".
   */
  public void toXml(ITerm term, StringBuffer buffer) throws RuleException {
    String tagName = getTagName(term.getTermDef());
    buffer.append('<').append(tagName).append(' ');

    Map<String, Object> properties = getPropertiesForXML(term);
    // HashMap iteration order is unspecified, so attribute order is not fixed. Null values are
    // left out entirely rather than written as empty strings.
    for(Map.Entry<String, Object> entry : properties.entrySet()) {
      if(entry.getValue() != null) {
        String val =
          com.talrero.rtl.encode.XMLEncoder.encoder().encode(
            entry.getValue().toString()
          );
        buffer.append(entry.getKey()).append("='").append(val).append("' ");
      }
    }

    // Also append any variable info
    IVariableInfo variableInfo = term.getVariableInfo();
    if(variableInfo != null) {
      // enabled is always written, even when false. Name, description and default value are
      // written only when non-empty, which is the same emptiness test fromXML applies when
      // reading.
      buffer.append(VARIABLE_INFO_ENABLED).append("='").append(
        variableInfo.isEnabled()
      ).append("' ");
      String name = variableInfo.getName();
      if(!StringTools.isEmpty(name)) {
        buffer.append(VARIABLE_INFO_NAME).append("='").append(XMLEncoder.encoder().encode(name)).append("' ");
      }
      String description = variableInfo.getDescription();
      if(!StringTools.isEmpty(description)) {
        buffer.append(VARIABLE_INFO_DESCRIPTION).append("='").append(XMLEncoder.encoder().encode(description)).append("' ");
      }
      String defaultValue = variableInfo.getDefaultValue();
      if(!StringTools.isEmpty(defaultValue)) {
        buffer.append(VARIABLE_INFO_DEFAULT_VALUE).append("='").append(XMLEncoder.encoder().encode(defaultValue)).append("' ");
      }
    }

    buffer.append('>');
    Iterator<ITerm> it = term.getTerms().iterator();
    while(it.hasNext()) {
      ITerm childTerm = it.next();
      // Each child is serialized by its own definition's factory, so an override here only changes
      // terms of this factory's type.
      childTerm.getTermDef().getTermFactory().toXml(childTerm, buffer);
    }
    buffer.append("</").append(tagName).append('>');
  }

  protected String getTagName(ITermDef termDef) {
    return termDef.getID();
  }

  /**
   * Subclasses may add entries. Each key becomes an attribute name, and fromXML later hands it
   * back to ObjectUtil.setPropertiesBatch under that same name.
   */
  protected Map<String, Object> getPropertiesForXML(ITerm term) throws RuleException {
    Map<String, Object> props = new HashMap<String, Object>();

    props.put(DISPLAY_NAME, term.getDisplayName());
    props.put(DESCRIPTION,  term.getDescription());

    return props;
  }
}
