/* Stand-in for the portal server's notification (publish/subscribe) service (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.mech.impl;

import com.talrero.caf.faces.data.dir.IPrincipalProvider;
import com.talrero.caf.faces.data.dir.PrincipalModelFactory;
import com.talrero.caf.faces.data.pubsub.impl.IPubSubServiceProvider;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Subscriptions of principals to named notifications, and the notifications published to them:
 * each published notification is delivered to the subscribers of its subscription at that time.
 */
public class NotificationService implements IPubSubServiceProvider
{
	private final Map<String, Map<String, String>> m_subscriptions = new LinkedHashMap<String, Map<String, String>>();
	private final List<Object[]> m_delivered = new ArrayList<Object[]>();
	private int m_nextID = 1;

	private Map<String, String> subscribers(String subscriptionName)
	{
		return m_subscriptions.computeIfAbsent(subscriptionName, k -> new LinkedHashMap<String, String>());
	}

	@Override
	public synchronized boolean isPrincipalSubscribed(String principalID, String principalType, String subscriptionName)
	{
		return subscribers(subscriptionName).containsKey(principalID);
	}

	@Override
	public synchronized String getSubscriptionObjectID(String principalID, String principalType, String subscriptionName)
	{
		return subscribers(subscriptionName).get(principalID);
	}

	@Override
	public synchronized String subscribePrincipal(String principalID, String principalType, String subscriptionName)
	{
		return subscribers(subscriptionName).computeIfAbsent(principalID, k -> "subscription." + (m_nextID++));
	}

	@Override
	public synchronized void unsubscribePrincipal(String principalID, String principalType, String subscriptionName)
	{
		subscribers(subscriptionName).remove(principalID);
	}

	@Override
	public synchronized IPrincipalProvider[] getSubscribers(String subscriptionName) throws Exception
	{
		List<IPrincipalProvider> result = new ArrayList<IPrincipalProvider>();
		for (String principalID : subscribers(subscriptionName).keySet()) {
			IPrincipalProvider p = PrincipalModelFactory.createPrincipalModel(principalID);
			if (p != null) {
				result.add(p);
			}
		}
		return result.toArray(new IPrincipalProvider[result.size()]);
	}

	@Override
	public synchronized void publishNotification(String subscriptionName, String sourceID, String subject, String body)
	{
		for (String principalID : subscribers(subscriptionName).keySet()) {
			m_delivered.add(new String[] {principalID, subscriptionName, sourceID, subject, body});
		}
	}
}
