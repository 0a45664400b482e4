/*
 * Supplies the URIs of META-INF taglib files for a web application deployed as an OSGi bundle,
 * taken from the application's bundle, its fragments and the bundles it is wired to. getResources
 * first asks the default META-INF taglib provider what it already finds and builds a skip set
 * holding those URIs in both original and resolved form. It then walks the bundle graph through
 * processBundleWires and processBundle. processBundle scans each Bundle-ClassPath entry, inside
 * embedded jars or under a directory's META-INF, and keeps the URIs it accepts, prefixed with
 * "inmemory:", in a static cache per bundle id.
 */
package com.talrero.caf.faces.config;

import com.sun.faces.config.configprovider.MetaInfFaceletTaglibraryConfigProvider;
import com.sun.faces.spi.FaceletConfigResourceProvider;
import com.sun.faces.spi.FacesConfigResourceProvider;
import com.talrero.caf.common.ServerCommon;
import com.talrero.caf.common.StringTools;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.servlet.ServletContext;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.URIUtil;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.wiring.BundleRevision;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CafFaceletConfigResourceProvider implements FacesConfigResourceProvider, FaceletConfigResourceProvider {
  
  private Logger logger = LoggerFactory.getLogger(getClass());
  /**
   * Shared by all instances; this class only calls put and get on it, so after the first scan of a
   * bundle id its URI set is reused.
   */
  private static Map<Long, Set<URI>> cache = Collections.synchronizedMap(new HashMap<Long, Set<URI>>());
  
  /**
   * This one method answers both the faces-config and the facelet-config provider interfaces, so
   * both lookups receive the same taglib URIs.
   */
  public Collection<URI> getResources(ServletContext context) {
    
    // An empty result leaves taglib discovery to the other configured providers.
    if(ServerCommon.isTELibrary()) {
      return Collections.emptyList();
    }

    
    BundleContext bundleContext = (BundleContext) context.getAttribute("osgi-bundlecontext");
    if(bundleContext == null) {
      // Logged only at debug level, since outside OSGi this case is expected and an empty result
      // follows.
      logger.debug("Failed to get the BundleContext from the servlet context: {}", context.getContextPath());
      return Collections.emptyList(); 
    }
    
                
                // The default provider's results are gathered first so the bundle scan does not
                // report the same taglib file a second time.
                MetaInfFaceletTaglibraryConfigProvider metaInfResourceProvider = new MetaInfFaceletTaglibraryConfigProvider();
                Collection<URI> resources = metaInfResourceProvider.getResources(context);
                // The set starts with the URIs as the default provider returns them; the loop adds
                // their resolved forms because processBundle compares resolved URIs against it.
                Set<URI> urisToSkip = new HashSet<URI>(resources);
                // also skip the resolved local form of the URIs already found by the default provider
                for(Iterator<URI> iterator = resources.iterator();iterator.hasNext();) {
                  URI uri = iterator.next();
                  
                try {
                  // FileLocator.resolve turns a bundle URL into a platform URL; if one URI fails
                  // it is logged and the remaining URIs are still resolved.
                  String absURL = FileLocator.resolve(uri.toURL()).toString();
                           URI localURI = URIUtil.fromString(absURL);
                           if(logger.isTraceEnabled()) {
                             logger.trace("MetaInfFaceletTaglibraryConfigProvider: uri -> localURI: {} -> {}", uri, localURI);
                           }
                           urisToSkip.add(localURI);                           
                } catch (Exception e) {
                  logger.error(e.getMessage(),e);
                }
              }
                if( logger.isTraceEnabled() ) {
                        logger.trace("MetaInf FaceletTaglibrary Config Resource URIs to skip: {}", urisToSkip);
                }
                // Collects the URIs of every processed bundle; as a set, a URI reported twice
                // appears once.
                Set<URI> uberlist = new HashSet<URI>();

                long start = System.currentTimeMillis();

                
              Bundle currentBundle = bundleContext.getBundle();
              Set<Long> processedBundles = new HashSet<Long>();          
              BundleWiring wiring = currentBundle.adapt(BundleWiring.class);
              
              // The application's bundle and its fragments are scanned and recorded first, so the
              // wire walks below skip them.
              processBundle(uberlist, urisToSkip, currentBundle);
              processedBundles.add(currentBundle.getBundleId());
              
              // add all available fragments
              List<BundleWire> fragmentWires = wiring.getProvidedWires(BundleRevision.HOST_NAMESPACE);
              for (BundleWire wire : fragmentWires) {
                  Bundle fragment = wire.getRequirerWiring().getBundle();
                      processBundle(uberlist, urisToSkip, fragment);
                      processedBundles.add(fragment.getBundleId());
              }

              // Package wires come before bundle wires, and both share processedBundles, so a
              // provider reached both ways is scanned once.
              List<BundleWire> requiredWires = wiring.getRequiredWires("osgi.wiring.package");
              processBundleWires(uberlist, urisToSkip, processedBundles, requiredWires); 
              
              List<BundleWire> requiredBundleWires = wiring.getRequiredWires("osgi.wiring.bundle");
              processBundleWires(uberlist, urisToSkip, processedBundles, requiredBundleWires); 
              
              if(logger.isTraceEnabled()) {
                logger.trace("Time(ms) to calculate *.taglib.xml resource urls for: {} was {}", currentBundle.getSymbolicName(), System.currentTimeMillis()-start);
              }          
                
                return uberlist;  
              
              }

  
  /**
   * Scans the providing bundle of each wire at most once per getResources call, using
   * processedBundles; a null list does nothing.
   */
  protected void processBundleWires(Set<URI> uberlist, Set<URI> urisToSkip,
          Set<Long> processedBundles, List<BundleWire> requiredWires) {
        if(requiredWires != null) {
          for (BundleWire bundleWire : requiredWires) {
            Bundle bundle = bundleWire.getProvider().getBundle();
                if(!processedBundles.contains(bundle.getBundleId())) {
                    processBundle(uberlist, urisToSkip, bundle);
                    processedBundles.add(bundle.getBundleId());
                }
          }
        }
  }
  
  /**
   * Adds this bundle's taglib URIs to uberlist, scanning the bundle on the first call for its id
   * and using the cached set afterwards; a null or uninstalled bundle adds nothing and is not
   * cached.
   */
  protected void processBundle(Set<URI> uberlist, Set<URI> urisToSkip,
          Bundle bundle) {
      if( bundle == null  || bundle.getState() == Bundle.UNINSTALLED) {
          return;
      }
      
      long bundleId = bundle.getBundleId();
      
        
        String lock = "taglib_xml_bundle_"+bundleId;
        // One interned lock per bundle id; the static map itself is synchronized for access across
        // different ids.
        synchronized (lock.intern()) {
        
        	Set<URI> cachedURIs = cache.get(bundleId);
        	if(cachedURIs == null) {
        	  cachedURIs = new HashSet<URI>();
        	  
          Dictionary<String,String> headers = bundle.getHeaders();
      // The tokenizer below splits this header on both commas and semicolons, and each token is
      // trimmed before use.
      String bundleClasspath = headers.get("Bundle-ClassPath");
      
      // default to the bundle root
      if (bundleClasspath == null ) {
        // With no header, the bundle root is the only class path entry and is scanned as a
        // directory.
        bundleClasspath = ".";
      }
		
      // Holds the last path segment of each file accepted from this bundle, so a second taglib
      // with the same file name in another jar or directory is skipped.
      Set<String> foundFileNames = new HashSet<String>();
      
      StringTokenizer tokenizer = new StringTokenizer(bundleClasspath, ",;", false);
      while(tokenizer.hasMoreTokens()) { 
              
        String token = tokenizer.nextToken();
        token = token.trim();
        
        // Tokens ending in .jar are embedded jars, read entry by entry; any other token is treated
        // as a directory inside the bundle.
        if(token.endsWith(".jar")) {
          // Splits the token into folder and file name for findEntries: "lib/x.jar" searches "lib"
          // for "x.jar", while a bare "x.jar" gives slash -1 and searches "/"; false means no
          // recursion.
          int slash = token.lastIndexOf('/');
          @SuppressWarnings("unchecked")
          Enumeration<URL> entries = bundle.findEntries(slash < 0 ? "/" : token.substring(0, slash), token.substring(slash + 1), false);
          if(entries != null) {
            while(entries.hasMoreElements()) {
              URL entry = entries.nextElement();
              if(entry != null) {
                try {
                  JarInputStream jarInStream = new JarInputStream(entry.openStream());
                  try { 
                          JarEntry jarEntry = null;
                          while( (jarEntry = jarInStream.getNextJarEntry() ) != null ) {
                                // Only files directly in META-INF match, with or without a leading
                                // slash: "META-INF/ui.taglib.xml" matches,
                                // "META-INF/sub/ui.taglib.xml" does not.
                                if( !jarEntry.isDirectory() && jarEntry.getName().matches("/?META-INF/[^/]*.taglib.xml")) {
                                        String filename = StringTools.getLastSegment(jarEntry.getName(), "/");
                                        
                                        if(foundFileNames.contains(filename)) {
                  						if(logger.isInfoEnabled()) {
                  							logger.info("skipping duplicate taglib file: " + filename);
                  						}
                  						continue;
                                        }

  						 // The URI is built from the jar URL and entry name, e.g. jar URL U and
  						 // entry META-INF/a.taglib.xml give jar:U!/META-INF/a.taglib.xml; U is the
  						 // unresolved bundle URL when resolving yields a jar: URI, otherwise the
  						 // resolved URL.
  						 String absURL = FileLocator.resolve(entry).toString();
                             URI localURI = URIUtil.fromString(absURL);
                             if ("jar".equals(localURI.getScheme())){
                                localURI = new URI(String.format("jar:%s!/%s",entry.toString(),jarEntry.getName()));
                             } else {
                                localURI = new URI(String.format("jar:%s!/%s",localURI.toString(),jarEntry.getName()));
                             }
                             if(logger.isTraceEnabled()) {
                               logger.trace("processRootBundle: JarEntry localURI: " + localURI);
                             }
                             
                             // The skip check runs before the name is recorded, so a skipped file
                             // does not block a later file with the same name.
                             if(urisToSkip.contains(localURI)) {
                                 if(logger.isTraceEnabled()) {
                                   logger.trace("processRootBundle: Skipping resourceURI: " + localURI);
                                 }
                                 continue;
                             }                               
                                                               
                                        foundFileNames.add(filename);
                                              // The prefix is added only after the skip check, so
                                              // urisToSkip is compared against the unprefixed
                                              // form.
                                              localURI = new URI("inmemory:"+localURI.toString());
                                        cachedURIs.add(localURI);

                                }
                          }
                  } 
                          finally
                    {
                          // Closing in finally releases the jar stream even when reading an entry
                          // throws.
                          jarInStream.close();
                    }
                } catch (URISyntaxException e) {
                  logger.error(e.getMessage(),e);
                } catch (IOException e) {
					logger.error(e.getMessage(),e);
                }
              }
        							
            }  
          }
        } else {
            // scan path at token
            if (".".equals(token)) {
                // The root token "." becomes empty so the search path is "/META-INF".
                token = "";
            }
          // look for META-INF/*.taglib.xml
          Enumeration<URL> resources = bundle.findEntries(token+"/META-INF", "*.taglib.xml", false);
          // findEntries returns null when nothing matches, so such a directory adds no URIs.
          if(resources != null) {
            while (resources.hasMoreElements()) {
              URL nextElement = resources.nextElement();
              URI resourceURI;
                          // A name already taken from an earlier entry of this bundle is skipped
                          // before any resolving is done.
                          String filename = StringTools.getLastSegment(nextElement.getPath(), "/");
                          if(foundFileNames.contains(filename)) {
                    		if(logger.isInfoEnabled()) {
                    			logger.info("skipping duplicate taglib file: " + filename);
                    		}
                    		continue;
                          }

              try {
                // The URI kept is the unresolved bundle URL; only the resolved form is compared
                // with urisToSkip.
                resourceURI = nextElement.toURI();
  			 String absURL = FileLocator.resolve(nextElement).toString();
                         URI localURI = URIUtil.fromString(absURL);
                         if(logger.isTraceEnabled()) {
                           logger.trace("processBundle: uri -> localURI: " + resourceURI + " -> " + localURI);
                         }
                         if(urisToSkip.contains(localURI)) {
                             if(logger.isTraceEnabled()) {
                               logger.trace("processBundle: Skipping resourceURI: " + resourceURI);
                             }
                             continue;
                         }                         

                                              
                              foundFileNames.add(filename);
                              // As in the jar branch, the "inmemory:" prefix goes on only after
                              // the skip check has passed.
                              resourceURI = new URI("inmemory:"+resourceURI.toString());
                
                cachedURIs.add(resourceURI);
              } catch (URISyntaxException e) {
								// A failure on one file is logged and the loop moves on to the
								// next matching file.
								logger.error(e.getMessage(),e);
							} catch (IOException e) {
								logger.error(e.getMessage(),e);
							}
          }
          }
        }
        
      }
      // The cache is filled even when nothing was found, so a bundle without taglibs is not
      // scanned again.
      cache.put(bundleId, cachedURIs);
      uberlist.addAll(cachedURIs);
      
      // The debug message reports only whether some file was found, not how many.
      if (!foundFileNames.isEmpty() && logger.isDebugEnabled()) {
        logger.debug(String.format("Found one or more META-INF/*.taglib.xml files in %s",
          bundle.getSymbolicName()));
      }
      
        	} else {
        		// Later calls for the same id copy the cached URIs without reading the bundle
        		// again.
        		uberlist.addAll(cachedURIs);
        	}
        }
   }
}
