/*
 * Decorates the container's resource handler so that each non-null resource these methods create
 * comes back wrapped. The jsf.js script of the javax.faces library gets a wrapper with a fixed
 * request path, and any other resource gets a CAFResourceWrapper. Both shorter createResource
 * overloads pass nulls to the three-argument one, so that choice is made in one place.
 */
package com.talrero.caf.faces.application;

import javax.faces.application.Resource;
import javax.faces.application.ResourceHandler;
import javax.faces.application.ResourceHandlerWrapper;

public class CAFResourceHandler extends ResourceHandlerWrapper {
    private final ResourceHandler origResourceHandler;

    public CAFResourceHandler(final ResourceHandler origResourceHandler) {
        this.origResourceHandler = origResourceHandler;
    }

    @Override
    public ResourceHandler getWrapped() {
        return this.origResourceHandler;
    }

    @Override
    public Resource createResource(final String resourceName, final String libraryName) {
        return this.createResource(resourceName, libraryName, null);
    }

    @Override
    public Resource createResource(final String resourceName) {
        return this.createResource(resourceName, null, null);
    }

    /**
     * Creates a resource from the resource identifier.
     */
    public Resource createResourceFromId(final String resourceId) {

        // The id goes to the wrapped handler's one-argument createResource, and the result is
        // never given the jsf.js wrapper.
        final var origResource = this.origResourceHandler.createResource(resourceId);
        if (origResource == null) {
            return null;
        }

        return new CAFResourceWrapper(origResource);

    }

    @Override
    public Resource createResource(final String resourceName, final String libraryName, final String contentType) {
        final var origResource = this.origResourceHandler.createResource(resourceName, libraryName, contentType);
        if (origResource == null) {
            return null;
        }

        // The test reads the library and name from the created resource, not from the arguments,
        // so a call with a null library name can still match.
        if ("javax.faces".equals(origResource.getLibraryName()) && "jsf.js".equals(origResource.getResourceName())) {
            return new CAFJsfJsResourceWrapper(origResource);
        }

        return new CAFResourceWrapper(origResource);
    }

}
