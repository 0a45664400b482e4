/*
 * Builds OSGi bundle manifests with the bnd Analyzer for component archives or expanded component
 * directories. doOSGiManifestGeneration derives a type key, reflectively creates the matching
 * BaseOSGiManifestGeneration subclass and calls its process method. process asks
 * needsManifestUpdate whether regeneration is due and unpacks an archive into a temporary
 * directory. It then layers the project's OSGI-OPT/bnd.bnd over the type's default bnd properties,
 * fills in missing headers and lets the subclass customize the analyzer. Finally it writes the
 * manifest and generated resources, or rebuilds the archive. The options map carries state between
 * these steps, and a static map caches each type's default bnd config version.
 */
package com.talrero.caf.common;

import aQute.bnd.header.OSGiHeader;
import aQute.bnd.header.Parameters;
import aQute.bnd.osgi.Analyzer;
import aQute.bnd.osgi.Jar;
import aQute.bnd.osgi.Processor;
import aQute.bnd.osgi.Resource;
import aQute.bnd.osgi.WriteResource;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class GenerateOSGiManifest
{
	/**
	 * Maps a type key to a generator class. Each class is instantiated through a public (String,
	 * Map) constructor looked up at runtime, so a new entry needs exactly that signature. Both
	 * "jar" (the wrapping generator) and "re_jar" (the plain re-analysis generator) report bundle
	 * type "jar". They therefore share the default-jar bnd file and the version cache entry.
	 */
	private static Map<String, Class<?>> typeToGeneratorMap = new HashMap<String, Class<?>>();
	
	/**
	 * Relative path of the project bnd file. getCustomBndFile resolves it against tempDir, and
	 * extractCustomBNDFile and the pdp unpack filter use it as the entry name inside the archive.
	 */
	private static final String CUSTOM_PROJECT_BND_FILE = "OSGI-OPT/bnd.bnd";

	/**
	 * Top-level classes directory. When it exists after unpacking, the web-style
	 * calculateBundleClasspath implementations append it after the WEB-INF entries. The pdp filter
	 * unpacks every entry whose name starts with it.
	 */
	private final static String OLD_LEGACY_CLASSES_DIR = "classes";

	private final static String WEBINF_DIR = "WEB-INF/";

	private final static String WEBINF_CLASSES_DIR = "WEB-INF/classes";

	private final static String WEBINF_LIB_DIR = "WEB-INF/lib";

	private final static String WEBINF_PORTLET_FILE = "WEB-INF/portlet.xml";

	/**
	 * The trailing slash makes this the jar directory entry name. copyToNewJar writes it and the
	 * manifest first, and skips the old copies of both.
	 */
	private final static String METAINF_DIR = "META-INF/";

	private final static String METAINF_MANIFEST_FILE = "META-INF/MANIFEST.MF";	
	
	/**
	 * Keys are matched exactly against projectType or the segment taken from the component name,
	 * so case matters. A key not registered here makes doOSGiManifestGeneration log a warning and
	 * return false.
	 */
	static
	{
		typeToGeneratorMap.put("war",		WarOSGiManifestGeneration.class);
		typeToGeneratorMap.put("pdp",		PdpOSGiManifestGeneration.class);
		typeToGeneratorMap.put("jar",		WrappedJarOSGiManifestGeneration.class);
		typeToGeneratorMap.put("re_jar",	JarOSGiManifestGeneration.class);
		typeToGeneratorMap.put("war_lp",	WarLpOSGiManifestGeneration.class);
		typeToGeneratorMap.put("lp",		PdpLpOSGiManifestGeneration.class);
		typeToGeneratorMap.put("cdp",		CdpOSGiManifestGeneration.class);
	}

	/**
	 * Resolves the type key in this order: a String projectType option, then the componentName
	 * option, then the archiveFile option's name, else componentLocation itself. For example, a
	 * String projectType "cdp" selects the cdp generator whatever the location or componentName
	 * say. Exceptions thrown inside a generator constructor reach the caller wrapped in
	 * InvocationTargetException by Constructor.newInstance. Exceptions from process propagate as
	 * they are.
	 */
	public static boolean doOSGiManifestGeneration(String componentLocation, boolean forceManifestUpdate, Map<String, Object> optionsMap) throws Exception
	{
		String fileExtension = StringTools.getLastSegment(componentLocation, ".", false);
		String defaultBndFile = null;
	
		if (optionsMap != null)
		{
			// Read before the type is resolved. A non-String value here fails with
			// ClassCastException.
			defaultBndFile = (String) optionsMap.get("defaultBndFile");
			
			Object object = optionsMap.get("projectType");
			// A projectType that is absent or not a String is ignored rather than rejected, and
			// the key falls back to the name-based sources below.
			if (object instanceof String)
				fileExtension = (String) object;
			else
			{
				String componentName = (String) optionsMap.get("componentName");
				if (componentName != null)
					fileExtension = StringTools.getLastSegment(componentName, ".", false);
				else
				{
					File archiveFile = (File) optionsMap.get("archiveFile");
					if (archiveFile != null)
						fileExtension = StringTools.getLastSegment(archiveFile.getName(), ".", false);
				}
			}
		}
		
		Class<?> generatorClass = typeToGeneratorMap.get(fileExtension);
		if (generatorClass != null)
		{
			Constructor<?> constructor = generatorClass.getConstructor(String.class, Map.class);
			// The explicit Object casts pass the two arguments as separate varargs elements. The
			// constructor resolves realFile, the resource locator and the logger, so the generator
			// is ready for process after this call.
			BaseOSGiManifestGeneration generator = (BaseOSGiManifestGeneration) constructor.newInstance((Object) componentLocation, (Object) optionsMap);
			// Replaces the lazily computed config:/default-<type>-manifest.bnd before process. The
			// analyzer defaults then read this file, and so does the version lookup if this type's
			// version is not yet cached.
			if (defaultBndFile != null)
				generator.setDefaultConfigBndFile(defaultBndFile);
			return generator.process(forceManifestUpdate);
		}
		else
		{
			// Resolves the logger the same way as the base constructor. An slf4j Logger option is
			// used directly, and any other object supplies a non-empty "name" property read
			// through ObjectUtil. Otherwise a logger named after this class is used. Here an
			// exception while reading the name is not caught and propagates to the caller.
			org.slf4j.Logger logger = null;
			if (optionsMap != null)
			{
				Object object = optionsMap.get("logger");
				if (object instanceof org.slf4j.Logger)
					logger = (org.slf4j.Logger) object;
				else if (object != null)
				{
					Object loggerName = ObjectUtil.getPropertyValue(object, "name");
					if (loggerName instanceof String && StringTools.notEmpty((String) loggerName))
						logger = LoggerFactory.getLogger((String) loggerName);
				}		
			}
			if (logger == null)
				logger = LoggerFactory.getLogger(GenerateOSGiManifest.class.getSimpleName());
			
			String message = String.format("%s is not a known bundle type component.  No OSGi Manifest generated.", componentLocation);
			logger.warn(message);
			return false;
		}
	}
	/**
	 * Default IResourceLocator, used when options carry none. Locations are already real file
	 * paths. Streams come from the classpath for the config: scheme, or from the location parsed
	 * as a URI otherwise.
	 */
	public static class LocalResourceLocator implements IResourceLocator
	{
		public LocalResourceLocator()
		{
		}
		
		@Override
		public String getRealLocation(String componentLocation) throws IOException
		{
			// Identity mapping. componentLocation must already be a file system path, since the
			// base constructor wraps the result in a File.
			return componentLocation;
		}

		@Override
		public InputStream getLocationStream(String componentLocation) throws IOException
		{
			if (componentLocation.startsWith("config:"))
			{
				// Maps the config: pseudo-scheme onto classpath resources by dropping the
				// 7-character prefix. "config:/default-war-manifest.bnd" becomes
				// "/config/default/default-war-manifest.bnd". A missing resource yields null,
				// which process tolerates.
				return getClass().getResourceAsStream(String.format("/config/default%s", componentLocation.substring(7)));
			}
			else
			{
				URI uri = null;
				try
				{
					// Other locations must be absolute URIs such as file: URLs. URI.toURL rejects
					// relative ones with IllegalArgumentException, and syntax errors are rethrown
					// as IOException.
					uri = new URI(componentLocation);
				}
				catch (URISyntaxException e)
				{
					throw new IOException(e);
				}
				URL url = uri.toURL();
				// The caller owns the returned stream and must close it, as both callers in the
				// base class do in finally blocks.
				InputStream inputStream = url.openStream();
				return inputStream;
			}
		}
	}
	
	/**
	 * Template for one generation run. Subclasses supply the bundle type, the unpacking and the
	 * Bundle-ClassPath calculation, and may override customizeAnalyzer, getComponentName and
	 * writeNewJarFile. tempDir is set only inside process, so getCustomBndFile and the classpath
	 * and customization hooks are meant to run during process.
	 */
	static abstract class BaseOSGiManifestGeneration
	{
		/**
		 * Manifest header holding the yyMMddHHmmss build time. ORIGINAL_TIMESTAMP below is an
		 * options-map key, not a header. It carries the previous manifest's value from
		 * needsManifestUpdate into process.
		 */
		private static final String BUILD_TIMESTAMP      = "Build-Timestamp";
		private static final String ORIGINAL_TIMESTAMP   = "Original-Timestamp";
		protected String componentLocation = null;
		/**
		 * Null until process runs. It then holds either a fresh temporary directory with the
		 * unpacked archive, or realFile itself when the component is a directory. Only a directory
		 * distinct from realFile is deleted afterwards.
		 */
		protected File tempDir = null;
		/**
		 * Resolved once in the constructor through the resource locator. It may point to an
		 * archive file, an expanded directory or nothing; in the last case process logs a warning.
		 */
		protected File realFile = null;
		// can set a different one through process options.
		protected String defaultConfigBndFile = null;
		/**
		 * The caller's options map. process and needsManifestUpdate both read it, and
		 * needsManifestUpdate writes Original-Timestamp into it, so it must be mutable when
		 * non-null.
		 */
		protected Map<String, Object> options = null;
		protected IResourceLocator resourceLocator = null;
		protected org.slf4j.Logger logger = null;
		/**
		 * Shared by every instance and keyed only by bundle type. The first version read for a
		 * type is reused for the life of the class, whichever default bnd file later runs point
		 * at.
		 */
		protected static Map<String, String> currentDefaultBndVersion = new HashMap<String, String>();
		
		/**
		 * Reads resourceLocator and logger from options, falling back to LocalResourceLocator and
		 * a logger named after the outer class. A logger object whose name cannot be read is
		 * reported and ignored. A resourceLocator option of another type fails with
		 * ClassCastException.
		 */
		public BaseOSGiManifestGeneration(String componentLocation, Map<String, Object> options) throws IOException
		{
			this.componentLocation = componentLocation;
			this.options = options;
			if (options != null)
			{
				this.resourceLocator = (IResourceLocator) options.get("resourceLocator");
				
				Object object = options.get("logger");
				if (object instanceof org.slf4j.Logger)
					logger = (org.slf4j.Logger) object;
				else if (object != null)
				{
					try
					{
						Object loggerName = ObjectUtil.getPropertyValue(object, "name");
						if (loggerName instanceof String && StringTools.notEmpty((String) loggerName))
							logger = LoggerFactory.getLogger((String) loggerName);
					}
					catch (Exception e)
					{
						LoggerFactory.getLogger(GenerateOSGiManifest.class.getSimpleName()).error(e.getMessage(), e);
					}
				}			
			}
			if (resourceLocator == null)
				resourceLocator = new GenerateOSGiManifest.LocalResourceLocator();
			if (logger == null)
				logger = LoggerFactory.getLogger(GenerateOSGiManifest.class.getSimpleName());
			// Runs last so that the locator chosen above maps the location. Subclass constructors
			// run after this and may already use realFile.
			this.realFile = new File(resourceLocator.getRealLocation(componentLocation));
		}
	
		/**
		 * Returns the MwS-Default-Manifest-Bnd-Config-Version property of the default bnd file, or
		 * "0.0" when the file lacks it, and caches the result per bundle type. needsManifestUpdate
		 * compares it with the value recorded in an existing manifest.
		 */
		protected String getCurrentDefaultBndVersion() throws IOException
		{
			String bndVersion = currentDefaultBndVersion.get(getBundleType());
			if (bndVersion == null)
			{
				Properties defaultManifestBnd = new Properties();
				InputStream inStream = null;
				try
				{
					inStream = resourceLocator.getLocationStream(getDefaultConfigBndFile());
					defaultManifestBnd.load(inStream);
				}
				finally
				{
					if (inStream != null)
						inStream.close();
				}
				bndVersion = defaultManifestBnd.getProperty("MwS-Default-Manifest-Bnd-Config-Version", "0.0");
				currentDefaultBndVersion.put(getBundleType(), bndVersion);
			}
			return bndVersion;
		}
		
		protected abstract String getBundleType();
	
		/**
		 * Lazily builds the classpath-backed default, for example
		 * "config:/default-pdp-manifest.bnd" for pdp, unless a file was set first. The value is
		 * then kept for later calls.
		 */
		public String getDefaultConfigBndFile()
		{
			if (defaultConfigBndFile == null)
				defaultConfigBndFile = String.format("config:/default-%s-manifest.bnd", getBundleType());
			return defaultConfigBndFile;
		}
		
		public void setDefaultConfigBndFile(String defaultConfigBndFile)
		{
			this.defaultConfigBndFile = defaultConfigBndFile;
		}
		
		/**
		 * Relative to tempDir, so it points into the unpacked archive or the component directory
		 * only once process has set tempDir.
		 */
		public File getCustomBndFile()
		{
			return new File(tempDir, CUSTOM_PROJECT_BND_FILE);
		}
		
		protected abstract String calculateBundleClasspath();
		
		/**
		 * Uses the componentName option or the real file name, then strips a trailing ".<bundle
		 * type>". "orders.war" becomes "orders" for the war type, while for war_lp only a
		 * ".war_lp" ending is removed.
		 */
		protected String getComponentName()
		{
			String componentName = null;
			
			if (options != null)
				componentName = (String) options.get("componentName");

			if (componentName == null)
			{
				componentName = realFile.getName();
			}
			
			if (componentName.endsWith("." + getBundleType()))
				componentName = componentName.substring(0, componentName.length() - (getBundleType().length() + 1));
			
			return componentName;
		}
		
		/**
		 * Defaults to "10.1". An empty or absent MWS-Version option keeps the default, and a
		 * non-String value fails with ClassCastException.
		 */
		protected String getMWSVersion()
		{
			String mwsVersion = "10.1";
			
			if (options != null && StringTools.notEmpty((String) options.get("MWS-Version")))
				mwsVersion = (String) options.get("MWS-Version");
				
			return mwsVersion;
		}
		
		/**
		 * Example: bundle type war and component name orders give "mws.war.orders". The
		 * Fragment-Host values built by the two fragment generators use this same form for their
		 * host bundles.
		 */
		protected String getSymbolicName()
		{
			return String.format("mws.%s.%s", getBundleType(), getComponentName());
			
		}
	
		/**
		 * Adds a Build-Timestamp only when the bnd properties have none, formatted yyMMddHHmmss in
		 * the JVM's default time zone, and appends the DS and metatype annotation plugins.
		 * Subclass overrides call this first, then set their own headers.
		 */
		protected void customizeAnalyzer(Analyzer analyzer)
		{
			if (analyzer.getProperty(BUILD_TIMESTAMP) == null)
			{
				SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss"); 
				analyzer.setProperty(BUILD_TIMESTAMP, format.format(new Date()));
			}
			
			// Appends to, rather than replaces, any -plugin list from the bnd files. "x.P" becomes
			// "x.P,aQute.bnd.component.DSAnnotations,aQute.bnd.metatype.MetatypeAnnotations", and
			// an empty list gets no leading comma.
			String plugins = analyzer.getProperty("-plugin", "");
			if (plugins.length() > 0)
				plugins = plugins + ",";
			plugins = plugins + "aQute.bnd.component.DSAnnotations";
			plugins = plugins + ",";
			plugins = plugins + "aQute.bnd.metatype.MetatypeAnnotations";
			analyzer.setProperty("-plugin", plugins);
		}
	
		/**
		 * Returns true when a manifest was regenerated, and false when the component is missing or
		 * already current. Failures during generation propagate as exceptions instead of a false
		 * result.
		 */
		public boolean process(boolean forceManifestUpdate) throws Exception
		{
			boolean updatedManifest = false;
	
			if (realFile != null && realFile.exists())
			{
				// determine whether we need to generate a new OSGi manifest
				// * compare modification times of the archive file and the temp/MANIFEST file
				// * compare value of MwS-Default-Manifest-Bnd-Config-Version and currentDefaultBndVersion (cached in static map)			
				if (needsManifestUpdate(forceManifestUpdate))
				{
					// Set before the work starts. It is only returned if generation completes,
					// since any failure below throws.
					updatedManifest = true;

					// generate the OSGi manifest
					JarFile jarFile = null;
					
					try
					{
						// An archive is unpacked by the subclass into a new temp directory. A
						// directory is analyzed in place by making tempDir equal realFile, which
						// the outer finally uses to skip deletion.
						if (realFile.isFile())
						{
							tempDir = FileUtil.createTempDir();
							tempDir.mkdirs();
							unpackToTempFolder();
						}
						else
						{
							tempDir = realFile;
						}
					
						Analyzer analyzer = null;
						java.io.FileOutputStream outStream = null;
						
						try
						{
							// The analyzer's Jar is built over tempDir, so it sees the unpacked
							// archive or the component directory as the bundle content.
							analyzer = new CustomAnalyzer(resourceLocator);
							Jar bin = new Jar(tempDir);
							
							analyzer.setJar(bin);
							
							// Default bnd properties go in first as the base layer. A null stream,
							// for example a config: resource that does not exist, leaves the
							// analyzer without defaults.
							String defaultConfigBndFile = getDefaultConfigBndFile();
							if (defaultConfigBndFile != null)
							{
								InputStream inputStream = null;
								try
								{
									inputStream = resourceLocator.getLocationStream(defaultConfigBndFile);
									
									if (inputStream != null)
									{
										Properties properties = new Properties();
										properties.load(inputStream);
										analyzer.setProperties(properties);
									}
								}
								finally
								{
									if (inputStream != null)
									{
										inputStream.close();
										inputStream = null;
									}
								}
							}	
	
							File customBndFile = getCustomBndFile();
							if (customBndFile != null && customBndFile.exists())
							{
								// handle Import-Package: merging default and project bnd files
								Parameters importPackageClauses = null;
								// Captured before the project file is loaded, because loading it
								// can override the default Import-Package value.
								String defaultsImportProperty = analyzer.getProperty("Import-Package");
								if (defaultsImportProperty != null && defaultsImportProperty.length() > 0)
									importPackageClauses = OSGiHeader.parseHeader(defaultsImportProperty);
								
								analyzer.setProperties(customBndFile);
								
								// if Imports* remains within project file, we want to add it to the import clauses from default bnd file
								if (importPackageClauses != null && importPackageClauses.containsKey("*"))
								{
									// Merges only when both the default and the project
									// Import-Package contain a "*" clause. The result is the
									// default clauses minus "*" plus all project clauses, with
									// project attributes winning on shared packages. Example:
									// default "org.a;version=1,*" and project "org.b,*" give a
									// header holding org.a;version=1, org.b and *. If either side
									// lacks "*", the loaded value is kept as is.
									String projectImportProperty = analyzer.getProperty("Import-Package");
									if (projectImportProperty != null && projectImportProperty.length() > 0)
									{
										Parameters projectImportPackageClauses = OSGiHeader.parseHeader(projectImportProperty);
										
										if (projectImportPackageClauses != null && projectImportPackageClauses.containsKey("*"))
										{
											importPackageClauses.remove("*");
											importPackageClauses.putAll(projectImportPackageClauses);
											String merged = Processor.printClauses(importPackageClauses);
											analyzer.setProperty("Import-Package", merged);
										}
									}
								}
							}
							
							// Computed headers are fallbacks only. Any Bundle-ClassPath,
							// Bundle-Name or Bundle-SymbolicName from the bnd files wins, and a
							// null or empty calculated classpath leaves the header unset.
							if (StringTools.isEmpty(analyzer.getProperty("Bundle-ClassPath")))
							{
								String bundleClasspath = calculateBundleClasspath();
								if (bundleClasspath != null && bundleClasspath.length() > 0)
									analyzer.setProperty("Bundle-ClassPath", bundleClasspath.toString());
							}
	
							if (StringTools.isEmpty(analyzer.getProperty("Bundle-Name")))
								analyzer.setProperty("Bundle-Name", getComponentName());
	
							if (StringTools.isEmpty(analyzer.getProperty("Bundle-SymbolicName")))
								analyzer.setProperty("Bundle-SymbolicName", getSymbolicName());
								
							// Set unconditionally, and getMWSVersion falls back to "10.1", so this
							// overrides any MWS-Version from either bnd file.
							String mwsVersion = getMWSVersion();
							if (StringTools.notEmpty(mwsVersion))
								analyzer.setProperty("MWS-Version", mwsVersion);
							
							// Runs after the fallback headers are set, so subclass hooks see those
							// values and may add to or adjust them.
							customizeAnalyzer(analyzer);
							
							// Runs the analysis over tempDir with the configured plugins. The
							// result exists only in memory until it is written below.
							Manifest manifest = analyzer.calcManifest();

							// When regeneration was not forced and needsManifestUpdate found an
							// earlier Build-Timestamp, that value replaces the fresh one. A
							// repacked component thus keeps its original build timestamp.
							if(!forceManifestUpdate && options != null)
							{
								Object o = options.get(ORIGINAL_TIMESTAMP);
								String originalTimestamp = o != null ? o.toString() : null;
								if (originalTimestamp != null)
								{
									manifest.getMainAttributes().putValue(BUILD_TIMESTAMP, originalTimestamp);
									if (logger.isTraceEnabled())
										logger.trace("Restored " + BUILD_TIMESTAMP + " to original (avoid non-optimized install because of repack)");
								}
							}
							
							// Keeps only WriteResource entries, which this code treats as content
							// produced by the analyzer rather than files already under tempDir.
							// They can then be written beside the manifest or added to the rebuilt
							// archive.
							Map<String, Resource> resources = analyzer.getJar().getResources();
							Map<String, Resource> generatedResources = new HashMap<String, Resource>();
							if (resources != null)
							{
								for (Map.Entry<String, Resource> entry : resources.entrySet())
								{
									Resource resource = entry.getValue();
									if (resource instanceof WriteResource)
										generatedResources.put(entry.getKey(), resource);
								}
							}
	
							// Output target precedence: the outputFile option receives just the
							// manifest. Otherwise the outputDir option receives
							// META-INF/MANIFEST.MF plus the generated resources. Otherwise the
							// component itself is updated.
							boolean handledOutput = false;
							
							if (options != null)
							{
								String outputFile = (String) options.get("outputFile");
								if (outputFile != null)
								{
									File manifestFile = new File(outputFile);
									// Only one branch opens outStream per run, and the inner
									// finally flushes and closes it.
									outStream = new FileOutputStream(manifestFile);
									manifest.write(outStream);
									handledOutput = true;
								}
								else
								{
									String outputDir = (String) options.get("outputDir");
									if (outputDir != null)
									{
										File outputParent = new File(outputDir);
										File manifestFile = new File(outputParent, METAINF_MANIFEST_FILE);
										manifestFile.getParentFile().mkdirs();
										outStream = new FileOutputStream(manifestFile);
										manifest.write(outStream);
										for (Map.Entry<String, Resource> entry : generatedResources.entrySet())
										{
											File file = new File(outputParent, entry.getKey());
											if (logger.isInfoEnabled())
											{
												String message = String.format("Writing resource generated by the manifest analyzer: %s", file.getPath());
												logger.info(message);
											}
											file.getParentFile().mkdirs();
											try (OutputStream out = new FileOutputStream(file))
											{
												Resource resource = entry.getValue();
												resource.write(out);
											}
										}
										
										handledOutput = true;
									}
								}			
							}
							
							if (!handledOutput)
							{
								// Expanded directory: the manifest and generated resources go
								// straight into it, since tempDir is realFile here.
								if (realFile.isDirectory())
								{
									File manifestDir = new File(realFile, METAINF_DIR);
									if (!manifestDir.exists())
										manifestDir.mkdir();
									
									File manifestFile = new File(realFile, METAINF_MANIFEST_FILE);
									outStream = new FileOutputStream(manifestFile);
									manifest.write(outStream);
									
									for (Map.Entry<String, Resource> entry : generatedResources.entrySet())
									{
										File file = new File(tempDir, entry.getKey());
										if (logger.isInfoEnabled())
										{
											String message = String.format("Writing resource generated by the manifest analyzer: %s", file.getPath());
											logger.info(message);
										}
										file.getParentFile().mkdirs();
										try (OutputStream out = new FileOutputStream(file))
										{
											Resource resource = entry.getValue();
											resource.write(out);
										}
									}
								}
								else
								{
									// Archive: the manifest is written into the unpacked tree. A
									// new archive named temp.<type>, for example temp.war, is
									// built beside it and then copied over the original file.
									File manifestDir = new File(tempDir, METAINF_DIR);
									if (!manifestDir.exists())
										manifestDir.mkdir();
									
									File tempManifestFile = new File(tempDir, METAINF_MANIFEST_FILE);
									outStream = new FileOutputStream(tempManifestFile);
									manifest.write(outStream);
	
									// Opened on the original archive so writeNewJarFile can copy
									// its entries; the inner finally closes it too.
									jarFile = new JarFile(realFile);
	
									// rebuild the component jar file with the generated manifest
									long originalLastModified = realFile.lastModified();
									// The original modification time is captured above, before the
									// overwrite, so it can be restored below when the update was
									// not forced.
									File tempComponentFile = new File(tempDir, "temp." + getBundleType());
	
									writeNewJarFile(jarFile, tempComponentFile, tempManifestFile, generatedResources);
	
	
									FileUtil.copyFile(tempComponentFile.getPath(), realFile.getPath(), false);
	
									// Skipped when forced, so a forced rebuild keeps the copy's
									// new modification time.
									if(!forceManifestUpdate)
									{
										realFile.setLastModified(originalLastModified);
										if (logger.isTraceEnabled())
											logger.trace("Restored lastModified timestamp of " + realFile.getPath() + " to original (avoid non-optimized install because of repack)");
									}
									
									if (logger.isTraceEnabled())
										logger.trace("copied from [" + tempComponentFile.getPath() + "] to [" + realFile.getPath() + "]");
								}
							}
							
							if (logger.isInfoEnabled())
							{
								String message = String.format("An OSGi manifest has been generated for %s", realFile.getPath());
								logger.info(message);
							}
						}
						finally
						{
							// Closes resources in this order in the finally block: the analyzer,
							// then the manifest stream (flushed first), then the original archive.
							if (analyzer != null)
								analyzer.close();
							if (outStream != null)
							{
								outStream.flush();
								outStream.close();
								outStream = null;
							}
							if (jarFile != null)
								jarFile.close();
						}
					}
					finally
					{
						// Deletes only a temporary directory, never the component directory
						// itself. An IOException from deletion is logged and does not change the
						// result.
						if (tempDir != null && !tempDir.equals(realFile))
						{
							try
							{
								FileUtil.removeDir(tempDir);
							}
							catch (IOException ex)
							{
								logger.warn(ex.getMessage());
							}
						}
					}
				}
				else
				{
					// Up-to-date components are reported only at trace level, and the method
					// returns false.
					if (logger.isTraceEnabled())
					{
						String message = String.format("%s component %s already has an updated OSGi manifest.", getBundleType().toUpperCase(), getComponentName());
						logger.trace(message);
					}
				}
			}
			else
			{
				String message = String.format("Cannot find component %s.  No OSGi Manifest generated.", componentLocation);
				logger.warn(message);
			}
			
			return updatedManifest;
		}
	
		/**
		 * Hook for rebuilding the archive. The base version copies the original entries through
		 * copyToNewJar with the new manifest and generated resources. The wrapped-jar generator
		 * replaces it.
		 */
		protected void writeNewJarFile(JarFile jarFile, File tempComponentFile, File tempManifestFile, Map<String, Resource> addResources) throws IOException
		{
			copyToNewJar(jarFile, tempComponentFile, tempManifestFile, addResources);
		}
	
		/**
		 * @deprecated	
		 * 		use writeNewJarFile(jarFile, tempComponentFile, tempManifestFile, addResources)
		 */
		@Deprecated
		protected void writeNewJarFile(JarFile jarFile, File tempComponentFile, File tempManifestFile) throws IOException
		{
			// Forwards with an empty resource map, so no generated resources are added.
			writeNewJarFile(jarFile, tempComponentFile, tempManifestFile, Collections.<String, Resource>emptyMap());
		}

		protected void extractCustomBNDFile() 
		{
			try
			{
				// Opens realFile as a zip file system so that only OSGI-OPT/bnd.bnd is copied, to
				// the same relative path under tempDir where getCustomBndFile looks. A missing
				// entry leaves nothing behind. Any failure, such as realFile not being a zip, is
				// only logged.
				Path zipFile = Paths.get(realFile.toURI());
				try (FileSystem fileSystem = FileSystems.newFileSystem(zipFile, null))
				{
					Path sourcePath = fileSystem.getPath(CUSTOM_PROJECT_BND_FILE);
					if (Files.exists(sourcePath))
					{
						File bndFile = new File(tempDir, CUSTOM_PROJECT_BND_FILE);
						bndFile.mkdirs();
						bndFile.createNewFile();
						Files.copy(sourcePath, bndFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
			catch (Exception e)
			{
				logger.warn("Unable to extract Bnd File from " + realFile, e);
			}
		}

		/**
		 * @deprecated	
		 * 		use copyToNewJar(oldFile, newFile, f, addResources)
		 */
		@Deprecated
		protected void copyToNewJar(JarFile oldFile, File newFile, File f) throws IOException
		{
			// Forwards with an empty resource map.
			copyToNewJar(oldFile, newFile, f, Collections.<String, Resource>emptyMap());
		}
		
		/**
		 * Writes newFile with entries in this order: META-INF/, the manifest read from f, each
		 * additional resource after its missing parent directory entries, then the original
		 * entries. An original entry is skipped when it is a directory already written, a name
		 * replaced by an additional resource, or the old META-INF/ or manifest. oldFile is closed
		 * on return, including on failure.
		 */
		protected void copyToNewJar(JarFile oldFile, File newFile, File f, Map<String, Resource> addResources) throws IOException
		{
			InputStream jarIs = null;
			FileInputStream fileIs = null;
			JarOutputStream newJarOs = null;
			
			try
			{
				fileIs = new FileInputStream(f);
				Enumeration<JarEntry> entries = oldFile.entries();
				newJarOs = new JarOutputStream(new FileOutputStream(newFile));
				byte[] buffer = new byte[1024];
				int read;
				
				// put the generated MANIFEST file in the new jar file
				JarEntry entry = new JarEntry(METAINF_DIR);
				// The manifest goes first so that readers expecting it at the start of the jar,
				// such as JarInputStream, find it. putNextEntry closes the previous directory
				// entry implicitly.
				newJarOs.putNextEntry(entry);
				entry = new JarEntry(METAINF_MANIFEST_FILE);
				newJarOs.putNextEntry(entry);
				
				while ((read = fileIs.read(buffer)) != -1)
				{
					newJarOs.write(buffer, 0, read);
				}
				
				if (logger.isTraceEnabled())
				{
					StringBuilder sb = new StringBuilder();
					sb.append("oldFile: name = [").append(oldFile.getName()).append("]; ").append("Manifest: ").append(oldFile.getManifest()).append("]; ");
					sb.append("newFile = [").append(newFile).append("]; ").append("file = [").append(f).append("]");
					logger.trace(sb.toString());
				}
	
				// Holds directory entry names with a trailing slash, for example "OSGI-INF/", in
				// the form that createDirJarEntries writes and zip directory entries carry.
				Set<String> createdDirEntries = new HashSet<>();
				
				// copy any additional resources
				if (addResources != null && !addResources.isEmpty())
				{
					for (Map.Entry<String, Resource> addResource : addResources.entrySet())
					{
						String relPath = addResource.getKey();
						// Normalized through FileUtil before use, since createDirJarEntries splits
						// the path on '/'.
						relPath = FileUtil.ensureForwardSlashes(relPath);
						createDirJarEntries(newJarOs, createdDirEntries, relPath);
						try (InputStream in = addResource.getValue().openInputStream())
						{
							newJarOs.putNextEntry(new ZipEntry(relPath));
							
							FileUtil.copyStream(in, newJarOs);
							
							in.close();
							newJarOs.closeEntry();
						}
						catch (Exception e)
						{
							// Any failure opening or copying a resource aborts the rebuild as an
							// IOException.
							throw new IOException(e);
						}					
					}
				}
				
				while (entries.hasMoreElements())
				{
					try
					{
						entry = entries.nextElement();
					}
					catch (IllegalArgumentException e)
					{
						logger.warn("oldFile " + oldFile + ": has an invalid JarEntry: " + entry.getName() + " : " + e.getMessage(), e);
					}
					
					String name = entry.getName();
					
					// createdDirEntries is used to determine if a jar file entry for a directory has already been added to the target
					// Java in Windows gets confused if you put the same jar entry for a directory in a jar file multiple times
					if ((entry.isDirectory() && createdDirEntries.contains(name))
							||
							(addResources != null && addResources.containsKey(name))
							||
							name.equals(METAINF_DIR)
							||
							name.equals(METAINF_MANIFEST_FILE)
							)
						continue;
					
					jarIs = oldFile.getInputStream(entry);
		
					// A fresh entry built from the name alone does not carry over the original
					// entry's timestamp or compression settings.
					newJarOs.putNextEntry(new JarEntry(entry.getName()));
		
					while ((read = jarIs.read(buffer)) != -1)
					{
						newJarOs.write(buffer, 0, read);
					}
					newJarOs.flush();
					newJarOs.closeEntry();
				}
			} 
			finally
			{
				if (fileIs != null)
				{
					fileIs.close();
					fileIs = null;
				}
				if (newJarOs != null)
				{
					newJarOs.close();
					newJarOs = null;
				}
				if (jarIs != null)
				{
					jarIs.close();
					jarIs = null;
				}
				oldFile.close();
				oldFile = null;
			}
		}
		
		// This is required because, otherwise, Java on Windows throws a 'duplicate entry' error when a directory jar entry that has already been added is added again
		protected void createDirJarEntries(JarOutputStream newJarOs, Set<String> createdDirEntries, String relPath)
				throws IOException
		{
			// Writes each ancestor directory of relPath that is not yet in createdDirEntries,
			// shallowest first. "OSGI-INF/metatype/x.xml" yields "OSGI-INF/" then
			// "OSGI-INF/metatype/". A path without '/' adds nothing.
			int slashPos = relPath.lastIndexOf('/');
			if (slashPos != -1)
			{
				String folderPath = relPath.substring(0, slashPos);
				
				String[] segments = folderPath.split("/");
				
				StringBuilder pathBuffer = new StringBuilder();
				
				if (segments != null)
				{
					for (String segment : segments)
					{
						pathBuffer.append(segment).append("/");
						String path = pathBuffer.toString();
						
						if (!createdDirEntries.contains(path))
						{
							newJarOs.putNextEntry(new ZipEntry(path));
							
							newJarOs.closeEntry();
							
							createdDirEntries.add(path);
						}
					}
				}
			}
		}

		/**
		 * Forced runs return true without reading anything. Otherwise an existing manifest is kept
		 * only if it has MwS-Bnd-LastModified and its MwS-Default-Manifest-Bnd-Config-Version
		 * equals the cached default version. A missing manifest means regeneration. As a side
		 * effect, the old Build-Timestamp is stored in options for process.
		 */
		protected boolean needsManifestUpdate(boolean forceManifestUpdate) throws IOException
		{
			String originalBuildTimestamp = null;
			boolean needsManifestUpdate = true;
			if (!forceManifestUpdate)
			{
				if (realFile.isDirectory())
				{
					File expandedManifest = new File(realFile, METAINF_MANIFEST_FILE);

					Manifest manifest = null;
					if (options != null)
					{
						File archiveFile = (File) options.get("archiveFile");
						// A directory's manifest is trusted only with an archiveFile option, and
						// only when both the directory and its manifest are at least as new as
						// that archive. Otherwise manifest stays null and regeneration follows.
						if (archiveFile != null
								&& 
							realFile.lastModified() >= archiveFile.lastModified()
								&& 
							expandedManifest.exists()
								&&
							expandedManifest.lastModified() >= archiveFile.lastModified())
						{
							FileInputStream is = null;
							try
							{
								is = new FileInputStream(expandedManifest);
								manifest = new Manifest(is);
							}
							finally
							{
								if (is != null)
								{
									is.close();
									is = null;
								}
							}
						}
					}
					
					if (logger.isTraceEnabled())
					{
						String message = String.format("JarDir: [%s] real location = %s]; manifect = [%s]", getComponentName(), realFile.getCanonicalPath(), (manifest == null ? "null" : manifest.toString()));
						logger.trace(message);
					}
					
					if (manifest != null)
					{
						originalBuildTimestamp = manifest.getMainAttributes().getValue(BUILD_TIMESTAMP);

						needsManifestUpdate = false;
						String lastModifiedTimestamp = manifest.getMainAttributes().getValue("MwS-Bnd-LastModified");
						
						if (logger.isTraceEnabled())
							logger.trace("MwS-Bnd-LastModified = [" + lastModifiedTimestamp + "]");
						if (StringTools.isEmpty(lastModifiedTimestamp))
						{
							// Only if MwS-Bnd-LastModified is not present in the Manifest, we need to regenerate the manifest. 
							needsManifestUpdate = true;
						}
						else 
						{
							needsManifestUpdate = false;
							// If MwS-Default-Manifest-Bnd-Config-Version is different from the version present in local cache (this.getCurrentDefaultBndVersion())
							// then we need to regenerate the manifest
							String value = manifest.getMainAttributes().getValue("MwS-Default-Manifest-Bnd-Config-Version");
							// Example: a cached "2.1" against a manifest value "2.0" forces
							// regeneration. So does a manifest without the header, because the
							// cached string is never null and never equals null.
							if (!getCurrentDefaultBndVersion().equals(value))
							{
								logger.info("Detected an OSGi manifest built against a different version, re-calculating manifest for: " + getComponentName());
								needsManifestUpdate = true;
							}
						}
					}
				}
				else
				{
					// The archive case reads the manifest straight from the jar, with no
					// archiveFile timestamp check. An unreadable archive throws IOException.
					JarFile jarFile = new JarFile(realFile);
					try
					{
						Manifest manifest = jarFile.getManifest();

						if (logger.isTraceEnabled())
						{
							String message = String.format("JarFile: [%s] real location = %s]; manifect = [%s]", jarFile.getName(), realFile.getCanonicalPath(), (manifest == null ? "null" : manifest.toString()));
							
							logger.trace(message);
						}
						
						if (manifest != null)
						{
							needsManifestUpdate = false;
							originalBuildTimestamp = manifest.getMainAttributes().getValue(BUILD_TIMESTAMP);
							String lastModifiedTimestamp = manifest.getMainAttributes().getValue("MwS-Bnd-LastModified");
							if (logger.isTraceEnabled())
								logger.trace("MwS-Bnd-LastModified = [" + lastModifiedTimestamp + "]");
							if (StringTools.isEmpty(lastModifiedTimestamp))
							{
								// Only if MwS-Bnd-LastModified is not present in the Manifest, we need to regenerate the manifest. 
								needsManifestUpdate = true;							
							}
							else
							{
								needsManifestUpdate = false;
								// If MwS-Default-Manifest-Bnd-Config-Version is different from the version present in local cache (this.getCurrentDefaultBndVersion())
								// then we need to regenerate the manifest
								String value = manifest.getMainAttributes().getValue("MwS-Default-Manifest-Bnd-Config-Version");
								if (!getCurrentDefaultBndVersion().equals(value))
								{
									logger.info("Detected an OSGi manifest built against a different version, re-calculating manifest for:" + getComponentName() );
									needsManifestUpdate = true;
								}	
							}	
						}
					}
					finally
					{
						if (jarFile != null)
						{
							jarFile.close();
							jarFile = null;
						}
					}
				}
			}
			
			// Stored even when no update is needed; process reads it only when it regenerates
			// without force.
			if(!forceManifestUpdate && originalBuildTimestamp != null && options != null)
			{
				options.put(ORIGINAL_TIMESTAMP, originalBuildTimestamp);
			}
			return needsManifestUpdate;
		}
		
		protected abstract void unpackToTempFolder() throws IOException;
	}
	
	/**
	 * WAR generator: unpacks the whole archive, builds Bundle-ClassPath from WEB-INF/classes, the
	 * WEB-INF/lib jars and a top-level classes directory, and sets Web-ContextPath.
	 */
	static class WarOSGiManifestGeneration extends BaseOSGiManifestGeneration
	{
		private static final String WEB_INF_PORTLET_XML = "WEB-INF/portlet.xml";

		public WarOSGiManifestGeneration(String componentLocation, Map<String, Object> options) throws IOException
		{
			super(componentLocation, options);
		}
	
		@Override
		protected String getComponentName()
		{
			// An expanded directory named WebContent takes its parent's name:
			// "/ws/orders/WebContent" gives "orders".
			if (realFile.isDirectory() 
					&&
				"WebContent".equals(realFile.getName()))
				return realFile.getParentFile().getName();
			else
				return super.getComponentName();
		}

		@Override
		protected String getBundleType()
		{
			return "war";
		}
		
		@Override
		protected void unpackToTempFolder() throws IOException
		{
			// process calls this only for files, so the guard here repeats that condition.
			if (realFile.isFile())
				FileUtil.expandArchive(realFile.getPath(), tempDir.getPath());
		}
		
		@Override
		protected String calculateBundleClasspath()
		{
			// Example result: "WEB-INF/classes,WEB-INF/lib/a.jar,WEB-INF/lib/b.jar,classes". Jar
			// order follows File.listFiles, which guarantees no order. A missing lib folder makes
			// listFiles return null, so no jars are added.
			StringBuilder bundleClasspath = new StringBuilder();

			File classesFolder = new File(tempDir, WEBINF_CLASSES_DIR);
			if (classesFolder.exists())
				bundleClasspath.append(WEBINF_CLASSES_DIR);

			File libFolder = new File(tempDir, WEBINF_LIB_DIR);
			if (libFolder != null)
			{
				File[] jarFiles = libFolder.listFiles(new FileFilter()
				{
					public boolean accept(File candidate)
					{
						if (candidate.getName().endsWith(".jar"))
							return true;
						else
							return false;
					}
				});
				if (jarFiles != null)
				{
					for (File f : jarFiles)
					{
						if (bundleClasspath.length() > 0)
							bundleClasspath.append(",");
						bundleClasspath.append(WEBINF_LIB_DIR + "/").append(f.getName());
					}
				}
			}

			File oldClassesFolder = new File(tempDir, OLD_LEGACY_CLASSES_DIR);
			if (oldClassesFolder.exists())
			{
				if (bundleClasspath.length() > 0)
					bundleClasspath.append(",");
				bundleClasspath.append(OLD_LEGACY_CLASSES_DIR);
			}
			
			return bundleClasspath.toString();
		}
		
		@Override
		protected void customizeAnalyzer(Analyzer analyzer)
		{
			super.customizeAnalyzer(analyzer);
			customizeWebContextPath(analyzer);
		}
		
		/**
		 * Uses the Web-ContextPath option when given. Otherwise it uses "/" plus the component
		 * name, lowercased when WEB-INF/portlet.xml exists; "MyPortal" with portlet.xml gives
		 * "/myportal". The portlet check looks in the unpacked tree for archives and in the
		 * directory itself otherwise.
		 */
		protected void customizeWebContextPath(Analyzer analyzer)
		{
			String contextPath = null;
			
			if (options != null)
				contextPath = (String) options.get("Web-ContextPath");
			
			if (contextPath == null)
			{
				contextPath = String.format("/%s", getComponentName());
				boolean isPortletApp = false;
				if (realFile.isFile())
					isPortletApp = new File(tempDir, WEBINF_PORTLET_FILE).exists();
				else
					isPortletApp = new File(realFile, WEBINF_PORTLET_FILE).exists();
				
				if (isPortletApp)
					contextPath = contextPath.toLowerCase();
			}
			
			if (contextPath != null)
				analyzer.setProperty("Web-ContextPath", contextPath);
		}
	}
	
	/**
	 * PDP generator: unpacks only the entries its filter accepts and computes the same web-style
	 * Bundle-ClassPath as the WAR generator, without a Web-ContextPath.
	 */
	static class PdpOSGiManifestGeneration extends BaseOSGiManifestGeneration
	{
	
		public PdpOSGiManifestGeneration(String componentLocation, Map<String, Object> options) throws IOException
		{
			super(componentLocation, options);
		}
	
		@Override
		protected String getBundleType()
		{
			return "pdp";
		}
	
		@Override
		protected void unpackToTempFolder() throws IOException
		{
			FileUtil.expandArchive(realFile.getPath(), tempDir.getPath(), new FilenameFilter()
			{
				public boolean accept(File dir, String name)
				{
					// Accepts WEB-INF/ itself, names starting with WEB-INF/classes, WEB-INF/lib or
					// "classes", portlet.xml, META-INF/ and its manifest, the project bnd file and
					// any *.component.xml. Other entries stay out of tempDir and the analysis,
					// though copyToNewJar still copies every original entry into the rebuilt
					// archive.
					if (WEBINF_DIR.equals(name)
							|| name.startsWith(OLD_LEGACY_CLASSES_DIR)
							|| name.startsWith(WEBINF_CLASSES_DIR)
							|| name.startsWith(WEBINF_LIB_DIR)
							|| WEBINF_PORTLET_FILE.equals(name)
							|| METAINF_DIR.equals(name) 
							|| METAINF_MANIFEST_FILE.equals(name) 
							|| CUSTOM_PROJECT_BND_FILE.equals(name) 
							|| name.endsWith(".component.xml"))
						return true;
					else
						return false;
				}
			});
		}
	
		@Override
		protected String calculateBundleClasspath()
		{
			// Same composition as the WAR version, but tempDir holds only the filtered entries
			// here.
			StringBuilder bundleClasspath = new StringBuilder();

			File classesFolder = new File(tempDir, WEBINF_CLASSES_DIR);
			if (classesFolder.exists())
				bundleClasspath.append(WEBINF_CLASSES_DIR);

			File libFolder = new File(tempDir, WEBINF_LIB_DIR);
			if (libFolder != null)
			{
				File[] jarFiles = libFolder.listFiles(new FileFilter()
				{
					public boolean accept(File candidate)
					{
						if (candidate.getName().endsWith(".jar"))
							return true;
						else
							return false;
					}
				});
				
				if (jarFiles != null)
				{
					for (File f : jarFiles)
					{
						if (bundleClasspath.length() > 0)
							bundleClasspath.append(",");
						bundleClasspath.append(WEBINF_LIB_DIR + "/").append(f.getName());
					}
				}
			}

			File oldClassesFolder = new File(tempDir, OLD_LEGACY_CLASSES_DIR);
			if (oldClassesFolder.exists())
			{
				if (bundleClasspath.length() > 0)
					bundleClasspath.append(",");
				bundleClasspath.append(OLD_LEGACY_CLASSES_DIR);
			}

			return bundleClasspath.toString();
		}
		
		@Override
		protected void customizeAnalyzer(Analyzer analyzer)
		{
			super.customizeAnalyzer(analyzer);
		}
	}
	
	
	
	/**
	 * Plain jar generator, registered as "re_jar": unpacks the jar and re-analyzes its own
	 * classes. It sets no Bundle-ClassPath and defaults Bundle-Version and -exportcontents.
	 */
	static class JarOSGiManifestGeneration extends BaseOSGiManifestGeneration
	{
		public JarOSGiManifestGeneration(String componentLocation, Map<String, Object> options) throws IOException
		{
			super(componentLocation, options);
		}
	
		@Override
		protected String getBundleType()
		{
			return "jar";
		}
		
		@Override
		protected String calculateBundleClasspath()
		{
			// Null leaves Bundle-ClassPath unset unless a bnd file supplies it.
			return null;
		}
		
		@Override
		protected void customizeAnalyzer(Analyzer analyzer)
		{
			super.customizeAnalyzer(analyzer);
			String property = analyzer.getProperty("Bundle-Version");
			// An explicit version is kept, while a missing one or an earlier 0.9.0.v placeholder
			// is replaced. An archive last modified at 12345 ms gives "0.9.0.v12345". Directories
			// use the current time, so each run yields a new version.
			if (property == null || property.startsWith("0.9.0.v"))
				analyzer.setProperty("Bundle-Version", String.format("0.9.0.v%s", (realFile.isFile() ? realFile.lastModified() : System.currentTimeMillis())));
	
			// Exports every package of the bundle unless a bnd file set -exportcontents.
			property = analyzer.getProperty("-exportcontents");
			if (property == null)
				analyzer.setProperty("-exportcontents", "*");
		}
	
		@Override
		protected void unpackToTempFolder() throws IOException
		{
			FileUtil.expandArchive(realFile.getPath(), tempDir.getPath());
		}
	}

	/**
	 * Inherits full unpacking and the jar version and export defaults, but reports type "cdp" and
	 * builds the web-style Bundle-ClassPath.
	 */
	static class CdpOSGiManifestGeneration extends JarOSGiManifestGeneration
	{
		public CdpOSGiManifestGeneration(String componentLocation, Map<String, Object> options) throws IOException
		{
			super(componentLocation, options);
		}
	
		@Override
		protected String getBundleType()
		{
			return "cdp";
		}
		
		@Override
		protected String calculateBundleClasspath()
		{
			StringBuilder bundleClasspath = new StringBuilder();

			File classesFolder = new File(tempDir, WEBINF_CLASSES_DIR);
			if (classesFolder.exists())
				bundleClasspath.append(WEBINF_CLASSES_DIR);

			File libFolder = new File(tempDir, WEBINF_LIB_DIR);
			if (libFolder != null)
			{
				File[] jarFiles = libFolder.listFiles(new FileFilter()
				{
					public boolean accept(File candidate)
					{
						if (candidate.getName().endsWith(".jar"))
							return true;
						else
							return false;
					}
				});
				
				if (jarFiles != null)
				{
					for (File f : jarFiles)
					{
						if (bundleClasspath.length() > 0)
							bundleClasspath.append(",");
						bundleClasspath.append(WEBINF_LIB_DIR + "/").append(f.getName());
					}
				}
			}

			File oldClassesFolder = new File(tempDir, OLD_LEGACY_CLASSES_DIR);
			if (oldClassesFolder.exists())
			{
				if (bundleClasspath.length() > 0)
					bundleClasspath.append(",");
				bundleClasspath.append(OLD_LEGACY_CLASSES_DIR);
			}

			return bundleClasspath.toString();
		}
	}
	
	/**
	 * Generator for "jar". A jar without MwS-Bnd-LastModified is wrapped whole as an inner jar of
	 * a new bundle. One that already has it is unpacked and re-analyzed like a plain jar.
	 */
	static class WrappedJarOSGiManifestGeneration extends BaseOSGiManifestGeneration
	{
		protected boolean alreadyWrapped = false;
		
		public WrappedJarOSGiManifestGeneration(String componentLocation, Map<String, Object> options) throws IOException
		{
			super(componentLocation, options);
			// Decided once, at construction. A directory, or a jar without a manifest, leaves
			// alreadyWrapped false. An unreadable jar makes the constructor throw.
			if (realFile.isFile())
			{
				JarFile jarFile = null;
				try
				{
					jarFile = new JarFile(realFile);
					Manifest manifest = jarFile.getManifest();
					if (manifest != null)
					{
						Attributes mainAttributes = manifest.getMainAttributes();
						if (mainAttributes != null)
						{
							String value = mainAttributes.getValue("MwS-Bnd-LastModified");
							alreadyWrapped = value != null;
						}
					}
				}
				finally
				{
					if (jarFile != null)
						jarFile.close();
				}
			}
		}
		
		@Override
		protected String getBundleType()
		{
			return "jar";
		}

		@Override
		protected String getComponentName()
		{
			// An expanded classes directory takes its parent's name: "/ws/util/classes" gives
			// "util".
			if (realFile.isDirectory() 
					&&
				"classes".equals(realFile.getName()))
				return realFile.getParentFile().getName();
			else
				return super.getComponentName();
		}
		
		@Override
		protected void unpackToTempFolder() throws IOException
		{
			// Unwrapped case: the project bnd file is pulled out first. The jar is then copied
			// under its own name into tempDir, matching the name used for Include-Resource and
			// Bundle-ClassPath below.
			if (alreadyWrapped)
			{
				FileUtil.expandArchive(realFile.getPath(), tempDir.getPath());
			}
			else
			{
				extractCustomBNDFile();
				FileUtil.copyFile(realFile.getPath(), new File(tempDir, realFile.getName()).getPath(), false);
			}
		}
		
		@Override
		protected String calculateBundleClasspath()
		{
			// The inner jar's file name becomes the classpath entry, for example "lib.jar".
			// Directories get none.
			if (realFile.isFile())
				return realFile.getName();
			else
				return null;
		}
		
		@Override
		protected void customizeAnalyzer(Analyzer analyzer)
		{
			super.customizeAnalyzer(analyzer);
			if (realFile.isFile())
			{
				// For archive files, defaults Include-Resource and Bundle-ClassPath to the jar
				// name and exports everything, each only when no value already exists.
				String property = analyzer.getProperty("Include-Resource");
				if (property == null)
					analyzer.setProperty("Include-Resource", realFile.getName());
	
				property = analyzer.getProperty("Bundle-ClassPath");
				if (property == null)
					analyzer.setProperty("Bundle-ClassPath", realFile.getName());
	
				property = analyzer.getProperty("-exportcontents");
				if (property == null)
					analyzer.setProperty("-exportcontents", "*");
			}
			
			// Same placeholder version rule as the plain jar generator: explicit versions stay,
			// and missing or 0.9.0.v versions are regenerated.
			String bundleVersion = analyzer.getProperty("Bundle-Version");
			if (bundleVersion == null || bundleVersion.startsWith("0.9.0.v"))
				analyzer.setProperty("Bundle-Version", String.format("0.9.0.v%s", (realFile.isFile() ? realFile.lastModified() : System.currentTimeMillis())));
		}
		
		@Override
		protected void writeNewJarFile(JarFile jarFile, File tempComponentFile, File tempManifestFile, Map<String, Resource> addResources) throws IOException
		{
			// Already wrapped archives are rebuilt by copying their entries. Otherwise a fresh jar
			// is built around the original.
			if (alreadyWrapped)
			{
				super.writeNewJarFile(jarFile, tempComponentFile, tempManifestFile, addResources);
			}
			else
			{
				FileInputStream is = null;
				JarOutputStream jarOut = null;
				
				try
				{
					is = new FileInputStream(tempManifestFile);
					Manifest man = new Manifest(is);
					
					// Passing the manifest to the JarOutputStream constructor writes it as the
					// first entry. realFile is then added through FileUtil.zipUp with an empty
					// prefix, followed by the generated resources with their parent directory
					// entries.
					jarOut = new JarOutputStream(new FileOutputStream(tempComponentFile), man);
		
					FileUtil.zipUp("", realFile, jarOut);
					
					// copy any additional resources
					if (addResources != null && !addResources.isEmpty())
					{
						// each jar entry for file needs to have the parent folder entry jar entry created before it
						Set<String> createdDirEntries = new HashSet<>();
						
						for (Map.Entry<String, Resource> entry : addResources.entrySet())
						{
							String relPath = entry.getKey();
							relPath = FileUtil.ensureForwardSlashes(relPath);
							createDirJarEntries(jarOut, createdDirEntries, relPath);
							try (InputStream in = entry.getValue().openInputStream())
							{
								jarOut.putNextEntry(new ZipEntry(relPath));
								
								FileUtil.copyStream(in, jarOut);
								
								in.close();
								jarOut.closeEntry();
							}
							catch (Exception e)
							{
								throw new IOException(e);
							}					
						}
					}
				}
				finally
				{
					if (is != null)
						is.close();
					if (jarOut != null)
					{
						jarOut.finish();
						jarOut.close();
					}
				}
			}
		}
	}
	
	/**
	 * Fragment generator for war_lp. It keeps the WAR classpath rules, sets Fragment-Host to the
	 * host WAR bundle's symbolic name and sets no Web-ContextPath.
	 */
	static class WarLpOSGiManifestGeneration extends WarOSGiManifestGeneration
	{
		public WarLpOSGiManifestGeneration(String componentLocation, Map<String, Object> options) throws IOException
		{
			super(componentLocation, options);
		}
	
		@Override
		protected String getBundleType()
		{
			return "war_lp";
		}
		
		@Override
		protected void customizeAnalyzer(Analyzer analyzer)
		{
			super.customizeAnalyzer(analyzer);
			
			if (analyzer.getProperty("Fragment-Host") == null)
			{
				String fragmentHost = null;
				// Reads the name and locale attributes from war_lp.component.xml in tempDir and
				// drops the "_<locale>" suffix. Name "orders_de" with locale "de" gives host
				// "mws.war.orders". A parse error, or a name shorter than the suffix, becomes a
				// RuntimeException.
				File componentFile = new File(tempDir, "war_lp.component.xml");
				if (componentFile.exists())
				{
					FileReader reader = null;
					try
					{
						reader = new FileReader(componentFile);
						Document document = XMLUtil.loadDocumentFromReader(reader);
						
						String name = document.getDocumentElement().getAttribute("name");
						String locale = document.getDocumentElement().getAttribute("locale");
						
						fragmentHost = String.format("mws.war.%s", name.substring(0, name.length() - (locale.length() + 1)));
					}
					catch (Exception e)
					{
						throw new RuntimeException(e);
					}
					finally
					{
						if (reader != null)
						{
							try
							{
								reader.close();
								reader = null;
							}
							catch (IOException e)
							{
								throw new RuntimeException(e);
							}
						}
					}
				}
				else
				{
					String componentName = getComponentName();
					// Without the XML file, the host comes from the component name after
					// StringTools strips its last "_" segment.
					fragmentHost = String.format("mws.war.%s", StringTools.stripLastSegment(componentName, "_"));
				}
					
				if (fragmentHost == null)
					throw new RuntimeException("Unable to determine the Fragment-Host value for component: " + componentLocation);				
				analyzer.setProperty("Fragment-Host",  fragmentHost);
			}
		}
		
		/**
		 * A no-op, so the inherited customizeAnalyzer adds no Web-ContextPath to the fragment.
		 */
		@Override
		protected void customizeWebContextPath(Analyzer analyzer)
		{
			// the Web-ContextPath is not set at all
			return;
		}
	}
	
	/**
	 * Applies the same Fragment-Host rules to lp fragments of pdp bundles, reading
	 * lp.component.xml and prefixing "mws.pdp.". The inherited pdp unpack filter accepts names
	 * ending ".component.xml", so that file reaches tempDir.
	 */
	static class PdpLpOSGiManifestGeneration extends PdpOSGiManifestGeneration
	{
		public PdpLpOSGiManifestGeneration(String componentLocation, Map<String, Object> options) throws IOException
		{
			super(componentLocation, options);
		}
	
		@Override
		protected String getBundleType()
		{
			return "lp";
		}
		
		@Override
		protected void customizeAnalyzer(Analyzer analyzer)
		{
			super.customizeAnalyzer(analyzer);
			
			if (analyzer.getProperty("Fragment-Host") == null)
			{
				String fragmentHost = null;
				File componentFile = new File(tempDir, "lp.component.xml");
				if (componentFile.exists())
				{
					FileReader reader = null;
					try
					{
						reader = new FileReader(componentFile);
						Document document = XMLUtil.loadDocumentFromReader(reader);
						
						String name = document.getDocumentElement().getAttribute("name");
						String locale = document.getDocumentElement().getAttribute("locale");
						
						// Name "orders_fr" with locale "fr" gives "mws.pdp.orders".
						fragmentHost = String.format("mws.pdp.%s", name.substring(0, name.length() - (locale.length() + 1)));
					}
					catch (Exception e)
					{
						throw new RuntimeException(e);
					}
					finally
					{
						if (reader != null)
						{
							try
							{
								reader.close();
								reader = null;
							}
							catch (IOException e)
							{
								throw new RuntimeException(e);
							}
						}
					}
				}
				else
				{
					String componentName = getComponentName();
					fragmentHost = String.format("mws.pdp.%s", StringTools.stripLastSegment(componentName, "_"));
				}
					
				if (fragmentHost == null)
					throw new RuntimeException("Unable to determine the Fragment-Host value for component: " + componentLocation);
				analyzer.setProperty("Fragment-Host",  fragmentHost);
			}
		}
	}
	
	/**
	 * Analyzer that carries the resource locator and builds its own class loader. getLoader
	 * creates a Processor.CL once, reflectively with setAccessible and a new Processor. It falls
	 * back to the inherited loader if reflection fails, and returns the cached instance
	 * afterwards.
	 */
	public static class CustomAnalyzer extends Analyzer
	{
		private IResourceLocator resourceLocator = null;
		
		private Processor.CL cl;

		@Override
		protected Processor.CL getLoader() {
			if (cl == null) {
				try {
					Constructor<Processor.CL> constructor = Processor.CL.class
							.getDeclaredConstructor(Processor.class);
					constructor.setAccessible(true);
					cl = constructor.newInstance(new Processor());
				} catch (Exception e) {
					cl = super.getLoader();
				}
			}
			return cl;
		}
		
		public CustomAnalyzer(IResourceLocator resourceLocator)
		{
			this.resourceLocator = resourceLocator;
		}
		
		public IResourceLocator getResourceLocator()
		{
			return resourceLocator;
		}
	}

	/**
	 * Abstracts where components and bnd files live. getRealLocation must yield a file system
	 * path, since the base constructor wraps it in a File. getLocationStream returns a stream the
	 * caller closes, or null, in which case process skips the default bnd file.
	 */
	public static interface IResourceLocator
	{
		String getRealLocation(String componentLocation) throws IOException;
		InputStream getLocationStream(String componentLocation) throws IOException;
	}

}
