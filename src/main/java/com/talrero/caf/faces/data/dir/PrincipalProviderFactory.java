package com.talrero.caf.faces.data.dir;

/**
 * 
 * Factory class used to retrieve a IPrincipalProvider object
 *
 */
public class PrincipalProviderFactory implements IPrincipalProviderFactory
{
    /**
     * Static and shared by all instances, so every PrincipalProviderFactory delegates to whichever
     * factory was set last.
     */
    private static IPrincipalProviderFactory instance;

    /**
     * Returns null until setInstance has been called.
     */
    public static IPrincipalProviderFactory getInstance()
    {
        return instance;
    }

    /**
     * Set the factory instance to be used by this class
     *
     * @param _instance
     */
    public static void setInstance(IPrincipalProviderFactory _instance)
    {
        // If this object itself is installed as the instance, each create method calls itself
        // forever and ends in a StackOverflowError.
        PrincipalProviderFactory.instance = _instance;
    }

    /*
     * (non-Javadoc)
     * @see com.talrero.caf.faces.data.dir.IPrincipalProviderFactory#createPrincipalModel(java.lang.String)
     */
    public IPrincipalProvider createPrincipalModel(String principalURI) throws Exception
    {
        // All three create methods pass straight through to the installed instance and throw
        // NullPointerException if none is set.
        return instance.createPrincipalModel(principalURI);
    }

    /*
     * (non-Javadoc)
     * @see com.talrero.caf.faces.data.dir.IPrincipalProviderFactory#createPrincipalModelFromDN(java.lang.String)
     */
    public IPrincipalProvider createPrincipalModelFromDN(String principalDN) throws Exception
    {
        return instance.createPrincipalModelFromDN(principalDN);
    }

    /*
     * (non-Javadoc)
     * @see com.talrero.caf.faces.data.dir.IPrincipalProviderFactory#createPrincipalModelFromID(java.lang.String)
     */
    public IPrincipalProvider createPrincipalModelFromID(String principalID) throws Exception
    {
        return instance.createPrincipalModelFromID(principalID);
    }

}
