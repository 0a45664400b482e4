/* Stand-in for the portal server's ContextProvider (the host the code runs inside): in memory, called members only. */
package com.talrero.portal.bizPolicy.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.impl.DirPrincipal;
import com.talrero.portal.service.dir.impl.DirSystem;
import java.util.Locale;

/**
 * Contexts of the users in the directory; the current one is kept per thread and starts as the
 * administrator.
 */
public class ContextProvider implements IContextProvider
{
	public static final String ADMIN_USER = "Administrator";
	public static final int TRAIT_ACCESS_CHECKS = 1;
	private static final ContextProvider INSTANCE = new ContextProvider();
	private static final ThreadLocal<IContext> CURRENT = new ThreadLocal<IContext>();

	public static ContextProvider get()
	{
		return INSTANCE;
	}

	@Override
	public IContext acquireContext(boolean create) throws PortalException
	{
		IContext context = CURRENT.get();
		if (context == null && create) {
			context = acquireContext(ADMIN_USER);
			CURRENT.set(context);
		}
		return context;
	}

	@Override
	public IContext acquireContext(String userID) throws PortalException
	{
		DirPrincipal user = DirSystem.get().lookupByID(userID, IDirPrincipal.TYPE_USER);
		if (user == null) {
			throw new PortalException(ContextProvider.class, "no such user", new Object[] {userID});
		}
		return new Context(user);
	}

	@Override
	public IContext acquireAdminContext() throws PortalException
	{
		return acquireContext(ADMIN_USER);
	}

	@Override
	public void setCurrentContext(IContext context)
	{
		CURRENT.set(context);
	}

	@Override
	public ITraits getSingletonTraits(SingletonTraits traits)
	{
		Traits t = new Traits();
		t.updateTraits(TRAIT_ACCESS_CHECKS, false);
		return t;
	}

	static class Traits implements ITraits
	{
		private final java.util.BitSet m_bits = new java.util.BitSet();

		Traits()
		{
			m_bits.set(TRAIT_ACCESS_CHECKS);
		}

		@Override
		public void updateTraits(int trait, boolean on)
		{
			m_bits.set(trait, on);
		}

		@Override
		public boolean isOn(int trait)
		{
			return m_bits.get(trait);
		}
	}

	static class Context implements IContext
	{
		private final DirPrincipal m_user;
		private ITraits m_traits = new Traits();

		Context(DirPrincipal user)
		{
			m_user = user;
		}

		@Override
		public Integer getUserID()
		{
			return ((com.talrero.portal.service.meta2.thing.impl.ThingID) m_user.getThingID()).getIntID();
		}

		@Override
		public String getUserName()
		{
			return m_user.getUID();
		}

		@Override
		public Locale getLocale()
		{
			Object locale = m_user.getAttributes().get("locale");
			return locale instanceof Locale ? (Locale) locale : Locale.getDefault();
		}

		@Override
		public ITraits getTraits()
		{
			return m_traits;
		}

		@Override
		public void setTraits(ITraits traits)
		{
			m_traits = traits;
		}
	}
}
