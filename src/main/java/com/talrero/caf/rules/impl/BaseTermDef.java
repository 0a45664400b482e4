/*
 * Holds the fixed metadata of one kind of term: its description, its unique id and the factory
 * that builds its terms. BaseTerm falls back to this description and id when a term has no
 * description or display name of its own, and BaseTermFactory uses the id as the XML tag name.
 */
package com.talrero.caf.rules.impl;

import com.talrero.caf.common.CommonGlobalProvider;
import com.talrero.caf.rules.ITermDef;
import com.talrero.caf.rules.ITermFactory;
import com.talrero.caf.rules.RuleException;

import java.util.ResourceBundle;

public abstract class BaseTermDef implements ITermDef {
  /** 
   * definition description.
   */
  protected String m_description;

  /** 
   * definition unique id.
   */
  protected String m_id;

  /**
   * associated term factory.
   */
  protected ITermFactory m_termFactory;

  /**
   * parseable terms
   */
  protected String[] m_parseableTerms;

  /**
   * Looks up the description once, at construction, by formatting descriptionKey against the
   * default rule resource bundle with no format arguments.
   */
  protected BaseTermDef(
    Class<? extends ResourceBundle> rb, String descriptionKey, String id, ITermFactory termFactory
  ) {
    m_description =
      CommonGlobalProvider.format(
        RuleException.getDefaultResourceBundle(), descriptionKey, null
      );
    m_id = id;
    m_termFactory = termFactory;
  }
  
  protected BaseTermDef(
    String description, String id, ITermFactory termFactory
  ) {
    m_description = description;
    m_id          = id;
    m_termFactory = termFactory;
  }

  /**
   * Get the description of this definition.
   *
   * <p>this method is thread safe
   *
   * @return the description of this definition.
   */
  public String getDescription() {
    return m_description;
  }

  public String getID() {
    return m_id;
  }

  public ITermFactory getTermFactory() {
    return m_termFactory;
  }

  /**
   * The id doubles as the XML tag name, the same value BaseTermFactory.getTagName writes.
   */
  public String getXMLTagName() {
    return m_id;
  }

  /**
   * Neither constructor sets this array, so it is null unless something else assigns the field.
   */
  public String[] getParseableTerms() {
    return m_parseableTerms;
  }
}
