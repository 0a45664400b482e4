package com.talrero.caf.portalclient.access.access;

import com.talrero.caf.portalclient.impl.URI;

/**
 * Remote access-control operations, each aimed at the node or context passed as the last URI
 * argument. getaccess returns an Integer that PCAccessHelper reads as a bitmask of its READ
 * through DELETE_REFERENCE constants and unboxes without a null check. The ctxt parameters are
 * plain Object arrays, so the types of their elements are not checked at compile time. Several
 * setters take an inherit flag alongside the context. The getters return boxed or reference types,
 * so callers must handle null. getauthscheme, for one, is documented to return null when no scheme
 * is found. None of the methods declares a checked exception.
 */
public interface IaccessPortType {

	/**
	 * Sets the rights for specific users or groups. 
	 * @param c the number of users or groups whose rights are set.
	 * @param ncreate the rights for which principals have the <code>Create</code> right
	 * @param nwrite the rights for which principals have the <code>Write</code> right
	 * @param ndel the rights for which principals have the <code>Delete</code> right
	 * @param nauthin the inheritance level of the ctxt array
	 * @param ctxt an array of the context of the user or groups whose rights will be set
	 * @param auth
	 * @param node the URI of the node for which the rights apply
	 */
	void setaces(int c, int ncreate, int nwrite, int ndel, int nauthin, java.lang.Object[] ctxt, boolean auth, URI node);

	/**
	 * Gets the rights for the specified user for the specified node. 
	 * @param node the URI of the node whose rights are request
	 * @param user the URI of the user whose rights are requested
	 */
	java.lang.Integer getaccess(URI node, URI user);

	/**
	 * Removes access rights for the specified users or groups to the 
	 * specified node.
	 * @param ctxt an array of the context of the user or groups whose rights will be removed
	 * @param auth
	 * @param node the URI of the node for which the rights are removed
	 */
	void removeaces(java.lang.Object[] ctxt, boolean auth, URI node);

	/**
	 * Determines whether a user is logged in anonymously.
	 * @param ctxt the context under which the call is made.
	 */
	java.lang.Boolean isanonymous(URI ctxt);

	/**
	 * Sets a context to be anonymous. This turns off security for the context. 
	 * This flag only works if the user has modify access to the provided context.
	 * @param state - The new state of the anonymous flag.
	 * @param inherit the inheritance flag.
	 * @param ctxt the context under which the call is made.
	 */
	void setanonymous(boolean state, boolean inherit, URI ctxt);

	/**
	 * Sets the authentication scheme of a context. Context must be anonymous. 
     * Scheme must be one of the already defined schemes. 
     * If scheme is null or empty string, inherit authentication scheme from parent. 
     * This call requires the "AUTHWRITE" right to look up the 
     * authentication scheme (even if in inherited case access to parent authentication scheme is provided).
	 * @param scheme
	 * @param inherit the inheritance flag.
	 * @param ctxt the context under which the call is made.
	 */
	void setauthscheme(java.lang.String scheme, boolean inherit, URI ctxt);

	/**
	 * Returns the name of the authentication scheme used within the current context. 
     * If a name cannot be found return null.
     * Access to authentication scheme of parent node is provided if missing. 
     * This call requires the "AUTHREAD" right.
	 * @param ctxt the context under which the call is made.
	 */
	java.lang.String getauthscheme(URI ctxt);

	/**
	 * If context is specified, returns the security realm for the context. 
     * Else, returns the security realm used for creating a top-level node
     * (see isproperty(SymbolicName)). This call requires the "AUTHREAD" 
     * right if context is specified.
	 * @param ctxt the context under which the call is made.
	 */
	URI getsecurityrealm(URI ctxt);

	/**
	 * If context is specified, sets the security realm for this context. 
     * Else, sets the security realm used for creating a top-level node
     * (see setproperty(SymbolicName,Any)).
	 * @param realm 
	 * @param inherit the inheritance flag.
	 * @param ctxt the context under which the call is made.
	 */
	void setsecurityrealm(URI realm, boolean inherit, URI ctxt);

	/**
	 * If context is provided, this removes the definition of the security realm 
     * from the context the removal of the property may or may 
     * not affect the entire parent chain of nodes. 
     * It only affects effectively the context 
     * it is called on. A call to getsecurityrealm() 
     * on the context including inheritance, 
     * may still result in a non-zero realm identifier 
     * if one of the parent nodes 
     * has a security realm specified. 
     * Otherwise this call just removes the 
     * default realm for new top-level nodes.
	 * @param realm the realm
	 * @param inherit the inheritance flag
	 * @param ctxt the context on which the realm will be that will be put on this call.
	 */
	void removesecurityrealm(URI realm, boolean inherit, URI ctxt);
	
}
