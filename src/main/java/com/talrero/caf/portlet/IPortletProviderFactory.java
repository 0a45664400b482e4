package com.talrero.caf.portlet;

/**
 * <p>
 * A factory interface used to create new instances of an {@link IPortletProvider}. To use the factory
 * the implementation just needes to be registered in the OSGi container.
 * </p> 
 */
public interface IPortletProviderFactory {
	/**
	 * Returns the provider for one use; the interface does not say whether each call gives a fresh
	 * instance.
	 */
	public IPortletProvider newInstance();
}
