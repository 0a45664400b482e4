package com.talrero.caf.faces.config;

import com.sun.faces.config.configprovider.MetaInfFacesConfigResourceProvider;
import com.sun.faces.spi.FacesConfigResourceProvider;
import com.talrero.caf.common.ServerCommon;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.servlet.ServletContext;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.URIUtil;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.wiring.BundleRevision;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Custom implementation of the {@link FacesConfigResourceProvider} that collects the
 * {@code META-INF/faces-config.xml} resources of the current OSGi bundle, its fragments and the bundles it is wired to.
 * 
 * @see {@link FacesConfigResourceProvider}
 */
public class CafFacesConfigResourceProvider implements FacesConfigResourceProvider {
	private Logger logger = LoggerFactory.getLogger(getClass());
	/**
	 * Faces Config Resources cached by Bundle ID.
	 */
	private static Map<Long, Set<URI>> cache = new ConcurrentHashMap<>();

	@Override
	public Collection<URI> getResources(ServletContext servletContext) {
		// When isTELibrary holds, no faces-config resources are contributed at all.
		if (ServerCommon.isTELibrary()) {
			return Collections.emptyList();
		}

		// The bundle context is read from the "osgi-bundlecontext" servlet context attribute;
		// without it there is no bundle to scan, so an empty list is returned.
		BundleContext bundleContext = (BundleContext) servletContext.getAttribute("osgi-bundlecontext");

		if (bundleContext == null) {
			logger.warn("Failed to get the BundleContext from the servlet context: {}", servletContext.getContextPath());

			return Collections.emptyList();
		}

		MetaInfFacesConfigResourceProvider metaInfResourceProvider = new MetaInfFacesConfigResourceProvider();
		Collection<URI> resources = metaInfResourceProvider.getResources(servletContext);
		// MetaInfFacesConfigResourceProvider might return resources that were
		// previously bundleized.
		// The next foreach loop will prevent to return resources that were previously
		// bundleized.
		Set<URI> urisToSkip = new HashSet<>(resources);

		// Each META-INF resource is added both as reported and as resolved by FileLocator, because
		// the bundle scan below compares against resolved local URIs. A resource that fails to
		// resolve is logged and only its unresolved form is skipped.
		for (Iterator<URI> resourceURIIterator = resources.iterator(); resourceURIIterator.hasNext();) {
			URI uri = resourceURIIterator.next();
			try {
				String absURL = FileLocator.resolve(uri.toURL()).toString();
				URI localURI = URIUtil.fromString(absURL);
				if (logger.isTraceEnabled()) {
					logger.trace("MetaInfFacesConfigResource: uri -> localURI: {} -> {} ", uri, localURI);
				}
				urisToSkip.add(localURI);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}

		}
		if (logger.isTraceEnabled()) {
			logger.trace("MetaInf FacesConfig Resource URIs to skip: {}", urisToSkip);
		}

		Set<URI> uberlist = new HashSet<>();
		long start = System.currentTimeMillis();
		Bundle currentBundle = bundleContext.getBundle();

		// Ids of the bundles already processed.
		Set<Long> processedBundles = new HashSet<>();

		// The current bundle is handled first and then its fragments, so that both are marked
		// processed before imported and required bundles are visited.
		final BundleWiring wiring = currentBundle.adapt(BundleWiring.class);

		// Add faces config from the current bundle if we have not encountered it
		processBundle(uberlist, urisToSkip, currentBundle);

		// Note down the bundle's id as it is already processed
		processedBundles.add(currentBundle.getBundleId());

		// Get the wires of the fragments attached to this bundle.
		List<BundleWire> wires = wiring.getProvidedWires(BundleRevision.HOST_NAMESPACE);

		// For each wire get the fragment bundle and add its faces-config.xml resources to the uberlist
		for (BundleWire wire : wires) {

			// A host-namespace wire provided by this bundle has a fragment as its requirer, so the
			// fragment is taken from the requirer side.
			final Bundle fragment = wire.getRequirerWiring().getBundle();
			// Add faces config from the fragment bundle
			processBundle(uberlist, urisToSkip, fragment);

			// Note down the bundle's id as it is already processed
			processedBundles.add(fragment.getBundleId());

		}

		// Get all the wires of imported packages for this bundle.
		wires = wiring.getRequiredWires(BundleRevision.PACKAGE_NAMESPACE);

		// For each wire, Process the same.
		processBundleWires(uberlist, urisToSkip, processedBundles, wires);

		// Get all the wires of required bundles for this bundle.
		wires = wiring.getRequiredWires(BundleRevision.BUNDLE_NAMESPACE);

		// For each wire, Process the same.
		processBundleWires(uberlist, urisToSkip, processedBundles, wires);

		if (logger.isTraceEnabled()) {
			logger.trace("Time(ms) to calculate /META-INF/faces-config.xml resource urls for: {}  was {}", currentBundle.getSymbolicName(), (System.currentTimeMillis() - start));
		}

		return uberlist;
	}

