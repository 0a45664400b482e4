package com.talrero.caf.rules;

import java.util.Collection;
import java.util.List;

/**
 *
 * ITerm interface defines universal abstract element for rules tree. The interface provides references
 * for child terms, methods for tree traversal and returns name of type.
 *
 */
public interface ITerm {

	
	/**
	 * Get term name
	 * @return				name string
	 * @throws RuleException
	 */
	public String getDisplayName() throws RuleException;

	/**
	 * Set term name
	 * @param name
	 * @throws RuleException
	 */
	public void setDisplayName(String name) throws RuleException;

	/**
	 * Get term description
	 * @return				description string
	 * @throws RuleException
	 */
	public String getDescription() throws RuleException;

	/**
	 * Set term description
	 * @param description
	 * @throws RuleException
	 */
	public void setDescription(String description) throws RuleException;

	/**
	 * Checks if the term supports being marked as variable
	 * @return				true if variable info is supported, false otherwise
	 */
	public boolean supportsVariables();
	
	/**
	 * Retrieves variable info
	 * @return				variable descriptor
	 * @throws RuleException
	 */
	public IVariableInfo getVariableInfo() throws RuleException;

	/**
	 * Validate term with given rule context.
	 * @param ctx				rules context
	 * @throws RuleException
	 */
	public void validate(IRuleContext ctx) throws RuleException;

	/**
	 * Validate term with given rule context.
	 * @param ctx				rule context
	 * @param ancestors			a termContainer interface from the very top
	 * 							the termContainer interface can be simply a vector
	 * @throws RuleException
	 */
	public void validate(IRuleContext ctx, List<ITerm> ancestors) throws RuleException;

	/**
	 * Evaluate (Execute) term
	 * @param ctx				rule context
	 * @return					result of term evaluation
	 * @throws RuleException
	 */
	public Object evaluate(IRuleContext ctx) throws RuleException;

	/**
	 * Append child term
	 * @param child				term to add
	 * @throws RuleException
	 */
	public void add(ITerm child) throws RuleException;
		
	/**
	 * Remove child term
	 * @param child				term to remove
	 * @return					true if successfully removed, false otherwise
	 * @throws RuleException
	 */
	public boolean remove(ITerm child) throws RuleException;

	/**
	 * Checks if child term can be added to current term as child
	 * @param child				term to test in respect to parent
	 * @return					true can accepted as child, false otherwise
	 * @throws RuleException
	 */
	public boolean canAdd(ITerm child) throws RuleException;

	/**
	 * Get all children terms
	 * @return					collection of all terms used by current
	 * @throws RuleException
	 */
	public Collection<ITerm> getTerms() throws RuleException;


	/**
	 * Gets ITermDef descriptor for the inner class.
	 * @return					instance if ITermDef
	 * @throws RuleException
	 */
	public ITermDef getTermDef() throws RuleException;

	/**
	 * To support of tree iteration / visiting/
	 * Or when an algorithm picks up a term from scene and needs to go back
	 * @param visitor			term visitor referenced
	 */
	public void visit(ITermVisitor visitor) throws RuleException;

}
