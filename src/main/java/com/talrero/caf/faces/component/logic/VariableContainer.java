/*
 * Exposes a value to its descendants under a chosen variable name for the duration of each tree
 * traversal. Each lifecycle hook (decode, validate, update, save, restore, visit and child
 * encoding) first saves whatever ComponentUtils currently stores under that name, then stores this
 * component's value there and delegates. A finally block then puts the saved value back, so nested
 * containers using the same name shadow the outer one and then restore it. With no name set, every
 * hook simply delegates to the inherited behaviour.
 */
package com.talrero.caf.faces.component.logic;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.component.BaseComponent;
import com.talrero.caf.faces.component.IScopedVariableComponent;
import com.talrero.caf.faces.component.util.ComponentUtils;

import java.io.IOException;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.visit.VisitCallback;
import javax.faces.component.visit.VisitContext;
import javax.faces.context.FacesContext;

/**
 * This container allows a variable to be defined within its scope and accessed
 * via the #{[var]} expression.
 * 
 * 
 */
public class VariableContainer extends BaseComponent implements IScopedVariableComponent
{
  /**
   * These are keys into the StateHelper, so both properties persist with component state and may
   * be bound to EL expressions.
   */
  enum PropertyKeys
  {
    var, value
  }

  public static final String FAMILY = "com.talrero.caf.faces.logic.VariableContainer";
  public static final String TYPE = "com.talrero.caf.faces.logic.VariableContainer";

