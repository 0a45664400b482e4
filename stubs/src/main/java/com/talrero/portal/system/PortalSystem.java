/* Stand-in for the portal server's PortalSystem (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.system;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.service.dir.impl.DirPrincipal;
import com.talrero.portal.service.dir.impl.DirSystem;
import com.talrero.portal.service.meta2.thing.impl.ThingID;
import com.talrero.portal.service.meta2.thing.impl.ThingStore;
import com.talrero.portal.system.impl.PortalStart;
import java.util.HashMap;
import java.util.Map;

/**
 * The portal: its component providers by interface, and URIs by alias, thing ID, DN or user ID.
 * Loading this class starts the portal ({@link PortalStart}).
 */
public class PortalSystem
{
	private static final Map<Class<?>, Object> COMPONENTS = new HashMap<Class<?>, Object>();
	private static final PortalSystem INSTANCE = new PortalSystem();

	static {
		PortalStart.start();
	}

	public static PortalSystem getPortalSystem()
	{
		return INSTANCE;
	}

	public static synchronized void registerComponentProvider(Class<?> type, Object provider)
	{
		COMPONENTS.put(type, provider);
	}

	public static synchronized Object getComponentProvider(Class<?> type)
	{
		return COMPONENTS.get(type);
	}

	/** The provider of language packs; this portal has none, so the JDK's locale data applies. */
	public static Object getGlobalProvider()
	{
		return null;
	}

	/** The provider of the cluster's front-end URL; this portal runs alone, not in a cluster. */
	public static Object getClusterProvider()
	{
		return null;
	}

	public static IMechanicsManager getMechanicsProvider()
	{
		return (IMechanicsManager) getComponentProvider(IMechanicsManager.class);
	}

	public static ICommandManager getCommandProvider()
	{
		return (ICommandManager) getComponentProvider(ICommandManager.class);
	}

	/** The thing with the alias or ID string, else the principal with the DN or user ID; null if none. */
	public IURI acquireURI(String uri) throws PortalException
	{
		ThingID id = ThingStore.get().lookup(uri);
		if (id != null) {
			return id;
		}
		DirPrincipal principal = uri != null ? DirSystem.get().lookupByID(uri, -1) : null;
		return principal != null ? principal.getThingID() : null;
	}
}
