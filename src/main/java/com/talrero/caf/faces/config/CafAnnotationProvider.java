/*
 * Collects faces-annotated classes for a web application deployed as an OSGi bundle, using class
 * names listed in a manifest header instead of scanning the urls. getAnnotatedClasses gathers the
 * names from the application's bundle, its fragments and the bundles it is wired to by package
 * imports or bundle requirements. It then loads each name and groups the classes by annotation
 * type. processBundleWires walks the wires, using a set of bundle ids so each provider is read
 * once per call. processBundle parses a bundle's header once and keeps the result in a static
 * cache keyed by bundle id.
 */
package com.talrero.caf.faces.config;

import com.sun.faces.config.AnnotationScanner;
import com.sun.faces.spi.AnnotationProvider;
import com.talrero.caf.common.ServerCommon;
import com.talrero.caf.common.StringTools;

import java.lang.annotation.Annotation;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.wiring.BundleRevision;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Annotation provider that collects the faces-annotated classes listed in the
 * <code>MwS-JSF-Annotated-Classes</code> manifest header of the web application's bundle,
 * its fragments and its wired bundles. Falls back to the default provider when no
 * OSGi bundle context is available.
 */
public class CafAnnotationProvider extends AnnotationScanner {


    /**
     * Delegate used when ServerCommon.isTELibrary() is true or no bundle context is found; it
     * receives the url set unchanged.
     */
    private AnnotationProvider defaultProvider;
    private Logger logger = LoggerFactory.getLogger(getClass());
    // caches the annotated class names listed by each bundle
    private static Map<Long, List<String>> scannedBundles = Collections.synchronizedMap(new HashMap<Long,List<String>>());
    
    /**
     * The superclass keeps the servlet context as the inherited sc field, which
     * getAnnotatedClasses reads for the bundle context.
     */
    public CafAnnotationProvider(ServletContext sc
                                          , AnnotationProvider defProvider) {
        super(sc);
        defaultProvider = defProvider;
    }


  @Override
    public Map<Class<? extends Annotation>, Set<Class<?>>>
    getAnnotatedClasses(Set<URI> urls) {
          
            if(ServerCommon.isTELibrary()) {
                return defaultProvider.getAnnotatedClasses(urls);
            } else {
              
              // Without a bundle context there is no bundle graph to walk, so the scan falls back
              // to the default provider.
              BundleContext bundleContext = (BundleContext) sc.getAttribute("osgi-bundlecontext");
              if(bundleContext == null) {
                  logger.warn("Failed to get the BundleContext from the servlet context: {}", sc.getContextPath());
                  return defaultProvider.getAnnotatedClasses(urls); 
              }
              // Capacity 6 with load factor 1.0 holds six annotation types before any rehash.
              Map<Class<? extends Annotation>, Set<Class<?>>> annotatedClasses =
                      new HashMap<Class<? extends Annotation>, Set<Class<?>>>(6, 1.0f);
              Bundle currentBundle = bundleContext.getBundle();
              Set<String> classNames = new HashSet<String>();
              // One set collects the names from every bundle, so a class listed by several bundles
              // is loaded once.
              processBundle(currentBundle, classNames);
              BundleWiring wiring = currentBundle.adapt(BundleWiring.class);

              Set<Long> processedBundles = new HashSet<Long>();
              processedBundles.add(currentBundle.getBundleId());  
              
              // add all available fragments
              List<BundleWire> fragmentWires = wiring.getProvidedWires(BundleRevision.HOST_NAMESPACE);
              // Fragments attach through host-namespace wires provided by the host, so the
              // requirer side of each wire is the fragment.
              for (BundleWire wire : fragmentWires) {
                  Bundle fragment = wire.getRequirerWiring().getBundle();
                      processBundle(fragment, classNames);
              }
              
              // Package wires are walked before bundle wires; both share processedBundles, so a
              // bundle reached both ways is read once.
              List<BundleWire> requiredWires = wiring.getRequiredWires("osgi.wiring.package");
              processBundleWires(classNames, processedBundles, requiredWires);
              
              List<BundleWire> requiredBundleWires = wiring.getRequiredWires("osgi.wiring.bundle");
              processBundleWires(classNames, processedBundles, requiredBundleWires);

              for (String clazzName : classNames) {
                  try {
                      // Every name is loaded through the application's bundle, so a listed class
                      // the application cannot see throws ClassNotFoundException, is logged at
                      // debug level and is skipped.
                      Class<?> clazz = currentBundle.loadClass(clazzName);
                      Annotation[] annotations = clazz.getAnnotations();
                      for (Annotation annotation : annotations) {
                          Class<? extends Annotation> annoType = annotation.annotationType();
                          // Annotations outside the scanner's FACES_ANNOTATION_TYPE set are
                          // ignored; a class with two faces annotations is added under both types.
                          if (FACES_ANNOTATION_TYPE.contains(annoType)) {
                              Set<Class<?>> classes = annotatedClasses.get(annoType);
                              if (classes == null) {
                                  classes = new HashSet<Class<?>>();
                                  annotatedClasses.put(annoType, classes);
                              }
                              classes.add(clazz);
                          }
                      }
                  } catch (ClassNotFoundException cnfe) {
                      logger.debug("ClassNotFound: " + clazzName);
                  }



              }

              return annotatedClasses;                
              
              }
        }


    /**
     * For each wire, reads the header of the providing bundle and of its fragments, then marks the
     * provider processed so later wires to it are skipped; a null list does nothing.
     */
    private static void processBundleWires(Set<String> classNames,
            Set<Long> processedBundles, List<BundleWire> requiredWires) {
        if(requiredWires != null) {
          for (BundleWire bundleWire : requiredWires) {
            Bundle bundle = bundleWire.getProvider().getBundle();
            if(!processedBundles.contains(bundle.getBundleId())) {
                processBundle(bundle, classNames);
                processedBundles.add(bundle.getBundleId());
              // add all available fragments
              BundleWiring wiring = bundle.adapt(BundleWiring.class);
              List<BundleWire> fragmentWires = wiring.getProvidedWires(BundleRevision.HOST_NAMESPACE);
              for (BundleWire wire : fragmentWires) {
                  Bundle fragment = wire.getRequirerWiring().getBundle();
                  if(!processedBundles.contains(fragment.getBundleId())) {
                      processBundle(fragment, classNames);
                  }
              }              

            }
          }
        }
    }
    
    /**
     * Adds the names from the bundle's MwS-JSF-Annotated-Classes header to classNames, reading the
     * header at most once per bundle id.
     */
    private static void processBundle(Bundle bundle, Set<String> classNames) {
        long bundleId = bundle.getBundleId();
        
        
        String lock = "mws_jsf_annotated_classes_bundle_"+bundleId;
        // The interned string gives one lock object per bundle id; the shared map is itself
        // synchronized, since different bundles use different locks.
        synchronized (lock.intern()) {

         // On the first call for an id the header is parsed and stored; later calls, from any
         // instance, only copy the cached names.
         List<String> list = scannedBundles.get(bundleId);
        
        if(list == null) {
            list = new ArrayList<String>();
            Dictionary<String,String> headers = bundle.getHeaders();
            if(headers != null) {
                // A missing header or headers dictionary still caches an empty list, so the bundle
                // is not read again.
                String values = headers.get("MwS-JSF-Annotated-Classes");
            
                if(values != null) {
                    list = StringTools.getListFromCsv(values);
                }
            }
            scannedBundles.put(bundleId, list);
            
        } 
        // Adding to the set drops names already collected from other bundles.
        classNames.addAll(list);
        }
    }

}
