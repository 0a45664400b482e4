/*
 * A DataPager that finds a column and, through it, the table to sort. The column comes from the
 * 'for' id when one is set, otherwise from the nearest UIColumn ancestor. getData returns that
 * column's direct parent only when it is a UIData, so a column inside any other container gives
 * null.
 */
package com.talrero.caf.faces.component.table;

import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;

import javax.faces.component.UIColumn;
import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;

/**
 * JSF Component class - <b>ColumnSortLink</b><br/>
 */
public class ColumnSortLink extends DataPager
{
  private static final long serialVersionUID = -4227911635151667150L;

  public static final String TYPE = "com.talrero.caf.faces.table.ColumnSortLink";

  public ColumnSortLink()
  {
    super();
    setRendererType(TYPE);
  }
  
  public UIData getData()
  {  
    UIData u = null;
    UIColumn uic = getColumn();
        
    if (uic != null)
    {
      UIComponent parent = uic.getParent();
      // A column whose parent is not a UIData, or no column at all, leaves the result null.
      if (parent instanceof UIData)
        u = (UIData)parent;
    }
    
    return u;
  }

  public UIColumn getColumn()
  {
    UIColumn uic = null;

    String _for = getFor();
    if (!ConvertUtils.isEmpty(_for))
    {
      FacesContext context = getFacesContext();
      UIComponent forThis = ComponentUtils.findComponent(context, this, _for);
      // An id that resolves to anything other than a UIColumn gives null; the ancestor search is
      // not tried as a fallback.
      if (forThis instanceof UIColumn)
        uic = (UIColumn)forThis;
    }
    else
    { // try to find in ancestor stack
      for (UIComponent parent = getParent(); parent != null; parent = parent.getParent())
      {
        if (parent instanceof UIColumn)
        {
          uic = (UIColumn)parent;
          break;
        }
      }
    }

    return uic;
  }
}
