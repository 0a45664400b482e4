package com.talrero.caf.faces.data.object;

import com.talrero.caf.faces.context.ContextUtils;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Default comparator
 */
public class DefaultComparator implements Comparator<Object>
{

  /**
   * Constructor
   */
  public DefaultComparator()
  {
    // Get the response locale or the system locale
    Locale locale = ContextUtils
        .getResponseLocale(ContextUtils.getFacesContext());
    // Without a faces context the locale comes from getResponseLocale, and the collator ordering
    // follows it.
    m_collator = Collator.getInstance(locale);
    m_ascending = true;
  }

  /**
   * Constructor
   */
  public DefaultComparator(boolean ascending)
  {
    this();
    m_ascending = ascending;
  }

  /**
   * Ascending order flag
   */
  protected boolean              m_ascending;

  /**
   * Collator
   */
  protected Collator             m_collator;

  /**
   * Compare method
   * @see Comparator#compare(Object, Object)
   * @param o1
   * @param o2
   * @return 1 if 01 > o2, -1 if o2 > 01, 0 if o1 == o2
   */
  public int compare(Object o1, Object o2)
  {
    int diff = 0;
    if (o1 == null)
    {
      // A null sorts after every non-null value in ascending order and before every non-null value
      // in descending order.
      diff = (o2 == null) ? 0 : 1;
    }
    else if (o1 instanceof Comparable)
    {
      if (o2 == null)
      {
        diff = -1;
      }
      else if (o1 instanceof String)
      {
        // Collator provides locale specific comparison
        diff = m_collator.compare((String) o1, o2.toString());
      }
      else
      {
        // This can throw a ClassCastException when o2 is a type that o1 cannot compare itself
        // with.
        diff = ((Comparable) o1).compareTo(o2);
      }
    }
    // Else there is no good way to compare non comparable
    // objects, so just return 0

    // Handle descending order
    if (!m_ascending)
    {
      // Non-comparable values give 0, so their order stays the same when the direction is
      // reversed.
      diff = 0 - diff;
    }

    return diff;
  }

}
