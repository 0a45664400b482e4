package com.talrero.caf.rules;

import org.w3c.dom.Element;

/**
 * Creates terms for a definition and converts them to and from XML; fromXML receives the builder
 * so nested child elements can be resolved.
 */
public interface ITermFactory {
	
	/**
	 * Creates term.
	 * @param def				term definition
	 * @return					term instance which matches definition
	 * @throws RuleException
	 */
	public ITerm createTerm(ITermDef def) throws RuleException;
	
	/**
	 * Outputs term XML
	 * @param term				term to be converted to XML
	 * @param buff				reference to the StringBuffer instance. The same buffer
	 * 								can be passed through all recursions for the object.
	 * @throws RuleException
	 */
	public void toXml(ITerm term, StringBuffer buff) throws RuleException;
	
	/**
	 * Creates term matching given definition
	 * @param def				term definition
	 * @param ele				element description
	 * @param builder			reference to rules builder
	 * @return					term instance
	 * @throws RuleException
	 */
	public ITerm fromXML(ITermDef def, Element ele, IRuleBuilder builder) throws RuleException;
		
}
