/*
 * Decorates another exception handler factory. Each getExceptionHandler call takes the handler the
 * wrapped factory creates and returns it inside a new PortletExceptionHandlerImpl.
 */
package com.talrero.caf.faces.portlet;

import javax.faces.context.ExceptionHandler;
import javax.faces.context.ExceptionHandlerFactory;

public class PortletExceptionHandlerFactory
    extends ExceptionHandlerFactory
{
    private ExceptionHandlerFactory wrapped;

    public PortletExceptionHandlerFactory(ExceptionHandlerFactory wrapped)
    {
        this.wrapped = wrapped;
    }

    @Override
    public ExceptionHandlerFactory getWrapped()
    {
        return wrapped;
    }

    @Override
    public ExceptionHandler getExceptionHandler() {
        ExceptionHandler exceptionHandler = getWrapped().getExceptionHandler();
        exceptionHandler = new PortletExceptionHandlerImpl(exceptionHandler);
        return exceptionHandler;
    }


}
