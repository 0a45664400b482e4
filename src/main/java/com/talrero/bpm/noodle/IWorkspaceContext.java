package com.talrero.bpm.noodle;

import java.util.List;
import java.util.Map;

/**
 * IWorkspaceContext represents a collection of properties describing a workspace.  
 * The context class can used to assign and read arbitrary properties 
 * (key-value pairs) to a workspace.  
 */
public interface IWorkspaceContext 
{   
    /**
     * Returns the value of the specified workspace context property
     * or null if the property does not exist.  Changes to the
     * property value may not be retained, use setProperty() to
     * change the property value.
     * 
     * @param  propertyName the property name
     * @return               the property value or null if
     *                        the property does not exist
     */
    Object getProperty(String propertyName) throws Exception;
    
    
    /**
     * Sets the value of the specified workspace context
     * property.
     * 
     * @param  propertyName  the property name
     * @param  propertyValue the property value
     */
    void setProperty(String propertyName, Object propertyValue) throws Exception;
    
    
    /**
     * Gets the properties of the workspace context.
     *
     * @return     the properties.
     */
    Map<String,Object> getProperties() throws Exception;
    
    
    /**
     * Gets the names of workspace context properties.
     *
     * @return     the property names.
     */
    List<String> getPropertyNames() throws Exception;
    
    /**
     * getAsString returns the context in one string form; the dirty flag tracks changes to the
     * properties that have not been saved.
     */
    public String getAsString() throws Exception;
    public void setDirty(boolean isDirty);
    public boolean isDirty();
}
