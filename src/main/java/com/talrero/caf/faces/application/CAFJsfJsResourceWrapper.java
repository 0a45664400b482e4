/*
 * Wraps a JSF resource so that its request path points to one fixed shared application path, while
 * every other resource call goes to the wrapped resource.
 */
package com.talrero.caf.faces.application;

import javax.faces.application.Resource;
import javax.faces.application.ResourceWrapper;
import javax.faces.context.FacesContext;

public class CAFJsfJsResourceWrapper extends ResourceWrapper {
    private final Resource wrapped;

    public CAFJsfJsResourceWrapper(final Resource wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public Resource getWrapped() {
        return this.wrapped;
    }

    @Override
    public String getRequestPath() {
        FacesContext context = FacesContext.getCurrentInstance();
        // Needs a current FacesContext. For resource name jsf.js, library javax.faces and stage
        // Development, this yields
        // /wm_cafshared/faces/javax.faces.resource/jsf.js?ln=javax.faces&stage=Development.
        return String.format("/wm_cafshared/faces/javax.faces.resource/%s?ln=%s&stage=%s",
                this.getResourceName(),
                this.getLibraryName(),
                context.getApplication().getProjectStage().name());
    }

    @Override
    public String toString() {
        return this.getRequestPath();
    }
}
