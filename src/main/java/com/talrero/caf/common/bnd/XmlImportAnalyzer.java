/*
 * Collects the packages of classes named in XML import descriptors so bnd treats them as referred
 * packages. It walks every resource path in the analyzed jar and parses, with SAX, those at fixed
 * WEB-INF paths, in before_upgrade or after_upgrade subfolders, or directly in WEB-INF/xmlImport.
 * The handler records the package of each CALL element's class attribute and follows each include
 * element by parsing the named jar resource into the same set. XmlImportHandler is a non-static
 * inner class, which lets it call processResource on the enclosing analyzer. Packages the analyzer
 * does not already refer to are then added to its referred set.
 */
package com.talrero.caf.common.bnd;

import aQute.bnd.osgi.Analyzer;
import aQute.bnd.osgi.Descriptors;
import aQute.bnd.osgi.Jar;
import aQute.bnd.osgi.Resource;

import com.talrero.caf.common.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

public class XmlImportAnalyzer extends BaseXmlAnalyzer {
	//relative to the root of the jar
	private static Set<String> xmlImportPathSet = new HashSet<String>(Arrays.asList(
			"WEB-INF/portalRules.xml",
			"WEB-INF/taskRules.xml",
			"WEB-INF/dataSources.xml",
			"WEB-INF/xmlImport.xml",
			"WEB-INF/config/xmlImport.xml",
			"WEB-INF/events.xml"
		));
	
	/**
	 * Matches e.g. "WEB-INF/after_upgrade/x/xmlImport.xml"; [^/]* allows exactly one folder level
	 * between the upgrade folder and the file.
	 */
	private static Pattern upgradeFilePattern = Pattern.compile("^WEB-INF\\/(before|after)_upgrade\\/[^/]*\\/xmlImport.xml$");
	/**
	 * Only files directly inside WEB-INF/xmlImport match, e.g. "WEB-INF/xmlImport/a.xml", not ones
	 * in its subfolders.
	 */
	private static Pattern xmlImportPattern = Pattern.compile("^WEB-INF\\/xmlImport\\/[^/]*.xml$");
	
    /**
     * parses the xml file, looking for the CALL and/or include elements
     */
    @Override
    public boolean analyzeJar(Analyzer analyzer) throws Exception {
    	Jar jar = analyzer.getJar();
    	Set<String> importPackageCandidates = new HashSet<>();
    	
    	Set<String> keySet = jar.getResources().keySet();
    	// Each path is checked against the fixed set, then the upgrade pattern, then the xmlImport
    	// pattern, so the loop parses it at most once, though an include can parse it again.
    	for (String resourceName : keySet) {
    		if (xmlImportPathSet.contains(resourceName)) {
    			processResource(resourceName, jar, importPackageCandidates);
    		} else {
    			Matcher upgradeMatcher = upgradeFilePattern.matcher(resourceName);
    			if (upgradeMatcher.matches()) {
    				processResource(resourceName, jar, importPackageCandidates);
    			} else {
                    Matcher xmlImportMatcher = xmlImportPattern.matcher(resourceName);
                    if (xmlImportMatcher.matches()) {
                        processResource(resourceName, jar, importPackageCandidates);
                    }
                }
    		}
    	}
    	// add all those entries to the jar referenced packages
        for (String packageName : importPackageCandidates) {
        	// A package already referred to is left as is; only new ones get a PackageRef.
        	if(!analyzer.getReferred().containsFQN(packageName)){
        		Descriptors.PackageRef packageRef = analyzer.getPackageRef(packageName);
        		analyzer.getReferred().put(packageRef);        		
        	}
        }
    	
    	return false;
    }

	protected void processResource(String resourcePath, Jar jar, Set<String> importPackageCandidates)
			throws ParserConfigurationException, SAXException, Exception, IOException {
		// A path with no resource in the jar, such as an include naming an absent file, is skipped
		// without error.
		Resource resource = jar.getResource(resourcePath);
		if (resource == null) {
			return;
		}
		SAXParser saxParser = createSAXParser();
		InputStream inStream = null;
		// The finally block closes the stream even when parsing throws.
		try {
			inStream = resource.openInputStream();
			// The handler writes into the caller's set, so packages from included files land in
			// the same set.
			XmlImportHandler handler = new XmlImportHandler(jar, importPackageCandidates);
			saxParser.parse(inStream, handler);
		} finally {
			if (inStream != null) {
				inStream.close();
			}
			
		}
	}
	
    
    /**
     * SAX handler to parse the file
     */
    class XmlImportHandler extends DefaultHandler2 {
		
		// pseudo URI
        private static final String DEPLOYTEMP = "deploytemp:/";
        
        protected static final String CALL = "CALL";
        protected static final String INCLUDE = "include";
        
        // jar the included resources are read from
        private Jar jar;
        
        // the main list of package names, once we have a call element
        // it will be populated
        private Set<String> packageNames;
        
        public XmlImportHandler(Jar jar, Set<String> packageNames) {
            this.jar = jar;
            this.packageNames = packageNames;
        }

        //===========================================================
        // SAX DocumentHandler methods
        //===========================================================

        @Override
        public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
        	// Tag names are compared ignoring case, so "call" or "Call" also match; an empty class
        	// attribute or empty package name adds nothing.
        	if (CALL.equalsIgnoreCase(qName)) {

                String className = attributes.getValue("class");
                if (StringTools.notEmpty(className)) {
                    String packageName = StringTools.stripLastSegment(className, ".");
                    if (StringTools.notEmpty(packageName)) {
                    	packageNames.add(packageName);
                    }
                }
        		
        	} else if (INCLUDE.equalsIgnoreCase(qName)) {

	        	// The path comes from an attribute named "include" on the include element itself.
	        	String includePath = attributes.getValue("include");
	        	if (StringTools.notEmpty(includePath)) {
	        		// strip off deploytemp:/
	        		if (includePath.startsWith(DEPLOYTEMP)) {
	        			// e.g. "deploytemp:/WEB-INF/a.xml" becomes "WEB-INF/a.xml", the
	        			// jar-relative form processResource looks up.
	        			includePath = includePath.substring(DEPLOYTEMP.length());
	        		}
					try {
						processResource(includePath, jar, packageNames);
					} catch (Exception e) {
						// startElement may only throw SAXException, so the failure is wrapped, and
						// it also ends the outer parse.
						throw new SAXException("failed to process include: "+includePath, e);
					}
	        	}
        	}
        }
    }
}
