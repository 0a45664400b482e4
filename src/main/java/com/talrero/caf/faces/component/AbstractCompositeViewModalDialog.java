package com.talrero.caf.faces.component;

import com.sun.faces.application.MethodExpressionMethodBindingAdapter;
import com.talrero.caf.faces.component.panel.BaseHideablePanel;
import com.talrero.caf.faces.component.panel.ModalDialog;
import com.talrero.caf.faces.component.util.ComponentUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.component.ActionSource2;
import javax.faces.component.UIComponent;
import javax.faces.component.UIForm;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.context.PartialViewContext;
import javax.faces.el.MethodBinding;

/**
 * Abstract Control rendered using the ModalDialog rendering process.
 * These components define the shell of the component in JSF views
 * and the components are populated in the control's facesBean
 */
public abstract class AbstractCompositeViewModalDialog extends AbstractCompositeViewControl
{
    // Serial UID
    private static final long serialVersionUID = 1L;

    // Enumeration used to track Method Bindings and corresponding Value keys for
    // this control
    enum MethodBindingsKeys {
        @Deprecated
        applyButtonAction,
        applyButtonActionExpression
    };

    /**
     * Control Type
     */
    public static final String TYPE = "com.talrero.caf.faces.panel.ModalDialog";

    /**
     * Attribute Map - used to support expression adapter for attributes
     */
    private Map<String, Object> attrs = null;

    /**
     * Static Map representing the resolution from old attribute name to new name that supports expressions.
     */
    private static Map<String, String> actionExpressionKeys = new HashMap<String, String>();

    /*
     * Static to initialize the mapping
     */
    static
    {
        // Maps the deprecated attribute name to the expression-based one, so getAttributes,
        // getValueExpression and setValueExpression store anything given under applyButtonAction
        // under applyButtonActionExpression.
        actionExpressionKeys.put( MethodBindingsKeys.applyButtonAction.name(),
            MethodBindingsKeys.applyButtonActionExpression.name() );
    }

