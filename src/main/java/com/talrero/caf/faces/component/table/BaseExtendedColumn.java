/*
 * A table column whose display, sort and export settings live in the JSF state helper, so they are
 * saved with the view and can take value expressions. The ascending flag and the ordinal can also
 * be copied out and back for each row through getTableRowState and setTableRowState, and both
 * methods must agree on the two-element array layout. Header and footer encoding is handed to the
 * renderer only when it implements IExtendedColumnRenderer; otherwise nothing is written.
 */
package com.talrero.caf.faces.component.table;

import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.render.table.IExtendedColumnRenderer;

import java.io.IOException;

import javax.faces.component.UIColumn;
import javax.faces.context.FacesContext;
import javax.faces.render.Renderer;

/**
 * An extended column implementation, with state-helper backed properties
 * and per-row state for table row state holders.
 */
public class BaseExtendedColumn extends UIColumn implements IExtendedColumn, ITableRowStateHolder
{
  private static final long   serialVersionUID = -7297009042973725446L;
  /**
   * Default for secondaryStart and secondaryEnd when neither a stored value nor an expression
   * exists.
   */
  protected static final Integer NEGATIVE_ONE  = new Integer(-1);
  /**
   * Default for ordinal when it is unset.
   */
  protected static final Integer ZERO          = new Integer(0);
  
  /**
   * Each constant is a state helper key, and its name, through toString, is the attribute name
   * that eval checks for a value expression.
   */
  protected enum PropertyKeys
  {
     exportable
  ,  align
  ,  ascending
  ,  group
  ,  hidden
  ,  label
  ,  nowrap
  ,  optional
  ,  ordinal
  ,  secondary
  ,  secondaryStart
  ,  secondaryEnd
  ,  sort
  ,  valign
  ,  width
  }
  
  public BaseExtendedColumn()
  {
    // Renderer type used to look up the renderer that encodeHeader and encodeFooter delegate to.
    setRendererType("com.talrero.caf.faces.render.table.IExtendedColumnRenderer");
  }
  
  /**
   * Returns the per-row state: the 'ascending' and 'ordinal' properties.
   */
  @Override
  public Object getTableRowState()
  {
    // Uses get rather than eval, so only values put locally are captured and expression results
    // are not; an unset property is captured as null.
    return(new Object[]
           {
              getStateHelper().get(PropertyKeys.ascending)
           ,  getStateHelper().get(PropertyKeys.ordinal)
           });
  }

  @Override
  public void setTableRowState(Object o)
  {
    // Expects the array built by getTableRowState, with ascending at index 0 and ordinal at index
    // 1; any other shape fails with a ClassCastException or an index error.
    final Object[] state = (Object[])o;
    
    // Restore value of the component property 'ascending':
    int i = 0;
    Boolean ascending = (Boolean)state[i++];
    // A null entry means the property was unset when captured, so it is removed again and eval
    // falls back to an expression or the default TRUE.
    if (ascending != null)
      setAscending(ascending);
    else
      getStateHelper().remove(PropertyKeys.ascending);
    
    // Restore the value of ordinal:
    Integer ordinal = (Integer)state[i++];
    // As with ascending, removing the key lets getOrdinal fall back to an expression or ZERO.
    if (ordinal != null)
      setOrdinal(ordinal);
    else
      getStateHelper().remove(PropertyKeys.ordinal);
  }
  
  /**
   * Defer to the renderer (if it is an IExtendedColumnRenderer) to render the header.
   */
  @Override
  public void encodeHeader(FacesContext context) throws IOException
  {
    // A column that is not rendered writes no header at all.
    if (!isRendered())
      return;

    String rendererType = getRendererType();
    // With a null renderer type there is no renderer to look up, so the header stays empty.
    if (rendererType != null)
    {
      Renderer renderer = getRenderer(context);
      // Any other kind of renderer is skipped without error, so the header is simply not written.
      if (renderer instanceof IExtendedColumnRenderer)
        ((IExtendedColumnRenderer)renderer).encodeHeader(context, this);
    }
  }
  
  /**
   * Defer to the renderer (if it is an IExtendedColumnRenderer) to render the footer.
   */
  @Override
  public void encodeFooter(FacesContext context) throws IOException
  {
    // A column that is not rendered writes no footer at all.
    if (!isRendered())
      return;

    String rendererType = getRendererType();
    if (rendererType != null)
    {
      Renderer renderer = getRenderer(context);
      // Any other kind of renderer is skipped without error, so the footer is simply not written.
      if (renderer instanceof IExtendedColumnRenderer)
        ((IExtendedColumnRenderer)renderer).encodeFooter(context, this);
    }
  }

  protected Object getPropertyOrBindingValue(
    String property
  ,       Object specifiedValue
  ,       Object defaultValue
  )
  {
    // Delegates to ComponentUtils with the current FacesContext and this column as the owner of
    // the property.
    return(ComponentUtils.getPropertyOrBindingValue(getFacesContext(), 
      this, property, specifiedValue, defaultValue));
  }
  
