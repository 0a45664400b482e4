package com.talrero.caf.faces.data.dir;

/**
 * 
 * Interface which defines a factory for IPrincipalProvider objects
 * 
 */
public interface IPrincipalProviderFactory 
{
    /**
     * Allow creation of a principal model based on the
     * supplied principal URI
     * 
     * @param principalURI
     * @return the principal object
     * @throws Exception
     */
    public IPrincipalProvider createPrincipalModel(String principalURI) throws Exception;

    /**
     * Create a principal model using the supplied DN
     * 
     * @param principalDN
     * @return an IPrincipalProvider object
     * @throws Exception
     */
    public IPrincipalProvider createPrincipalModelFromDN(String principalDN) throws Exception;

    /**
     * Create a principal model using the account name of the user as the
     * primary identifier of this user within the user data source.
     * 
     * @param accountID
     * @return the IPrincipalProvider object
     * @throws Exception
     */
    public IPrincipalProvider createPrincipalModelFromID(String accountID) throws Exception;
}
