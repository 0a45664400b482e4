package com.talrero.caf.faces.component;

/**
 * Component that exposes one object to be stored in the request, under a name the component
 * supplies.
 */
public interface IScopedVariableComponent
{
    /**
     * Obtain the name to use to save the component in the request parameter property of context
     *
     * @return String representing the scoped variable
     */
    String getScopedVariableName();

    /**
     * Obtain the object that is stored to request parameter properties
     *
     * @return Object stored in the request parameter property of context
     */
    Object getScopedVariable();
}
