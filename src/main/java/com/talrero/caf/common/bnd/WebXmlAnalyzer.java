package com.talrero.caf.common.bnd;

import aQute.bnd.osgi.Analyzer;
import aQute.bnd.osgi.Descriptors;
import aQute.bnd.osgi.Jar;
import aQute.bnd.osgi.Resource;

import com.talrero.caf.common.StringTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

public class WebXmlAnalyzer extends BaseXmlAnalyzer {
	/**
	 * Matches only jars sitting directly in WEB-INF/lib; "[^/]*" rules out subfolders. The dot is
	 * unescaped, so it matches any character before "jar".
	 */
	private static Pattern jarFilePattern = Pattern.compile("^WEB-INF\\/lib\\/[^/]*.jar$");

    /**
     * parses web.xml and the web-fragment.xml files of the bundled jars,
     * looking for elements that hold class names
     */
    @Override
    public boolean analyzeJar(Analyzer analyzer) throws Exception {
    	// Package names found in the descriptors are gathered here first and added to the
    	// analyzer's referred packages only after every resource has been read.
    	Jar jar = analyzer.getJar();
    	Set<String> importPackageCandidates = new HashSet<>();
    	
    	// first process the "WEB-INF/web.xml" file
    	Set<String> keySet = jar.getResources().keySet();
    	for (String resourceName : keySet) {
    		if ("WEB-INF/web.xml".equals(resourceName)) {
    			Resource resource = jar.getResource(resourceName);
    			if (resource == null) {
    				continue;
    			}
    			// The stream is closed here after parsing, whether or not the parse succeeds.
    			try (InputStream inputStream = resource.openInputStream()) {
    				processStream(inputStream, importPackageCandidates);
    			}
    		} else {
    			// process "WEB-INF/lib/*.jar" files to find the web-fragment.xml files
    			Matcher jarMatcher = jarFilePattern.matcher(resourceName);
    			if (jarMatcher.matches()) {
    				Resource resource = jar.getResource(resourceName);
    				if (resource == null) {
    					continue;
    				}
    				// A nested jar is read as a stream, so each entry's content is read from jarIn
    				// right after getNextJarEntry positions on it.
    				try (JarInputStream jarIn = new JarInputStream(resource.openInputStream())) {
    					JarEntry entry = null;
    					while ((entry = jarIn.getNextJarEntry()) != null) {
							String name = entry.getName();
							// Entry names are normalized to forward slashes with no leading slash,
							// so "\META-INF\web-fragment.xml" also matches.
							name = name.replace('\\', '/');
							if (name.startsWith("/")) {
								name = name.substring(1);
							}
							if ("META-INF/web-fragment.xml".equals(name)) {
								// The parser gets a copy of the current entry, as it closes the
								// stream it reads and jarIn must stay open for the next entries.
								// More than one matching entry in a jar is parsed each time it appears.
								processStream(new ByteArrayInputStream(jarIn.readAllBytes()), importPackageCandidates);
							}
    					}
    				}
    			}
    		}
    	}
    	
        // add all those entries to the jar referenced packages
        for (String packageName : importPackageCandidates) {
        	// Only packages not already referred are added, so packages found in class files keep
        	// their existing refs.
        	if(!analyzer.getReferred().containsFQN(packageName)){
        		Descriptors.PackageRef packageRef = analyzer.getPackageRef(packageName);
        		analyzer.getReferred().put(packageRef);        		
        	}
        }
    	
    	// The jar is never changed, so false is returned.
    	return false;
    }

	/**
	 * Parses one descriptor and adds the package of each class-name element to the set. The stream
	 * is returned, but the SAX parser has closed it.
	 */
	protected InputStream processStream(InputStream inStream, Set<String> importPackageCandidates)	throws Exception, SAXException, IOException {
		// utilize a SAXParser
		SAXParser saxParser = createSAXParser();
		WebXmlHandler handler = new WebXmlHandler(importPackageCandidates);
		saxParser.parse(inStream, handler);
		return inStream;
	}
    /**
     * SAX2 handler to parse the file
     */
    static class WebXmlHandler extends DefaultHandler2 {
		
		// the set of tags we care about
		private static final Set<String> classNameTags = new HashSet<String>(Arrays.asList(
				"exception-type",
				"filter-class",
				"servlet-class",   /* servlet - servlet-class*/
				"class-name",
				"injection-target-class",
				"lifecycle-callback-class",
				"listener-class",
				"resource-env-ref-type",
				"res-type",
				"env-entry-type"
				));
        
        // the main list of package names, populated from the text
        // of the class name elements
        private Set<String> packageNames;
        
        // local variables
        private StringBuilder textBuffer = null;
        
        public WebXmlHandler(Set<String> packageNames) {
            this.packageNames = packageNames;
        }

        //===========================================================
        // SAX DocumentHandler methods
        //===========================================================

        @Override
        public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
        	// The element name is matched as written, so a name with a namespace prefix such as
        	// "j2ee:servlet-class" is not collected.
        	if (classNameTags.contains(qName)) {
        		textBuffer = new StringBuilder();
        	}
        }
        
        @Override
        public void characters(char[] ch, int start, int length)
				throws SAXException {
            // Text is collected only inside a tracked element. SAX may split one text node over
            // several calls, so the pieces are appended together.
            if (textBuffer != null) {
				textBuffer.append(ch, start, length);
            }
        }
        
        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if (classNameTags.contains(qName)) {

                // Trimming removes the indentation around the class name. "com.acme.MyServlet"
                // gives the package "com.acme".
                String className = textBuffer.toString().trim();
                
                String packageName = StringTools.stripLastSegment(className, ".");
                // A name with no dot gives no package and is skipped.
                if (StringTools.notEmpty(packageName)) {
                	packageNames.add(packageName);
                }
                // Resetting the buffer stops text after the element from being collected.
                textBuffer = null;
            }
        }
    }
}