  ////////////////////////////////////////////////////////
  // IExtendedColumn interface:
  ////////////////////////////////////////////////////////

  public String getAlign()
  {
    return((String)getStateHelper().eval(PropertyKeys.align, null));
  }

  public boolean isAscending()
  {
    // Defaults to TRUE, so a column with no stored value or expression sorts ascending.
    return((Boolean)getStateHelper().eval(PropertyKeys.ascending, Boolean.TRUE));
  }
  
  public String getGroup()
  {
    return((String)getStateHelper().eval(PropertyKeys.group, null));
  }  
  
  public boolean isHidden()
  {
    return((Boolean)getStateHelper().eval(PropertyKeys.hidden, Boolean.FALSE));
  }
  
  public String getLabel()
  {
    return((String)getStateHelper().eval(PropertyKeys.label, null));
  }

  public boolean isNowrap()
  {
    return((Boolean)getStateHelper().eval(PropertyKeys.nowrap, Boolean.FALSE));
  }
  
  public boolean isOptional()
  {
    return((Boolean)getStateHelper().eval(PropertyKeys.optional, Boolean.FALSE));
  }
  
  public int getOrdinal()
  {
    // Read through Number, so any numeric expression result works; for example, a Long 3 yields 3.
    return(((Number)getStateHelper().eval(PropertyKeys.ordinal, ZERO)).intValue());
  }
  
  public boolean isSecondary()
  {
    return((Boolean)getStateHelper().eval(PropertyKeys.secondary, Boolean.FALSE));
  }
    
  public int getSecondaryEnd()
  {
    // -1 when unset, the same as secondaryStart.
    return(((Number)getStateHelper().eval(PropertyKeys.secondaryEnd, NEGATIVE_ONE)).intValue());
  }

  public int getSecondaryStart()
  {
    return(((Number)getStateHelper().eval(PropertyKeys.secondaryStart, NEGATIVE_ONE)).intValue());
  }
  
  public Object getSort()
  {
    // Unlike the other getters, this one returns the ValueExpression object itself, not its
    // evaluated result, when no literal sort was put; it returns null when neither exists.
    Object sort = getStateHelper().get(PropertyKeys.sort);
    if (sort != null)
      return(sort);

    return(getValueExpression(PropertyKeys.sort.toString()));
  }

  public String getValign()
  {
    return((String)getStateHelper().eval(PropertyKeys.valign, null));
  }

  public String getWidth()
  {
    return((String)getStateHelper().eval(PropertyKeys.width, null));
  }
    
  public void setAlign(String align)
  {
    getStateHelper().put(PropertyKeys.align, align);
  }

  public void setAscending(boolean ascending)
  {
    // Boolean and int setters box their value, so setTableRowState and the getters read it back as
    // Boolean or Integer.
    getStateHelper().put(PropertyKeys.ascending, Boolean.valueOf(ascending));
  }
  
  public void setGroup(String group)
  {
    getStateHelper().put(PropertyKeys.group, group);
  }  
  
  public void setHidden(boolean hidden)
  {
    getStateHelper().put(PropertyKeys.hidden, Boolean.valueOf(hidden));
  }
  
  public void setLabel(String label)
  {
    getStateHelper().put(PropertyKeys.label, label);
  }

  public void setNowrap(boolean nowrap)
  {
    getStateHelper().put(PropertyKeys.nowrap, Boolean.valueOf(nowrap));
  }
  
  public void setOptional(boolean optional)
  {
    getStateHelper().put(PropertyKeys.optional, Boolean.valueOf(optional));
  }
  
  public void setOrdinal(int ordinal)
  {
    getStateHelper().put(PropertyKeys.ordinal, Integer.valueOf(ordinal));
  }
 
  public void setSecondary(boolean secondary)
  {
    getStateHelper().put(PropertyKeys.secondary, Boolean.valueOf(secondary));
  }

  public void setSecondaryEnd(int secondaryEnd)
  {
    getStateHelper().put(PropertyKeys.secondaryEnd, Integer.valueOf(secondaryEnd));
  }

  public void setSecondaryStart(int secondaryStart)
  {
    getStateHelper().put(PropertyKeys.secondaryStart, Integer.valueOf(secondaryStart));
  }
  
  public void setSort(Object sort)
  {
    getStateHelper().put(PropertyKeys.sort, sort);
  }

  public void setValign(String valign)
  {
    getStateHelper().put(PropertyKeys.valign, valign);
  }
  
  public void setWidth(String width)
  {
    getStateHelper().put(PropertyKeys.width, width);
  }

  /** Get flag whether this column is exportable.
   */
  public boolean isExportable()
  {    
    // Columns are exportable by default; BaseSelectRow changes this default to FALSE.
    return((Boolean)getStateHelper().eval(PropertyKeys.exportable, Boolean.TRUE));
  }

  /** Set flag whether this column is exportable.
   */
  public void setExportable(boolean isExportable)
  {    
    getStateHelper().put(PropertyKeys.exportable, Boolean.valueOf(isExportable));
  }
  
}
