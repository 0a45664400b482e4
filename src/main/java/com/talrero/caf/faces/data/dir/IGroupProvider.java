package com.talrero.caf.faces.data.dir;

import java.util.List;

/**
 *
 * Interface defining a data model for a principal/group entity
 *
 */
public interface IGroupProvider extends IPrincipalProvider
{

    /**
     * Get the members of this group.
     *
     * @return List of IPrincipalProvider objects indicating the group members, this list
     * might contain user provider and/or group provider objects.
     */
    public List<IPrincipalProvider> getMembers();



}
