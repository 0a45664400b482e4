package com.talrero.caf.faces.data.dir;

import java.util.Map;

/**
 * 
 * Interface defining a data model for a principal entity
 *
 */
public interface IPrincipalProvider
{

    /**
     * Get the distinguished name for this principal
     * @return the distinguished name
     */
    public String getPrincipalDN();

    /**
     * Set the distinguished name for this principal.
     * @param principalDN
     * 
     */
    public void setPrincipalDN(String principalDN);

    /**
     * Get the user id for this principal
     * @return the user id
     */
    public String getPrincipalID();

    /**
     * Set the primary identifier for this principal.
     * @param principalID
     * 
     */
    public void setPrincipalID(String principalID);

    /**
     * Set an alias for this principal.  This value is used
     * to represent this object in the security model
     * @param principalAlias
     */
    public void setPrincipalAlias(String principalAlias);

    /**
     * Get a URL related to this principal
     * @return a URL as a string
     */
    public String getLink();

    /**
     * Get a URL which indicates the image to display for this principal
     * @return a URL as a string
     */
    public String getIconURL();

    /**
     * Get a display name for this principal
     * @return the display name
     */
    public String getDisplayName();

    /**
     * Get the email address for this principal
     * @return the email address
     */
    public String getEmail();

    /**
     * Get a map of all of the attributes for this principal object.
     *
     * @return Map containing all of the attributes for this principal
     */
    public Map<Object, Object> getAttributes();

    /**
     * Get a string representing the principal URI.  A URI uniquely identifies
     * the principal within the principal provider.
     * 
     * @return String representing the principal URI
     */
    public String getPrincipalURIAsString();

}
