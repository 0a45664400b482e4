package com.talrero.caf.faces.render.util;

import java.util.Map;

/**
 * URL builder interface.
 *
 */
public interface IURL
{
    //-------------------------------------------------------------------------
    // Local interface
    //-------------------------------------------------------------------------

    /**
     * Sets a URL parameter with only a single value. Any former mapping for the given
     * parameter name is replaced.
     * @param name parameter name (this parameter cannot be null)
     * @param value parameter value (this parameter cannot be null)
     * @throws IllegalArgumentException if the specified name or value is null
     */
    public void setParameter(String name, String value);

    /**
     * Sets a URL parameter with multiple values. Any former mapping for the given
     * parameter name is replaced.
     * @param name parameter name (this parameter cannot be null)
     * @param values array of values (this parameter cannot be null and must contain only
     * non-null values)
     * @throws IllegalArgumentException if the specified name or value is null or the specified
     * array contains a null value
     */
    public void setParameter(String name, String[] values);

    /**
     * Sets multiple parameters at once from a Map. All previous parameters are cleared.
     * @param parameters a mapping of parameters (this parameter cannot be null)
     * @throws IllegalArgumentException if the specified parameter map is null
     */
    public void setParameters(Map<String, ?> parameters);

    /**
     * Returns the URL as an encoded string.
     */
    public String toString();

}
