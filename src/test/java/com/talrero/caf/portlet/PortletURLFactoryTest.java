package com.talrero.caf.portlet;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.faces.context.FacesContext;

import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleReference;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;
import org.springframework.mock.web.portlet.ServletWrappingPortletContext;

import com.talrero.caf.faces.portlet.FacesPortlet;
import com.talrero.caf.test.WebApp;

/**
 * O5: the 015 facade finds 006's IPortletURLFactory in an OSGi service registry (an embedded Apache Felix)
 * and hands it the faces context of a portlet render. The facade looks the service up through the bundle
 * that loaded it, so it is loaded here by a class loader that belongs to the framework's system bundle.
 */
public class PortletURLFactoryTest {
	static final class BundleClassLoader extends ClassLoader implements BundleReference {
		private final Bundle bundle;

		BundleClassLoader(ClassLoader parent, Bundle bundle) {
			super(parent);
			this.bundle = bundle;
		}

		public Bundle getBundle() {
			return bundle;
		}

		protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			if (!name.equals(PortletURLFactory.class.getName()))
				return super.loadClass(name, resolve);
			Class<?> c = findLoadedClass(name);
			if (c == null) {
				try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
					byte[] bytes = in.readAllBytes();
					c = defineClass(name, bytes, 0, bytes.length);
				} catch (java.io.IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}
			return c;
		}
	}

	/**
	 * Apache Felix in a class loader of its own: the class path also holds Equinox (under
	 * org.eclipse.core.runtime), whose signed copy of Felix's resolver package would clash with Felix's.
	 */
	static FrameworkFactory felix() throws Exception {
		String felixClass = "org/apache/felix/framework/FrameworkFactory.class";
		String jar = PortletURLFactoryTest.class.getClassLoader().getResource(felixClass).toString();
		URL url = new URL(jar.substring("jar:".length(), jar.indexOf("!/")));
		ClassLoader loader = new URLClassLoader(new URL[] { url }, PortletURLFactoryTest.class.getClassLoader()) {
			protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.startsWith("org.apache.felix."))
					return super.loadClass(name, resolve);
				Class<?> c = findLoadedClass(name);
				return c != null ? c : findClass(name);
			}
		};
		return (FrameworkFactory) loader.loadClass("org.apache.felix.framework.FrameworkFactory").getDeclaredConstructor().newInstance();
	}

	@Test
	public void createsRenderAndActionUrlsThroughTheOsgiService() throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		config.put("felix.service.urlhandlers", "false");
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
		Framework framework = felix().newFramework(config);
		framework.start();
		WebAppContext app = WebApp.start();
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(app.getClassLoader());
		try {
			framework.getBundleContext().registerService(IPortletURLFactory.class,
					new com.talrero.caf.faces.portlet.PortletURLFactory(), null);
			Class<?> facade = new BundleClassLoader(getClass().getClassLoader(), framework).loadClass(PortletURLFactory.class.getName());

			MockPortletConfig portletConfig = new MockPortletConfig(new ServletWrappingPortletContext(app.getServletContext()), "cafPortlet");
			FacesPortlet portlet = new FacesPortlet();
			portlet.init(portletConfig);
			MockRenderRequest request = new MockRenderRequest(portletConfig.getPortletContext());
			FacesContext faces = portlet.getFacesContext(request, new MockRenderResponse());
			try {
				Method render = facade.getMethod("createRenderUrl", FacesContext.class);
				Method action = facade.getMethod("createActionUrl", FacesContext.class);
				IPortletURL renderUrl = (IPortletURL) render.invoke(null, faces);
				renderUrl.setParameter("wmp_tv", "/portlet/edit.xhtml");
				IPortletURL actionUrl = (IPortletURL) action.invoke(null, faces);
				assertTrue(renderUrl.toString(), renderUrl.toString().contains("urlType=render") && renderUrl.toString().contains("wmp_tv"));
				assertTrue(actionUrl.toString(), actionUrl.toString().contains("urlType=action"));
			} finally {
				faces.release();
			}
		} finally {
			Thread.currentThread().setContextClassLoader(old);
			framework.stop();
		}
	}
}
