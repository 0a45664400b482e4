/*
 * Page bean that can be bound to a composite view's naming container, scoping property lookups,
 * client ids and component searches to that container. When no container is set, every method
 * falls back to the plain bean behaviour of BaseViewBean. Setting a container clears the cached
 * client ids so they are rebuilt for the new container. The container field is transient, so after
 * deserialization the bean acts unbound until a container is set again.
 */
package com.talrero.caf.faces.bean;

import com.talrero.caf.common.CommonException;
import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.faces.component.ICompositeViewControlPageBean;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.data.IContentProvider;

import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class BaseCompositeViewControlPageBean extends BaseViewBean implements ICompositeViewControlPageBean
{
	private static final long serialVersionUID = 1L;
	/**
	 * Null means the bean is not attached to a composite view.
	 */
	protected transient UIComponent fCompositeNamingContainer = null;
    
    protected Object getPropertyOrBindingValue(String name, Class<?> expectedType, Object specifiedValue, Object defaultValue)
    {
        // Without a container, a non-null specified value wins over the default, and no type
        // conversion is applied on this path.
        if (fCompositeNamingContainer == null)
        {
        	if (specifiedValue != null)
            {
                return specifiedValue;
            }
            return defaultValue;
        }
        
        // Null is passed as the default so that a miss can fall through to the container's
        // attribute map and only then to defaultValue.
        Object calculatedValue = ComponentUtils.getPropertyOrBindingValue(getFacesContext(), fCompositeNamingContainer, name, specifiedValue, null);
        if (calculatedValue == null)
        {
            calculatedValue = fCompositeNamingContainer.getAttributes().get(name);
            if (calculatedValue == null)
            {
                calculatedValue = defaultValue;
            }
        }

        try
        {
            // Conversion happens only on the container path; a CommonException from it is rethrown
            // wrapped in a FacesException.
            calculatedValue = ObjectUtil.convertToType(calculatedValue, expectedType);
        }
        catch (CommonException e)
        {
            throw new FacesException(e);
        }
        return calculatedValue;
    }
	
	/*
	 * @see com.talrero.caf.faces.component.ICompositeViewControlPageBean#setCompositeViewNamingContainer(javax.faces.component.UIComponent)
	 */
	@Override
	public void setCompositeViewNamingContainer(UIComponent namingContainer)
	{
		fCompositeNamingContainer = namingContainer;
		// Reset so that getClientIds rebuilds the provider for the newly set container.
		clientIds = null;
	}
	
	public UIComponent getCompositeViewNamingContainer()
    {
        return fCompositeNamingContainer;
    }

    public String getCompositeViewControlId()
	{
		if (fCompositeNamingContainer == null)
		{
			return null;
		}
		return fCompositeNamingContainer.getId();
	}

	public String getCompositeViewAbsoluteControlId()
	{
		if (fCompositeNamingContainer == null)
		{
			return null;
		}
		return ComponentUtils.createAbsoluteIdReference(fCompositeNamingContainer);
	}

	/*
	 * @see com.talrero.caf.faces.bean.BaseViewBean#getClientIds()
	 */
	@Override
	public IContentProvider getClientIds() 
	{
		if (clientIds == null)
		{
			if (fCompositeNamingContainer == null)
			{
				// The cached provider is kept until setCompositeViewNamingContainer resets it,
				// even if it came from the unbound path.
				clientIds = super.getClientIds();
			}
			else
			{
				clientIds = new ClientIdsContentProvider(fCompositeNamingContainer);
			}
		}
		return clientIds;
	}       
	
	/*
	 * @see com.talrero.caf.faces.bean.BaseViewBean#findComponentInRoot(java.lang.String)
	 */
	@Override
	public UIComponent findComponentInRoot(String id)
	{
		if (fCompositeNamingContainer == null)
		{
			return super.findComponentInRoot(id);
		}
				
		UIComponent ret = null;
		FacesContext context = FacesContext.getCurrentInstance ();
		// Without a current FacesContext this branch returns null rather than searching the
		// container.
		if (context != null) 
		{
			ret = findComponent(fCompositeNamingContainer, id);
		}
		return ret;
	}
}
