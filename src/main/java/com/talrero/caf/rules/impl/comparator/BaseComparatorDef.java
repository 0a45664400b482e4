/*
 * Definition base for comparator terms: the id becomes the only parseable term by default and
 * every comparator requires two child terms. Subclass defs may replace m_parseableTerms afterwards
 * with a longer alias list.
 */
package com.talrero.caf.rules.impl.comparator;

import com.talrero.caf.rules.ITermFactory;
import com.talrero.caf.rules.impl.BaseTermDef;

import java.util.ResourceBundle;

public abstract class BaseComparatorDef extends BaseTermDef implements ICommonComparators
{
  public BaseComparatorDef(Class<? extends ResourceBundle> resourceClass, String descriptionKey, String id, ITermFactory factory)
  {
    super(resourceClass, descriptionKey, id, factory);
    m_parseableTerms = new String[] { id };
  }

  public BaseComparatorDef(String description, String id, ITermFactory factory)
  {
    super(description, id, factory);
    m_parseableTerms = new String[] { id };
  }

  @Override
  public int getNumberOfRequiredChildTerms()
  {
    return 2;
  }
}
