package com.talrero.caf.faces.el;

import com.talrero.caf.faces.data.IContentProvider;
import com.talrero.caf.faces.data.IUpdateableContentProvider;

import java.beans.FeatureDescriptor;
import java.util.Iterator;

import javax.el.ELContext;
import javax.el.ELResolver;

/**
 * Resolves the properties of a content provider in EL through IContentProvider (hasProperty, getType,
 * getValue) and, for an IUpdateableContentProvider, its setValue and isReadOnly. A property that the
 * provider does not have is left to the other resolvers.
 */
public class ContentProviderELResolver extends ELResolver
{
	/**
	 * Marks the property resolved exactly when base is a content provider that has it, and clears
	 * the flag otherwise.
	 */
	private static boolean resolves(ELContext context, Object base, Object property)
	{
		boolean has = base instanceof IContentProvider && ((IContentProvider) base).hasProperty(property);
		// the provider's own lookups of its row may have left the flag set (EL resolvers that mark a property
		// resolved before they find it), so it is set either way
		context.setPropertyResolved(has);
		return has;
	}

	@Override
	public Object getValue(ELContext context, Object base, Object property)
	{
		return resolves(context, base, property) ? ((IContentProvider) base).getValue(property) : null;
	}

	@Override
	public Class<?> getType(ELContext context, Object base, Object property)
	{
		return resolves(context, base, property) ? ((IContentProvider) base).getType(property) : null;
	}

	@Override
	public void setValue(ELContext context, Object base, Object property, Object value)
	{
		// A provider that is not updateable is never marked resolved here, so a write to it falls
		// through to the next resolver.
		if (base instanceof IUpdateableContentProvider && resolves(context, base, property))
			((IUpdateableContentProvider) base).setValue(property, value);
	}

	@Override
	public boolean isReadOnly(ELContext context, Object base, Object property)
	{
		// Returns false without marking the property resolved when base is not updateable or lacks
		// the property.
		return base instanceof IUpdateableContentProvider && resolves(context, base, property)
				&& ((IUpdateableContentProvider) base).isReadOnly(property);
	}

	@Override
	public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base)
	{
		// Null: no design-time list of properties is offered.
		return null;
	}

	@Override
	public Class<?> getCommonPropertyType(ELContext context, Object base)
	{
		// Any property name a provider accepts may hold a value of any type.
		return base instanceof IContentProvider ? Object.class : null;
	}
}
