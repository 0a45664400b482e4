package com.talrero.caf.faces.data.dir;

import java.util.List;

/**
 * 
 * Interface defining a data model for a principal/user entity
 *
 */
public interface IUserProvider extends IPrincipalProvider
{

    /**
     * Get the Group membership for this user.
     *
     * @return List of IPrincipalProvider objects indicating the
     * user's group membership
     */
    public List<IPrincipalProvider> getGroupMembership();

    /**
     * Get the role membership for this user.  Note: this 
     * list does not contain any nested membership.  For any
     * role that this user is a member of, the nested membership
     * can be obtained through the IRoleProvider interface
     *
     * @return List of IRoleProvider objects indicating the user's
     * role membership
     */
    public List<IPrincipalProvider> getRoleMembership();



}
