package com.talrero.caf.faces.application;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.faces.FacesException;
import javax.faces.FactoryFinder;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseListener;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Adds a 'PORTLET' lifecycle at startup when the web app has a portlet.xml, copying in the phase
 * listeners already registered on every other lifecycle.
 */
public class CAFConfigureListener implements ServletContextListener {
	@Override
	public void contextDestroyed(ServletContextEvent event) {
	}

	@Override
	public void contextInitialized(ServletContextEvent event) {
		ServletContext context = event.getServletContext();

		// *********** ensure early that JSF is present, otherwise fail
		if (FacesContext.getCurrentInstance() == null) {
			// The exception is stored as a context attribute before being thrown, so later code
			// can find out why startup failed.
			FacesException fe = new FacesException(String.format("Error initializing CAFConfigureListener on context path %s", context.getContextPath()));
			context.setAttribute(FacesException.class.getName(), fe);
			throw fe;
		}
		try {
			/**
			 * check for the existence of portlet.xml and create a 'PORTLET'
			 * lifecycle if it exists, carrying over the phase listeners of
			 * all existing lifecycles
			 */
			URL portletXmlUrl = context.getResource("/WEB-INF/portlet.xml");
			// A null resource means the app has no portlet.xml; nothing is registered then.
			if (portletXmlUrl != null) {
				LifecycleFactory lifecycleFactory = (LifecycleFactory) FactoryFinder.getFactory(FactoryFinder.LIFECYCLE_FACTORY);

				// use the thread context classloader
				ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

				// Loaded by name so this class has no compile-time link to the portlet module;
				// ClassNotFoundException below means that module is absent and is ignored.
				Class<?> clazz = classLoader.loadClass("com.talrero.caf.faces.portlet.PortletLifecycle");
				Lifecycle lifecycle = (Lifecycle) clazz.newInstance();

				// A LinkedHashSet drops a listener registered on more than one lifecycle and keeps
				// first-seen order, so each listener is added only once.
				Set<PhaseListener> phaseListeners = new LinkedHashSet<PhaseListener>();
				// gather up any and all existing phase listeners before adding to the new lifecycle
				Iterator<String> lifecycleIds = lifecycleFactory.getLifecycleIds();
				while (lifecycleIds.hasNext()) {
					Lifecycle otherLifecycle = lifecycleFactory.getLifecycle(lifecycleIds.next());
					phaseListeners.addAll(Arrays.asList(otherLifecycle.getPhaseListeners()));
				}

				// add the phase listeners to the new lifecycle
				for (PhaseListener phaseListener : phaseListeners) {
					lifecycle.addPhaseListener(phaseListener);
				}

				// add the new portlet lifecycle
				lifecycleFactory.addLifecycle("PORTLET", lifecycle);
			}
		}
		catch (MalformedURLException e) {
			context.log("error loading '/WEB-INF/portlet.xml' from war", e);
		}
		catch (ClassNotFoundException e) {
			// ignore this one, it means we are not running on a product with
			// portlets
		}
		catch (InstantiationException e) {
			context.log("error loading 'PortletLifecycle' class", e);
		}
		catch (IllegalAccessException e) {
			context.log("error loading 'PortletLifecycle' class", e);
		}
	}
}
