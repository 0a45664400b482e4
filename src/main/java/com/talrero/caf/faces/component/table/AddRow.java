package com.talrero.caf.faces.component.table;

import com.talrero.caf.faces.component.BaseComponent;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;

/**
 * JSF Component class - <b>AddRow</b><br/>
 */
public class AddRow extends BaseComponent
{
  public static final String TYPE                = "com.talrero.caf.faces.table.AddRow";
  public static final String FAMILY              = TYPE;

  public static final String ROW_THIS            = "_this";
  public static final String ROW_NEXT            = "_next";
  public static final String ROW_SELECTED        = "_selected";
  public static final String ROW_FIRST           = "_first";
  public static final String ROW_LAST            = "_last";

  enum PropertyKeys
  {
    /**
     * The constant is named with an underscore because "for" is a Java keyword; toString gives the
     * real attribute name used as the state key.
     */
    _for            // "id" of the component for which to add rows (specify if not ancestor UIData)
    {

      @Override
      public String toString()
      {
        return "for";
      }
    },
    row             // row on which to insert - may be a row key, ROW_THIS,ROW_FIRST,ROW_LAST, 
                    // ROW_NEXT, ROW_SELECTED, or an expression resolving to one of 
                    // those, defaults to ROW_LAST
    ,
    addLastRowOnly  // true to enable add on last row only;
                    // false to enable add on any row; defaults to false;
  }

  public AddRow()
  {
    super();
    setRendererType(TYPE);
  }

  @Override
  public String getFamily()
  {
    return FAMILY;
  }
  
 
  /**
   * Finds the table this control adds rows to. An explicit "for" id wins; otherwise the nearest
   * UIData ancestor is used. Returns null when the id resolves to something that is not a UIData,
   * or when no ancestor is one; a set "for" never falls back to the ancestor search.
   */
  public UIData getData()
  {
    UIData u = null;

    String _for = getFor();
    if (!ConvertUtils.isEmpty(_for))
    {
      FacesContext context = getFacesContext();
      UIComponent forThis = ComponentUtils.findComponent(context, this, _for);
      if (forThis instanceof UIData)
        u = (UIData)forThis;
    }
    else
    { // try to find in ancestor stack
      for (UIComponent parent = getParent(); parent != null; parent = parent.getParent())
      {
        if (parent instanceof UIData)
        {
          u = (UIData)parent;
          break;
        }
      }
    }

    return u;
  }

  public String getFor()
  {
    return (String)getStateHelper().eval(PropertyKeys._for, null);
  }

  public void setFor(String _for)
  {
    getStateHelper().put(PropertyKeys._for, _for);
  }
    
  public Object getRow()
  {
    // Unset means ROW_LAST, so by default rows are added at the end of the table.
    return getStateHelper().eval(PropertyKeys.row, ROW_LAST);
  }

  public void setRow(Object row)
  {
    getStateHelper().put(PropertyKeys.row, row);
  }
    
  public boolean isAddLastRowOnly()
  {
    // Unset means false, so adding is allowed on any row.
    return (Boolean)getStateHelper().eval(PropertyKeys.addLastRowOnly, Boolean.FALSE);
  }

  public void setAddLastRowOnly(boolean addLastRowOnly)
  {
    getStateHelper().put(PropertyKeys.addLastRowOnly, addLastRowOnly);
  }

}
