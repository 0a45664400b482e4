package com.talrero.caf.rules.impl;

import com.talrero.caf.rules.IRuleContext;
import com.talrero.caf.rules.ITerm;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.ITermVisitor;
import com.talrero.caf.rules.IVariableInfo;
import com.talrero.caf.rules.RuleException;
import com.talrero.caf.rules.RuleValidationException;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseTerm implements ITerm {
  
  public final static Logger logger = LoggerFactory.getLogger("rules");

  /** 
   * term children.
   */
  protected List<ITerm> m_terms;

  /** 
   * term description.
   */
  protected String      m_description;
  protected String      m_displayName;

  /** 
   * term definition.
   */
  protected ITermDef    m_termDef;

  /** 
   * Indicates whether the variable is enabled as a 
   * variable in the rule editor
   */
  protected IVariableInfo m_variableInfo;
  
  /**
   * Holds terms for the current thread.
   */
  static ThreadLocal<List<ITerm>> m_termsList = new ThreadLocal<List<ITerm>>();
  
  /**
   * Returns the name of the current term.
   * 
   * @return the simple class name of this term
   */
  protected String getTermName(){
    // Used as a plain label; unlike getContainerTermName it carries no per-thread position.
    return this.getClass().getSimpleName();
  }
  
  /**
   * Returns the name of the current container term name. The default implementation
   * returns the simple class name followed by the position of this term in the
   * current thread's terms list. Should be overriden for containers.
   * @return the container term name
   */
  protected String getContainerTermName(){
    // The list is per thread, so the same term can get different numbers on different threads.
    List<ITerm> termsList = m_termsList.get();
    if(termsList == null){
      termsList = new ArrayList<ITerm>();
      m_termsList.set(termsList);
    }
      
    // indexOf uses equals, so a term equal to one already listed shares its number.
    int index = termsList.indexOf(this) + 1; // index starts from 0
    if(index <= 0){
      // First request from this thread registers the term; the number is its 1-based position,
      // e.g. the third term registered is "Foo.3".
      termsList.add(this);
      
      index = termsList.size();
    }
    
    return getClass().getSimpleName() + "." + index;
  }
  
  /**
   * Removes the current object from the current thread's terms list.
   * @see #getContainerTermName()
   */
  protected void releaseContainerTermName(){
    List<ITerm> termsList = m_termsList.get();
    if(termsList != null){
      // Removing a term shifts the positions of those after it, so later calls can return
      // different numbers for them.
      termsList.remove(this);
    }
  }

  /**
   * Validate the internals of the term (without children).
   *
   * @exception RuleException if there was an error executing a rule or during invocation/reflection 
   */
  protected abstract void validateInternal(IRuleContext ruleContext) throws RuleException;

  /**
   * Base constructor.
   *
   * @param termDef term definition
   */
  protected BaseTerm(ITermDef termDef) {
    m_termDef = termDef;
    m_terms   = new ArrayList<ITerm>();
  }

  /**
   * Adds a child to this node. 
   *
   * @param term the term to add to this node
   * @exception RuleException if there was an error executing a rule or during invocation/reflection 
   */
  public void add(ITerm term) throws RuleException {
    m_terms.add(term);
  }

  /*
   * Get the description of this term.
   *
   * @return the description of this term.
   * @exception RuleException if there was an error executing a rule or during invocation/reflection 
   */
  public String getDescription() throws RuleException {
    // A locally set description takes precedence; otherwise falls back to the definition, which
    // must then be non-null.
    return m_description != null ? m_description : getTermDef().getDescription();
  }

  public String getDisplayName() throws RuleException {
    // Falls back to the definition id when no display name has been set.
    return m_displayName != null ? m_displayName : getTermDef().getID();
  }

  /**
   * Get the children for this term. 
   *
   * @return the children for the term
   * @exception RuleException if there was an error executing a rule
   */
  public Collection<ITerm> getTerms() throws RuleException {
    // Returns the live child list, so changes by the caller alter this term directly.
    return m_terms;
  }

  /**
   * Remove the specified child term, if present, from this term. 
   *
   * @param term the term to be removed from this term
   * @exception RuleException if there was an error executing a rule
   */
  public boolean remove(ITerm term) throws RuleException {
    return m_terms.remove(term);
  }

  public void setDescription(String description) throws RuleException {
    m_description = description;
  }

  public void setDisplayName(String name) throws RuleException {
    m_displayName = name;
  }

  public IVariableInfo getVariableInfo() throws RuleException {
    // VariableInfo is created lazily and only for terms that support variables; otherwise this
    // stays null.
    if(m_variableInfo == null && supportsVariables()) {
      m_variableInfo = new VariableInfo();
    }
    return m_variableInfo;
  }

  public boolean supportsVariables() {
    return false;
  }

  public void visit(ITermVisitor termVisitor) throws RuleException {
    // Pre-order traversal: this term is visited before its children, depth first.
    termVisitor.visit(this);
    Iterator<ITerm> it = m_terms.iterator();
    while(it.hasNext()) {
      ITerm term = it.next();
      term.visit(termVisitor);
    }
  }
 
  public ITermDef getTermDef() throws RuleException {
    return m_termDef;
  }

  protected Object[] evaluateChildren(IRuleContext ruleContext) throws RuleException {
    return evaluateChildren(ruleContext, true);
  }

  protected Object[] evaluateChildren(IRuleContext ruleContext, boolean unpackArrays) throws RuleException {
    Object[] objects = new Object[m_terms.size()];
    for(int i = 0; i < objects.length; i++) {
      ITerm term = m_terms.get(i);
      Object obj = term.evaluate(ruleContext);
      // A one-element array is replaced by its single element, e.g. {5} becomes 5; empty or longer
      // arrays are passed through unchanged.
      if(unpackArrays && obj != null && obj.getClass().isArray() && Array.getLength(obj) == 1) {
        obj = Array.get(obj, 0);
      }
      
      objects[i] = obj;
    }
    return objects;
  }

  /**
   * Validate the term, will check children
   *
   * @exception RuleException if there was an error executing a rule or during invocation/reflection 
   */
  public void validate(IRuleContext ruleContext) throws RuleException {
    // Each top-level validation starts with a fresh list, so terms are not skipped across separate
    // calls.
    validate(ruleContext, new ArrayList());
  }

  public void validate(final IRuleContext ruleContext, final List<ITerm> alreadyValidatedTerms)
    throws RuleException
  {
    // Check that the number of children is valid
    int requiredNumChildren = m_termDef.getNumberOfRequiredChildTerms();
    int currentChidren = m_terms.size();

    // Non-negative counts demand exactly that many children; negative values are codes: -3 means
    // zero or one, -1 at least one, -2 at least two, -4 any number; any other negative value is
    // rejected.
    if(requiredNumChildren >= 0) {
      if(requiredNumChildren != currentChidren) {
        throw
          new RuleValidationException(
            this, "POP.015.0002",
            new Object[] {
              Integer.valueOf(requiredNumChildren),
              Integer.valueOf(currentChidren)
            }
          );
      }
    } else {
      if(ITermDef.ZERO_OR_ONE_NUMBER_OF_CHILDREN == requiredNumChildren) {
        if(currentChidren != 0 && currentChidren != 1) {
          throw
          new RuleValidationException(
            this, 
            "POP.015.0009",
            new Object[] { new Integer(currentChidren) }
          );
        }
      } else if(ITermDef.ONE_OR_MORE_NUMBER_OF_CHILDREN == requiredNumChildren) {
        if(currentChidren < 1) {
          throw
          new RuleValidationException(
            this, 
            "POP.015.0012",
            new Object[] { new Integer(currentChidren) }
          );
        }
      } else
      if(ITermDef.TWO_OR_MORE_NUMBER_OF_CHILDREN == requiredNumChildren) {
        if(currentChidren < 2) {
          throw
          new RuleValidationException(
            this, 
            "POP.015.0010",
            new Object[] { new Integer(currentChidren) }
          );
        }
      } else
      if(ITermDef.ANY_NUMBER_OF_CHILDREN == requiredNumChildren) {
        // no specific rules
      } else {
        throw new RuleException("POP.015.0016");
      }
    }

    // Check this item
    validateInternal(ruleContext);

    // Check children
    visit(
      new ITermVisitor() {
        public void visit(ITerm term) throws RuleException {
          // The list of validated terms is shared down the tree, so a term reached twice through
          // shared children is validated only once; the visitor also sees this term and skips it
          // to avoid re-entering itself.
          if(!alreadyValidatedTerms.contains(term)) {
            alreadyValidatedTerms.add(term);
            if(term != BaseTerm.this) {
              term.validate(ruleContext, alreadyValidatedTerms);
            }
          }
        }
      }
    );
  }

  public boolean canAdd(ITerm term) throws RuleException {
    // Check that the number of children is valid
    int requiredNumChildren = m_termDef.getNumberOfRequiredChildTerms();
    int currentChidren = m_terms.size();

    // For exact counts, adding is allowed until the count is reached; for -3 only the first child
    // is allowed; the other codes never block adding.
    if(requiredNumChildren >= 0) {
      return currentChidren < requiredNumChildren;
    } else if(ITermDef.ZERO_OR_ONE_NUMBER_OF_CHILDREN == requiredNumChildren) {
      return currentChidren == 0;
    } else
    if(ITermDef.ONE_OR_MORE_NUMBER_OF_CHILDREN == requiredNumChildren) {
      return true;
    } else
    if(ITermDef.TWO_OR_MORE_NUMBER_OF_CHILDREN == requiredNumChildren) {
      return true;
    } else
    if(ITermDef.ANY_NUMBER_OF_CHILDREN == requiredNumChildren) {
      return true;
    } else {
      throw new RuleException("POP.015.0016");
    }
  }
}
