package com.talrero.caf.faces.data.dir;

import java.util.List;

/**
 * 
 * Interface defining a data model for a principal/role entity
 *
 */
public interface IRoleProvider extends IPrincipalProvider
{

    /**
     * Get the members (if any) of this role.
     *
     * @return List of IPrincipalProvider objects indicating the role members
     */
    public List<IPrincipalProvider> getMembers();

    /**
     * Return whether or not this role object
     * supports the concept of role membership.
     * 
     * NOTE: a client should always check this method before
     * calling getMembers().  In cases where this role object
     * does support membership an empty list indicates that
     * there really are no members, rather than that there is no
     * way to obtain them
     * 
     * @return true if role membership is supported
     */
    public boolean supportsMembership();

}
