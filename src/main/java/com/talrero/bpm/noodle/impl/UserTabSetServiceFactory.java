package com.talrero.bpm.noodle.impl;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.bpm.noodle.IUserTabSetService;

public final class UserTabSetServiceFactory 
{
	/**
	 * Kept so that the API stays the same, but the argument is ignored.
	 */
	public static void setUserTabSetService(IUserTabSetService userTabSetServiceObj) {
		// No-op: the service is looked up directly from the OSGi registry
	}

	public static IUserTabSetService getUserTabSetService() {
		// The service is looked up fresh on every call using the filter (name=mws), so the result
		// can be null if no service is registered.
		IUserTabSetService userTabSetServiceObject =  (IUserTabSetService) MWSServiceHelper.lookupOSGIService(IUserTabSetService.class, "(name=mws)", 0);
		 return userTabSetServiceObject;
	}
}
