/*
 * Decides whether an else block renders by checking the sibling directly before it under the same
 * parent, which must be an If. Since Else extends If, another Else also qualifies, so blocks can
 * be chained.
 */
package com.talrero.caf.faces.component.logic;

import com.talrero.caf.faces.context.ContextUtils;

import java.util.List;

import javax.faces.FacesException;
import javax.faces.component.UIComponent;

/**
 * This component represents an <code>Else</code> block. It clones all the <code>If</code>
 * component's properties.
 */
public class Else extends If
{

  /*
   * (non-Javadoc)
   * 
   * @see javax.faces.component.UIComponentBase#isRendered()
   */
  @Override
  public boolean isRendered()
  {
    List<UIComponent> children = getParent().getChildren();
    // The scan starts at index 1 because an Else at index 0 has no predecessor and falls through
    // to the exception.
    for (int i = 1; i < children.size(); i++)
    {
      UIComponent child = children.get(i);
      if (child == this)
      {
        UIComponent prevChild = children.get(i - 1);
        if (prevChild instanceof If)
        {
          if (((If)prevChild).isSatisfied())
          {
            return false;
          }
        }
        else
        {
          break;
        }
        return super.isRendered();
      }
    }
    throw new FacesException(ContextUtils.localizeMessage("POP.016.0003"));
  }
  
  public boolean isSatisfied()
  {
    List<UIComponent> children = getParent().getChildren();
    for (int i = 1; i < children.size(); i++)
    {
      UIComponent child = children.get(i);
      if (child == this)
      {
        UIComponent prevChild = children.get(i - 1);
        if (prevChild instanceof If)
        {
          // This reports true once any earlier block in the chain was satisfied. So with
          // If(false), Else, Else, the second Else hides whenever the first one renders.
          if (((If)prevChild).isSatisfied())
          {
            return true;
          }
        }
        else
        {
          break;
        }
        return super.isRendered();
      }
    }
    throw new FacesException(ContextUtils.localizeMessage("POP.016.0003"));
  }
}