  /**
   * This is the class constructor.
   */
  public VariableContainer()
  {
    super();
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.faces.component.UIComponent#getFamily()
   */
  @Override
  public String getFamily()
  {
    return FAMILY;
  }

  /**
   * This method returns the variable name associated with this component.
   * 
   * @return
   */
  public String getVar()
  {
    return (String)getStateHelper().eval(PropertyKeys.var, null);
  }

  /**
   * This method specifies the variable name associated with this component.
   * 
   * @param var
   */
  public void setVar(final String var)
  {
    getStateHelper().put(PropertyKeys.var, var);
  }

  /**
   * This method returns the value associated with this component.
   * 
   * @return
   */
  public Object getValue()
  {
    // StateHelper.eval returns the stored literal or, when the value is bound to an expression,
    // evaluates it on each call.
    return getStateHelper().eval(PropertyKeys.value, null);
  }

  /**
   * This method specifies the value associated with this component.
   * 
   * @param value
   */
  public void setValue(final Object value)
  {
    getStateHelper().put(PropertyKeys.value, value);
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.faces.component.UIComponent#getRendersChildren()
   */
  @Override
  public boolean getRendersChildren()
  {
    return true;
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.faces.component.UIComponentBase#encodeChildren(javax.faces.context.FacesContext)
   */
  @Override
  public void encodeChildren(final FacesContext context) throws IOException
  {
    if (!isRendered())
    {
      return;
    }

    String var = getScopedVariableName();
    if (StringTools.isEmpty(var))
    {
      // A null or empty name means nothing is exposed, and the inherited child encoding runs
      // unchanged.
      super.encodeChildren(context);
    }
    else
    {
      // The previous value is captured first so that an enclosing container or page-bean entry
      // with the same name survives. For example, if an outer container binds row to A and an
      // inner one binds row to B, row is A again once the inner children finish.
      Object oldValue = ComponentUtils.getStoredPageBeanValue(context, var);
      try
      {
        ComponentUtils.setStoredPageBeanValue(context, var, getScopedVariable());

        List<UIComponent> children = getChildren();
        for (UIComponent child : children)
        {
          // Children are rendered one by one while the variable is in place, since this component
          // reports that it renders its own children.
          ComponentUtils.renderComponent(context, child);
        }
      }
      finally
      {
        // Restoring in finally keeps the outer value even when a child throws during rendering.
        ComponentUtils.setStoredPageBeanValue(context, var, oldValue);
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.faces.component.UIComponentBase#processDecodes(javax.faces.context.FacesContext)
   */
  @Override
  public void processDecodes(final FacesContext context)
  {
    // Decoding, and likewise the validate and update passes below, runs the inherited traversal
    // inside the same save, set and restore bracket used for encoding. Expressions therefore
    // resolve the same variable as they did when rendered.
    String var = getScopedVariableName();
    if (StringTools.isEmpty(var))
    {
      super.processDecodes(context);
    }
    else
    {
      Object oldValue = ComponentUtils.getStoredPageBeanValue(context, var);
      try
      {
        ComponentUtils.setStoredPageBeanValue(context, var, getScopedVariable());
        super.processDecodes(context);
      }
      finally
      {
        ComponentUtils.setStoredPageBeanValue(context, var, oldValue);
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.faces.component.UIComponentBase#processRestoreState(javax.faces.context.FacesContext,
   * java.lang.Object)
   */
  @Override
  public void processRestoreState(final FacesContext context, final Object state)
  {
    // State restoration also runs inside the bracket, so children that evaluate expressions while
    // restoring see the variable.
    String var = getScopedVariableName();
    if (StringTools.isEmpty(var))
    {
      super.processRestoreState(context, state);
    }
    else
    {
      Object oldValue = ComponentUtils.getStoredPageBeanValue(context, var);
      try
      {
        ComponentUtils.setStoredPageBeanValue(context, var, getScopedVariable());
        super.processRestoreState(context, state);
      }
      finally
      {
        ComponentUtils.setStoredPageBeanValue(context, var, oldValue);
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.faces.component.UIComponentBase#processSaveState(javax.faces.context.FacesContext)
   */
  @Override
  public Object processSaveState(final FacesContext context)
  {
    String var = getScopedVariableName();
    if (StringTools.isEmpty(var))
    {
      return super.processSaveState(context);
    }

    Object oldValue = ComponentUtils.getStoredPageBeanValue(context, var);
    try
    {
      ComponentUtils.setStoredPageBeanValue(context, var, getScopedVariable());
      // Unlike the void hooks, this one returns the saved state from inside try, and the finally
      // block still restores the prior value before the result reaches the caller.
      return super.processSaveState(context);
    }
    finally
    {
      ComponentUtils.setStoredPageBeanValue(context, var, oldValue);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.faces.component.UIComponentBase#processUpdates(javax.faces.context.FacesContext)
   */
  @Override
  public void processUpdates(final FacesContext context)
  {
    String var = getScopedVariableName();
    if (StringTools.isEmpty(var))
    {
      super.processUpdates(context);
    }
    else
    {
      Object oldValue = ComponentUtils.getStoredPageBeanValue(context, var);
      try
      {
        ComponentUtils.setStoredPageBeanValue(context, var, getScopedVariable());
        super.processUpdates(context);
      }
      finally
      {
        ComponentUtils.setStoredPageBeanValue(context, var, oldValue);
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.faces.component.UIComponentBase#processValidators(javax.faces.context.FacesContext)
   */
  @Override
  public void processValidators(final FacesContext context)
  {
    String var = getScopedVariableName();
    if (StringTools.isEmpty(var))
    {
      super.processValidators(context);
    }
    else
    {
      Object oldValue = ComponentUtils.getStoredPageBeanValue(context, var);
      try
      {
        ComponentUtils.setStoredPageBeanValue(context, var, getScopedVariable());
        super.processValidators(context);
      }
      finally
      {
        ComponentUtils.setStoredPageBeanValue(context, var, oldValue);
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.faces.component.UIComponentBase#visitTree(javax.faces.component.visit.VisitContext,
   * javax.faces.component.visit.VisitCallback)
   */
  @Override
  public boolean visitTree(final VisitContext context, final VisitCallback callback)
  {
    String var = getScopedVariableName();
    if (StringTools.isEmpty(var))
    {
      return super.visitTree(context, callback);
    }
    else
    {
      // The visit bracket uses the FacesContext carried by the VisitContext. A true result from
      // the inherited visit, meaning the visit is complete, passes through unchanged.
      Object oldValue = ComponentUtils.getStoredPageBeanValue(context.getFacesContext(), var);
      try
      {
        ComponentUtils.setStoredPageBeanValue(context.getFacesContext(), var, getScopedVariable());
        return super.visitTree(context, callback);
      }
      finally
      {
        ComponentUtils.setStoredPageBeanValue(context.getFacesContext(), var, oldValue);
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see IScopedVariableComponent
   */
  public String getScopedVariableName()
  {
    return getVar();
  }

  /*
   * (non-Javadoc)
   * 
   * @see IScopedVariableComponent
   */
  public Object getScopedVariable()
  {
    // This is read once per bracket, so the value stored for a pass is fixed at its start even if
    // the expression would evaluate differently later in that pass.
    return getValue();
  }

}
