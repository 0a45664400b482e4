/*
 * Base for beans that manage one principal's membership in a pub/sub subscription. Subclasses
 * supply the principal ID and type, and each action passes them, along with m_subscriptionID, to
 * the provider held by PubSubServiceProviderFactory. Any exception from the provider, including
 * the NullPointerException raised when no provider has been set, is rethrown as
 * ContentProviderException. Instances are Serializable and keep only the subscription ID and name
 * as state here.
 */
package com.talrero.caf.faces.data.pubsub;

import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.dir.IPrincipalProvider;
import com.talrero.caf.faces.data.pubsub.impl.PubSubServiceProviderFactory;

import java.io.Serializable;

public abstract class SubscriptionContentProvider implements Serializable
{
    // Permitted principal types

    public static final String PRINCIPAL_TYPE_USER = "user";

    public static final String PRINCIPAL_TYPE_GROUP = "group";

    public static final String PRINCIPAL_TYPE_ROLE = "role";

    // Instance fields

    protected String m_subscriptionID;

    /**
     * Display name kept on the bean; the provider calls here use m_subscriptionID, not this name.
     */
    protected String m_subscriptionName;

    // Abstraction getters

    protected abstract String getPrincipalID();

    protected abstract String getPrincipalType();

    // Actions

    public String subscribe() throws ContentProviderException
    {
        // Returns whatever string the provider's subscribePrincipal returns for this principal and
        // subscription ID.
        try
        {
            return PubSubServiceProviderFactory
                    .getProvider()
                    .subscribePrincipal(getPrincipalID(),
                                        getPrincipalType(),
                                        m_subscriptionID);
        }
        catch (Exception e)
        {
            throw new ContentProviderException(e);
        }
    }

    public void unsubscribe() throws ContentProviderException
    {
        try
        {
            PubSubServiceProviderFactory
            .getProvider()
            .unsubscribePrincipal(getPrincipalID(),
                                  getPrincipalType(),
                                  m_subscriptionID);
        }
        catch (Exception e)
        {
            throw new ContentProviderException(e);
        }
    }

    // Getters

    public boolean isSubscribed() throws ContentProviderException
    {
        try
        {
            return PubSubServiceProviderFactory
                .getProvider()
                .isPrincipalSubscribed(getPrincipalID(),
                                       getPrincipalType(),
                                       m_subscriptionID);
        }
        catch (Exception e)
        {
            throw new ContentProviderException(e);
        }
    }
    
    /**
     * Asks the provider for its object ID for this principal's subscription; what that ID
     * identifies is up to the provider.
     */
    public String getSubscriptionObjectID() throws ContentProviderException
    {
        try
        {
            return PubSubServiceProviderFactory
                .getProvider()
                .getSubscriptionObjectID(getPrincipalID(),
                                       getPrincipalType(),
                                       m_subscriptionID);
        }
        catch (Exception e)
        {
            throw new ContentProviderException(e);
        }
    }

    /**
     * Lists every subscriber of m_subscriptionID, independent of this bean's own principal.
     */
    public IPrincipalProvider[] getSubscribers() throws ContentProviderException
    {
        try
        {
            return PubSubServiceProviderFactory
                .getProvider()
                .getSubscribers(m_subscriptionID);
        }
        catch (Exception e)
        {
            throw new ContentProviderException(e);
        }
    }

    public String getSubscriptionID()
    {
        return m_subscriptionID;
    }

    /**
     * Each action reads this field at call time, so it must be set before subscribe, unsubscribe
     * or the lookups are called.
     */
    public void setSubscriptionID(String id)
    {
        m_subscriptionID = id;
    }

    public String getSubscriptionName()
    {
        return m_subscriptionName;
    }

    public void setSubscriptionName(String name)
    {
        m_subscriptionName = name;
    }
}
