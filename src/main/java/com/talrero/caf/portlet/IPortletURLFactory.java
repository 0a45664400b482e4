package com.talrero.caf.portlet;

/**
 * <p>
 * The IPortletURLFactory is responsible for building render and action {@link IPortletURL}s given the context they 
 * are to be generated in. Implementations are registered as OSGi services; the {@link PortletURLFactory} looks up
 * the registered IPortletURLFactory and calls it with the given context.
 * </p>
 */
public interface IPortletURLFactory {
    /**
     * Creates a new RenderURL for the given context
     * @param context The context parameter that is passed to the factory. 
     * @throws Exception
     */
    IPortletURL createRenderUrl(Object context) throws Exception;

    /**
     * Creates a new ActionURL for the given context
     * @param context The context parameter that is passed to the factory.
     * @throws Exception
     */
    IPortletURL createActionUrl(Object context) throws Exception;
}