	/**
	 * This method accepts the values of required bundle wires and invoke {@code processBundle} method which processes each bundle.
	 * 
	 * 
	 * @param requiredWires
	 * @param processedBundles
	 * @param urisToSkip
	 * @param uberlist
	 */
	private void processBundleWires(Set<URI> uberlist, Set<URI> urisToSkip, Set<Long> processedBundles, List<BundleWire> requiredWires) {

		// A null wire list is treated like an empty one. Bundles already in processedBundles are
		// skipped, so a bundle reached through both a package import and Require-Bundle is scanned
		// only once.
		if (null != requiredWires) {
			for (BundleWire bundleWire : requiredWires) {
				// Fetch actual bundle(usable) to fetch from the BundleWire.
				Bundle bundle = bundleWire.getProvider().getBundle();
				if (!processedBundles.contains(bundle.getBundleId())) {
					// Add faces config from the current bundle if we have not encountered it
					processBundle(uberlist, urisToSkip, bundle);
					// Register the processed bundle
					processedBundles.add(bundle.getBundleId());
				}
			}
		}
	}

	/**
	 * This method appends all the URIs of {@code /META-INF/faces-config.xml} into a given set of uri by scanning through the entries of a given bundle.
	 * 
	 * @param uberlist
	 * @param urisToSkip
	 * @param bundle
	 */
	protected void processBundle(Set<URI> uberlist, Set<URI> urisToSkip, Bundle bundle) {
		// Checking to avoid invalid situation.
		if (bundle == null || bundle.getState() == Bundle.UNINSTALLED) {
			// Bundles that are null or uninstalled contribute nothing and are not cached.
			return;
		}
		String bundleClasspath = bundle.getHeaders().get(Constants.BUNDLE_CLASSPATH);
		long bundleId = bundle.getBundleId();
		final String lock = "faces_config_xml_bundle_" + bundleId;
		
		// The interned string gives one shared monitor per bundle id, so two threads scanning the
		// same bundle do not fill the cache twice. Different bundles may write to the shared
		// concurrent map at the same time.
		synchronized (lock.intern()) {
			Set<URI> cachedURIs = cache.get(bundle.getBundleId());

			if (cachedURIs == null) {
				cachedURIs = new HashSet<>();
				// A missing Bundle-ClassPath header means the bundle root, matching the OSGi
				// default of ".".
				if (bundleClasspath == null) {
					bundleClasspath = ".";
				}

				boolean foundSome = false;
				
				// Both "," and ";" are separators, so header attributes after ";" become tokens of
				// their own. They are then matched against ".jar" and "/META-INF" like any path.
				StringTokenizer bundleClassPathTokenizer = new StringTokenizer(bundleClasspath, ",;", false);
				while (bundleClassPathTokenizer.hasMoreTokens()) {
					String next = bundleClassPathTokenizer.nextToken().trim();
					if (next.endsWith(".jar")) {
						final URL jar = bundle.getEntry(next);
						if (jar != null) {
							try (JarInputStream jar_inputstream = new JarInputStream(jar.openStream())) {
								JarEntry jar_entry = null;
								// Look for the first faces-config.xml entry of the jar
								while ((jar_entry = jar_inputstream.getNextJarEntry()) != null) {
									// if the entry is directory, skip it
									if (jar_entry.isDirectory()) {
										continue;
									}

									// The optional leading slash accepts entries stored as either
									// "META-INF/faces-config.xml" or "/META-INF/faces-config.xml".
									if (!jar_entry.getName().matches("/?META-INF/faces-config.xml")) {
										continue;
									}

									String absURL = FileLocator.resolve(jar).toString();
									URI localURI = URIUtil.fromString(absURL);
									// If the resolved location is already a jar: URI (nested jar),
									// build the entry URI from the original entry URL instead.

									if ("jar".equals(localURI.getScheme())) {
										// A resolved jar: URI cannot be wrapped again in
										// jar:...!/, so the entry URI is built from the unresolved
										// bundle entry URL instead. For example, file:/x/lib/a.jar
										// becomes
										// jar:file:/x/lib/a.jar!/META-INF/faces-config.xml.
										localURI = new URI(String.format("jar:%s!/%s", jar.toString(), jar_entry.getName()));
									} else {
										localURI = new URI(String.format("jar:%s!/%s", localURI.toString(), jar_entry.getName()));
									}
									if (logger.isTraceEnabled()) {
										logger.trace("processRootBundle: JarEntry localURI: " + localURI);
									}
									if (urisToSkip.contains(localURI)) {
										if (logger.isTraceEnabled()) {
											logger.trace("processRootBundle: Skipping resourceURI: " + localURI);
										}
										// In either case only the first matching entry per jar is
										// used.
										break;
									}
									foundSome = true;
									// The "inmemory:" prefix is added only after the skip check,
									// because urisToSkip holds unprefixed URIs.
									localURI = new URI("inmemory:" + localURI.toString());

									cachedURIs.add(localURI);
									break;
								}
							} catch (URISyntaxException | IOException e) {
								logger.error(e.getMessage(), e);
							}

						}

						// A jar token is never also searched as a directory.
						continue;
					}
					if (".".equals(next)) {
						// The root token "." becomes an empty string so that the search path is
						// "/META-INF" rather than "./META-INF".
						next = "";
					}
					final Enumeration<URL> metas = bundle.findEntries(next + "/META-INF", "faces-config.xml", false);
					if (metas == null) {
						continue;
					}
					while (metas.hasMoreElements()) {
						final URL nextElement = metas.nextElement();
						try {
							URI uri = nextElement.toURI();
							String absURL = FileLocator.resolve(nextElement).toString();
							URI localURI = URIUtil.fromString(absURL);
							if (logger.isTraceEnabled()) {
								logger.trace("processBundle: uri -> localURI: " + uri + " -> " + localURI);
							}
							if (urisToSkip.contains(localURI)) {
								if (logger.isTraceEnabled()) {
									logger.trace("processBundle: Skipping resourceURI: " + uri);
								}
								continue;
							}
							foundSome = true;
							// Here the unresolved bundle URI is the one stored, while the resolved
							// form is used only for the skip comparison.
							uri = new URI("inmemory:" + uri.toString());

							cachedURIs.add(uri);
						} catch (URISyntaxException | IOException e) {
							logger.error(e.getMessage(), e);
						}

					}

				}
				// The set is cached even when it is empty, so a bundle with no faces-config.xml is
				// not rescanned. Because of this, skip decisions made with the first caller's
				// urisToSkip stay fixed for later callers.
				cache.put(bundleId, cachedURIs);
				uberlist.addAll(cachedURIs);
				if (foundSome && logger.isDebugEnabled()) {
					logger.debug(String.format("Found one or more META-INF/faces-config.xml files in %s", bundle.getSymbolicName()));
				}
			} else {
				uberlist.addAll(cachedURIs);
			}
		}
	}

}