    /**
     * Primary ctor
     *
     * @param viewResourcePath Path to the view file to be loaded
     * @param prototypedPageBeanName Managed bean property name that will be used to resolve the prototype instance
     */
    public AbstractCompositeViewModalDialog( String viewResourcePath, String prototypedPageBeanName )
    {
        super( viewResourcePath, prototypedPageBeanName );
        // The renderer type is the same string as TYPE, so this control is drawn by the
        // ModalDialog renderer.
        setRendererType( TYPE );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void importChildrenFromView( UIViewRoot view )
    {
        // The loaded view must hold exactly one child: either a ModalDialog, or a form whose only
        // child is a ModalDialog. Any other shape throws FacesException.
        if ( view.getChildren().size() == 1 )
        {
            Object firstChild = view.getChildren().get( 0 );
            // unwrap a single-child form
            if ( firstChild instanceof UIForm )
            {
                List<UIComponent> children = ( (UIForm) firstChild ).getChildren();
                if ( children.size() != 1 )
                {
                    throw new FacesException( "Failed to import children from composite view because the first child of the form control is not a ModalDialog" );
                }
                firstChild = children.get( 0 );
            }
            if ( firstChild instanceof ModalDialog )
            {
                ModalDialog modalDlg = (ModalDialog) firstChild;
                ComponentUtils.copyAttributes( modalDlg, this );
                // Take disableWhenHidden from the loaded dialog only when this control has neither
                // a local value nor a value expression for it, so a value set on this control
                // wins.
                if ( getStateHelper().get( BaseHideablePanel.PropertyKeys.disableWhenHidden ) == null
                        && getValueExpression( BaseHideablePanel.PropertyKeys.disableWhenHidden.toString() ) == null )
                {
                    setDisableWhenHidden( modalDlg.isDisableWhenHidden() );
                }
                // The dialog's children and facets move onto this control, so it renders the
                // loaded content in place of the dialog.
                ComponentUtils.reparentChildren( modalDlg, this );
                getFacets().putAll( modalDlg.getFacets() );
                ComponentUtils.clearShadowComponentMap( getFacesContext(), this );
                return;
            }
            throw new FacesException( "Failed to import children from composite view because the first child control is not a ModalDialog" );
        }
        throw new FacesException( "Failed to import children from composite view because the view root does not contain a single child control" );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encodeChildren( FacesContext context ) throws IOException
    {
        PartialViewContext pvc = context.getPartialViewContext();

        // An Ajax request that names this control's client id among its render ids forces the
        // children out, even when the dialog is lazy.
        boolean toRender = pvc.isAjaxRequest() && pvc.getRenderIds().contains( getClientId() );

        // A lazy dialog renders no children unless it is the Ajax render target. Even then,
        // nothing is written when the control is not rendered.
        if ( !isLazy() || toRender )
        {
            if( !isRendered() )
            {
                return;
            }

            final String rendererType = getRendererType();

            if ( rendererType != null )
            {
                getRenderer( context ).encodeChildren( context, this );
            }
        }
    }

    @Override
    public boolean isVisible()
    {

        // Visibility is false when neither a local value nor an expression sets it.
        return (Boolean) getStateHelper().eval( BaseHideablePanel.PropertyKeys.visible, Boolean.FALSE );
    }

    @Deprecated
    public void setApplyButtonAction( MethodBinding methodBinding )
    {
        // The deprecated binding is wrapped as a MethodExpression, so both setters share one
        // storage path.
        setApplyButtonActionExpression( new MethodExpressionMethodBindingAdapter( methodBinding ) );
    }

    /**
     * Obtain the Method Binding Action, if any to be executed when a user activates the apply button
     * of this dialog.
     * @deprecated Use getApplyButtonActionExpression() instead.
     *
     * @return Method Binding Representing the action expression that will be executed when a user activates the apply button
     * of this dialog.
     */
    @Deprecated
    public MethodBinding getApplyButtonAction()
    {
        return ComponentUtils.wrapExpression( getApplyButtonActionExpression() );
    }

    /**
     * Mark this button's action as this MethodExpression so it can be invoked when a user activates the apply button
     * of this dialog.
     *
     * @param methodBinding Method Expression Representing the action expression that will be executed when a user activates
     * the apply button of this dialog.
     */
    public void setApplyButtonActionExpression( MethodExpression methodBinding )
    {
        // Until the "__viewLoaded" attribute exists, the expression is queued in the deferred
        // properties map. After that it goes straight onto the child with id "applyButton". If
        // that child is missing or is not an ActionSource2, the value is dropped.
        if ( !Boolean.TRUE.equals( getAttributes().containsKey( "__viewLoaded" ) ) )
        {
           getDeferredPropertiesMap().put( MethodBindingsKeys.applyButtonActionExpression, methodBinding );
        }
        else
        {
            UIComponent applyButton = findComponent( "applyButton" );
            if ( applyButton instanceof ActionSource2 ) {
                ((ActionSource2)applyButton).setActionExpression( methodBinding );
            }
        }
    }

    /**
     * Obtain the Method Expression Action, if any to be executed when a user activates the apply button
     * of this dialog.
     *
     * @return Method Expression Representing the action expression that will be executed when a user activates the apply button
     * of this dialog.
     */
    public MethodExpression getApplyButtonActionExpression()
    {
        if ( !Boolean.TRUE.equals( getAttributes().containsKey( "__viewLoaded" ) ) )
        {
           // Before the view is loaded, this returns the queued expression, or null if none was
           // set.
           return (MethodExpression) getDeferredPropertiesMap().get( MethodBindingsKeys.applyButtonActionExpression );
        }
        else
        {
            UIComponent applyButton = findComponent( "applyButton" );
            if ( applyButton instanceof ActionSource2 ) {
                return ((ActionSource2)applyButton).getActionExpression();
            }
        }
        // The view is loaded but has no ActionSource2 named applyButton.
        return null;
    }

    @Override
    protected void applyDeferredProperties()
    {
      // The queued expression is removed before it is re-applied. If "__viewLoaded" is still
      // absent at this point, the setter queues it again.
      super.applyDeferredProperties();

      Map<Serializable, Object> propMap = _deferredPropertiesMap;
      if ( ( propMap != null ) && ( !propMap.isEmpty() ) )
      {
         Object value = _deferredPropertiesMap.remove(
                  MethodBindingsKeys.applyButtonActionExpression );
         if ( value instanceof MethodExpression )
         {
            setApplyButtonActionExpression( (MethodExpression) value );
         }
      }
    }

   /**
    * {@inheritDoc}
    */
   @Override
   public Map<String, Object> getAttributes()
   {
      // Wrapped once on first use. A MethodBinding put under applyButtonAction is stored as a
      // MethodExpression under applyButtonActionExpression. The value-expression key map is null,
      // so ValueBindings pass through unchanged.
      if ( attrs == null )
      {
         attrs = new ExpressionAdapterAttributesMap(
                 super.getAttributes(), null,
                 actionExpressionKeys );
      }
      return ( attrs );
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public ValueExpression getValueExpression( String name )
   {
      // An expression read or written under the old name uses the new key instead, so both names
      // address one entry.
      if ( actionExpressionKeys.containsKey( name ) )
      {
         // looking for methodBinding
         name = actionExpressionKeys.get( name );
      }

      return ( super.getValueExpression( name ) );

   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void setValueExpression( String name, ValueExpression expression )
   {
      if ( actionExpressionKeys.containsKey( name ) )
      {
         // looking for methodBinding
         name = actionExpressionKeys.get( name );
      }
      super.setValueExpression( name, expression );

   }
}
