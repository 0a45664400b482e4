/*
 * Defines the operations a pub/sub backend supplies to the content providers. For one principal,
 * given as an ID plus a type, it can check, add or remove a subscription and look up the
 * subscription object. It can also list a subscription's subscribers as principal providers and
 * publish a notification with a source, subject and body. Every method may throw any Exception,
 * and the content-provider callers wrap it in ContentProviderException.
 */
package com.talrero.caf.faces.data.pubsub.impl;

import com.talrero.caf.faces.data.dir.IPrincipalProvider;

public interface IPubSubServiceProvider
{
    boolean isPrincipalSubscribed(String principalID,
                                  String principalType,
                                  String subscriptionName) throws Exception;
    
    String getSubscriptionObjectID(String principalID,
                                          String principalType,
                                          String subscriptionName) throws Exception;

    String subscribePrincipal(String principalID,
                            String principalType,
                            String subscriptionName) throws Exception;

    void unsubscribePrincipal(String principalID,
                              String principalType,
                              String subscriptionName) throws Exception;

    IPrincipalProvider[] getSubscribers(String subscriptionName) throws Exception;

    void publishNotification(String subscriptionName,
                             String sourceID,
                             String subject,
                             String body)
            throws Exception;
}
