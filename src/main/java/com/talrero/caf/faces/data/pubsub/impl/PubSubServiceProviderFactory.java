/*
 * Holds one shared IPubSubServiceProvider in a static field; setProvider replaces it for all
 * callers, and getProvider returns null until it is set.
 */
package com.talrero.caf.faces.data.pubsub.impl;

public class PubSubServiceProviderFactory
{
    private static IPubSubServiceProvider provider;

    public static IPubSubServiceProvider getProvider()
    {
        return provider;
    }

    public static void setProvider(IPubSubServiceProvider provider)
    {
        PubSubServiceProviderFactory.provider = provider;
    }
}
