package com.talrero.caf.wsclient.util;

import com.talrero.caf.common.FileUtil;
import com.talrero.caf.wsclient.WSClient;
import com.talrero.caf.wsclient.WSClientException;
import com.talrero.caf.wsclient.logging.LogHandler;

import electric.wsdl.loader.WSDLLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This class contains various util functions for WSClient. <br>
 */
public class WSClientUtil
{
	private static final String WSDL_EXT = ".wsdl";
	private static final String XSD_EXT = ".xsd";
	public final static String FORWARD_SLASH = "/";
	public final static char FORWARD_SLASH_CHAR = '/';
	public final static char DOT_CHAR = '.';
	public final static String BACKWARD_SLASH = "\\";
	public final static String TEMP_DIR_PREFIX = "WSClient";
	public final static String TEMP_FILENAME_PREFIX = "temp_";
	public final static String CLASSPATH_PROTOCOL = "classpath:";
	public final static String FILE_PROTOCOL = "file:/";
	/**
	 * Keyed by getResourceMapKey, so the same resource name under two classes or class loaders
	 * maps to separate extracted files.
	 */
	public static Map<String, String> s_resourceMap = new HashMap<String, String>();
	public static String s_processTempDir = null;
	/**
	 * One temp subdirectory per class loader, created on first use under the process temp
	 * directory.
	 */
	public static Map<Object, String> s_classloaderTempMap = new HashMap<Object, String>();

	private static final String BASE_CLASS_PACKAGE = "/com/talrero/caf/portalclient";
	private static final String PORTAL_CLIENT_TYPE_MAP = "impl/wsdl/portalClientTypes.map";
	
	/**
    * Returns the file base name.
    * 
    * @param filePath
    *           name of file to process
    * @return base name of file
    */
   public static String getBaseName( String filePath )
   {
        String baseName = filePath;
        String normalizedName = ensureForwardSlashes( filePath );
        int idx = normalizedName.lastIndexOf(FORWARD_SLASH);

        // The match keeps the slash, so "a/b/c.wsdl" gives "/c.wsdl"; a path with no slash is
        // returned unchanged.
        if( (idx >= 0) && (idx < normalizedName.length()) )
        {
            baseName = normalizedName.substring(idx, normalizedName.length());
        }
    	return baseName;
   }
   
   /**
    * Appends filePath to dirName. <br>
    * 
    * @param dirName
    *           directory
    * @param filePath
    *           relative file path
    * @return resultant file path
    */
   public static String appendPath( String dirName, String filePath )
   {
	   dirName = ensureForwardSlashes(dirName);
	   dirName = ensureTrailingSlash(dirName);
	   // Null or empty dirName comes back null from ensureTrailingSlash, so filePath is returned
	   // as given.
	   if( dirName == null )
	   {
		   return filePath;
	   }
	   // Drops one leading slash so "dir/" + "/x" does not give a double slash; e.g. "a/" and "/b"
	   // give "a/b".
	   filePath = removeStartingSlash(filePath);
	   if( filePath == null )
	   {
		   return dirName;
	   }
	   return dirName + filePath;
   }

   /**
    * Ensures a trailing slash is present on the path
    * 
    * @param path
    *           the path to check
    * @return path with a trailing slash
    */
   public static String ensureTrailingSlash( String path )
   {
	   // Null and empty both give null, which callers such as appendPath treat as no directory.
	   if( path == null || path.length() < 1 )
	   {
		   return null;
	   }

	   char lastChar = path.charAt(path.length()-1);
	   if( (lastChar != FORWARD_SLASH_CHAR) && (lastChar != BACKWARD_SLASH.charAt(0)) )
	   {
		   return concat(path, FORWARD_SLASH);
	   }
	   return path;
   }

   /**
    * Ensures the path contains only forward slashes /, not backward slashes \
    * 
    * @param path
    *           the path to check
    * @return path with forward slashes only
    */
   public static String ensureForwardSlashes( String path )
   {
	   if( path == null )
	   {
		   return null;
	   }
	   return path.replace(BACKWARD_SLASH.charAt(0), FORWARD_SLASH.charAt(0));
   }

   /**
    * Translates the forward slashes into dots.
    * 
    * @param str the string to translate
    * @return the string with dots in place of forward slashes
    */
   public static String translateSlashToDot( String str )
   {
	   if( str == null )
	   {
		   return null;
	   }
	   return str.replace(FORWARD_SLASH.charAt(0), '.');
   }

   /**
    * Concatenates two strings.
    * 
    * @param s1 first string to concat
    * @param s2 second string to concat
    * @return the concatenated string
    */
   public static String concat( String s1, String s2 )
   {
       // Throws NullPointerException if either argument is null.
       StringBuffer strBuffer = new StringBuffer(s1.length() + s2.length());
       strBuffer.append(s1).append(s2);

       return strBuffer.toString();
   }

   /**
    * Removes a leading forward slash from a string, if present.
    * 
    * @param path
    *           path to process
    * @return path without a leading slash
    */
   public static String removeStartingSlash( String path )
   {
       if( path == null || path.length() < 1 )
       {
    	   return path;
       }
       if( !path.startsWith(FORWARD_SLASH) )
       {
    	   return path;
       }
       return path.substring(1);
   }

   /**
    * Strips the last segment from the URL. The last segment is separated by '/'. If the URL ends with '/', the next to last separator is the target to strip.
    * 
    * @param path
    *           The path to strip.
    * @return The path up to and including the separator before the last segment, or null if there is none.
    */
   public static String stripLastSegment( String path )
   {
       if( path == null || path.length() < 1 )
       {
    	   return null;
       }
       boolean lastSlash = (path.charAt(path.length() - 1) == FORWARD_SLASH_CHAR);

       // For a trailing slash the search starts before it, so "a/b/" gives "a/" rather than
       // "a/b/".
       int index = lastSlash ? path.lastIndexOf(FORWARD_SLASH, path.length() - 2) :
    	   path.lastIndexOf(FORWARD_SLASH);

       return (index != -1) ? path.substring(0, index + 1) : null;
   }

   /**
	 * Copies from an inputstream to an output stream.
	 * 
	 * @param inputStream
	 *           the inputstream.
	 * @param outputStream
	 *           the outputstream.
	 * @return the number of bytes copied
	 */
	public static int copyStream( InputStream inputStream, OutputStream outputStream ) throws IOException
	{
		// Wrapping means neither caller stream is closed here; the flush pushes buffered bytes
		// into the caller's stream.
		inputStream = new BufferedInputStream( inputStream );
		outputStream = new BufferedOutputStream( outputStream );

		byte[] bbuf = new byte[ 16384 ];
		int len;
		int totalBytes = 0;
		while( (len = inputStream.read( bbuf )) != -1 )
		{
			outputStream.write( bbuf, 0, len );
			// An int total wraps past 2 GB of data.
			totalBytes += len;
		}
		outputStream.flush();
		return totalBytes;
	}

	/**
	 * Copies a classpath resource to the target file. For a WSDL resource, the XSD files
	 * next to the class are copied out as well.
	 * 
	 * @param clazz
	 *           the class used to load the resource.
	 * @param targetFile
	 *           the file to copy the resource into.
	 * @param resource
	 *           the classpath name of the resource.
	 * @return true if the resource was copied, false if it could not be found.
	 */
	public static boolean copyResource( Class<?> clazz, String targetFile, String resource ) throws IOException
	{
		LogHandler.logDebug(WSClient.WSCLIENT_MOD, "Extract resource to temp: resource=" + resource + ", target=" + targetFile);
		try( InputStream is = clazz.getResourceAsStream(resource) )
		{
			if( is == null )
			{
				LogHandler.logError(WSClient.WSCLIENT_MOD, "Unable to locate resource in the classpath, name=" + resource );
				return false;
			}
			Path target = Paths.get( targetFile );
			// Parent directories of the target are created first so the copy can write into a
			// fresh temp tree.
			Files.createDirectories( target.getParent() );
			FileUtil.copyClassResource(targetFile, clazz, resource);
			
			if (resource.endsWith(".wsdl"))
			{
				Set<String> fileNames = new HashSet<>();
				// The code source is either a jar file or a directory of classes; both branches
				// collect only the .xsd file names.
				File csLocation = new File( clazz.getProtectionDomain().getCodeSource().getLocation().getPath() );
				if( csLocation.isFile() )
				{
					String zipDir = clazz.getPackage().getName().replace( '.', '/' );
					try( ZipInputStream zip = new ZipInputStream( new FileInputStream( csLocation ) ) )
					{
						for( ZipEntry entry = null ; ( entry = zip.getNextEntry() ) != null; )
						{
							String entryName = entry.getName();
							// Matches any entry whose path starts with the package path and ends
							// in .xsd, keeping only the name after the last slash.
							if( !entry.isDirectory() && entryName.startsWith( zipDir ) && entryName.endsWith( ".xsd" ) )
								fileNames.add( entryName.substring( entryName.lastIndexOf( '/' ) + 1 ) );
						}
					}
				}
				else
				{
					File pkgDir = new File( csLocation, clazz.getPackage().getName().replace( '.', '/' ) );
					fileNames.addAll( Stream.of( pkgDir.listFiles( f -> ( f.isFile() && f.getName().endsWith( ".xsd" ) ) ) ).map( f -> f.getName() ).collect( Collectors.toSet() ) );
				}
				// Each XSD is extracted through processURL under its bare name, so it lands beside
				// the WSDL in the same class temp folder, where the WSDL's relative references can
				// find it.
				processURLs( fileNames
						.stream()
						.map( fileName -> CLASSPATH_PROTOCOL + fileName )
						.collect(Collectors.toList())
						.toArray(new String[0]), clazz);
			}
			return true;
		}
		catch( IOException e )
		{
			// The original exception is not chained; only the resource and target names reach the
			// caller.
			throw new IOException("Error copying " + resource + " into " + targetFile);
		}
	}
	
	/**
	 * Removes the wsdl from the glue cache if it is stored.
	 * 
	 * @param wsdlURL
	 *           the wsdlURL.
	 * @return true if the wsdl was removed from the wsdl cache
	 */
	public static boolean removeWsdlFromCache( String wsdlURL, Class<?> clazz )
	{
		String urlNoProtocol = stripClasspathProtocol(wsdlURL);
		String resourceMapKey = getResourceMapKey(urlNoProtocol, clazz);
		if( s_resourceMap.containsKey(resourceMapKey) )
		{
			s_resourceMap.remove(resourceMapKey);
		}
		// Called with the URL as given; processURL clears the cache using the extracted file: URL
		// instead.
		return WSDLLoader.removeFromCache(wsdlURL);
	}
   
	/**
	 * Strips out the classpath protocol (if present) from the url.
	 * 
	 * @param url  url of resource
	 * @return url without protocol
	 */
	public static String stripClasspathProtocol( String url )
	{
		String urlNoProtocol = url;
		if( (url != null) && (url.toLowerCase().startsWith(CLASSPATH_PROTOCOL)) )
		{
			// The prefix test ignores case but indexOf is case-sensitive; with a differently cased
			// prefix indexOf gives -1 and the substring starts at offset 9.
			urlNoProtocol = url.substring(url.indexOf(CLASSPATH_PROTOCOL) + CLASSPATH_PROTOCOL.length());
		}
		return urlNoProtocol;
	}

	/**
	 * Copies classpath resources out to file system
	 * to be suitable for use by WSDLLoader.loadEndpoint()
	 * (i.e. translate classpath:/xyx.wsdl to file:/tmp/xyz.wsdl)
	 * 
	 * @param url  url of resource
	 * @param clazz  class of client represented by url
	 * @return WSDL URL to use in WSDLLoader.loadEndpoint()
	 */
	public static String processURL( String url, Class<?> clazz )
	{
		String retURL = url;
		if( (url != null) && (url.toLowerCase().startsWith(CLASSPATH_PROTOCOL)) )
		{
			String urlNoProtocol = stripClasspathProtocol(url);
			String resourceMapKey = getResourceMapKey(urlNoProtocol, clazz);
			// A cached entry is reused without checking that the temp file still exists.
			if( s_resourceMap.containsKey(resourceMapKey) )
			{
				retURL = s_resourceMap.get(resourceMapKey);
			}
			else
			{
				try
				{
					String resourceFileName = getBaseName(urlNoProtocol);
					// Path is <class loader temp dir>/<class name>/<base name>, keeping resources
					// of different classes apart.
					String tempFileName = getClassloaderTempDir(clazz.getClassLoader());
					tempFileName = appendPath(tempFileName, clazz.getName());
					tempFileName = appendPath(tempFileName, resourceFileName);
					if( copyResource(clazz, tempFileName, urlNoProtocol) )
					{
						retURL = FILE_PROTOCOL + removeStartingSlash(tempFileName);
						s_resourceMap.put(resourceMapKey, retURL);
						//make sure the WSDL isn't in the cache
						WSDLLoader.removeFromCache(retURL);
					}
				}
				catch( IOException ex )
				{
					LogHandler.logException("", "Failed to extract resource from classpath to temp file", ex);
					// Null tells callers extraction failed; a missing resource instead leaves the
					// classpath URL unchanged.
					retURL = null;
				}
			}
		}
		return retURL;
	}

	/**
	 * Copies classpath resources out to file system
	 * to be suitable for use by MapFactory.createMap()
	 * (i.e. translate classpath:/xyx.map to file:/tmp/xyz.map)
	 * 
	 * @param mapURLs  URLs of resources
	 * @param clazz  class of client represented by url
	 * @return map URLs to use in MapFactory.createMap()
	 */
	public static String[] processURLs( String mapURLs[], Class<?> clazz )
	{
		if( mapURLs != null )
		{
			for( int ix = 0; ix < mapURLs.length; ix++ )
			{
				// The array is changed in place and also returned.
				mapURLs[ix] = processURL(mapURLs[ix], clazz);
			}
		}
		return mapURLs;
	}

	/**
	 * Returns the process temp directory. Creates it if necessary.
	 * 
	 * @return temp directory name
	 */
	public static String getProcessTempDir() throws IOException
	{
		// Lazy initialisation without synchronisation; concurrent first calls can each create a
		// different directory.
		if( s_processTempDir == null )
		{
			String tempDir = createTempDir(getOsTempDir(), TEMP_DIR_PREFIX);
			s_processTempDir = ensureTrailingSlash(tempDir);
		}
		return s_processTempDir;
	}

	/**
	 * Returns the OS temp directory root. Ends with '/', contains only '/'. to make building file name easier.
	 * 
	 * @return temp directory name
	 */
	public static String getOsTempDir() throws IOException
	{
       String tempDirName = System.getProperty("java.io.tmpdir");
       //add trailing slash if missing
       String canonDirName = new File(tempDirName).getCanonicalPath();
       String tempDir = ensureTrailingSlash(ensureForwardSlashes(canonDirName));
       return tempDir;
	}

	/**
	 * Creates a temp directory to hold copied resources.
	 * 
	 * @return temp directory name
	 */
	public static String createTempDir( String baseTempDir, String prefix ) throws IOException
	{
		String tempDir = null;
		if( prefix == null )
		{
			prefix = TEMP_FILENAME_PREFIX;
		}

		baseTempDir = ensureTrailingSlash(ensureForwardSlashes(baseTempDir));

		// Loop until you know there is a unique temp directory by checking for it
		boolean fileExists = false;
		do
		{
			// Only checks that the name is free; the directory itself is not created here, so
			// another process could take the same name before it is used.
			int random = (int)(new SecureRandom().nextDouble() * Integer.MAX_VALUE);
			tempDir = appendPath(baseTempDir, prefix + String.valueOf(random));
			File file = new File(tempDir);
			fileExists = file.exists();
		}
		while( fileExists );

		return tempDir;
	}

	/**
	 * Returns the temp directory of the given class loader. Creates it if necessary.
	 * 
	 * @return temp directory name
	 */
	public static String getClassloaderTempDir( ClassLoader classLoader ) throws IOException
	{
		String tempDir = null;
		// Locks on the loader only, so callers using different loaders can update the shared
		// HashMap at the same time.
		synchronized( classLoader )
		{
			if( s_classloaderTempMap.containsKey(classLoader) )
			{
				tempDir = s_classloaderTempMap.get(classLoader);
			}
			else
			{
				tempDir = createTempDir(getProcessTempDir(), null);
				s_classloaderTempMap.put(classLoader, tempDir);
			}
		}
		return tempDir;
	}
	
	public static String extractHostURL( String endpointURL ) throws WSClientException
	{
		if( endpointURL == null || endpointURL.length() < 1 )
		{
			return "";
		}
		try
		{
			URL url = new URL(endpointURL.trim());
			String protocol = url.getProtocol();
			String host = url.getHost();
			int port = url.getPort();
			return protocol + "://" + host + ( port == -1 ? "" : ":" + port );
		}
		catch( MalformedURLException e )
		{
			LogHandler.logException("wsclient", "Malformed URL read from endpointAddress", e);
			throw new WSClientException(e);
		}
	}
	
	static protected String getResourceMapKey( String url, Class<?> clazz )
	{
		String className;
		className = clazz.getName();
		// The loader hash code is appended directly after the url, e.g.
		// "com.x.Client-/a/b.wsdl12345".
		return (className + "-" + url + clazz.getClassLoader().hashCode());
	}
	
	/**
	 * Re-load WSDL and map resources. Typically called during dev-mode auto-restart.
	 * 
	 * @param clazz  class of client whose resources are reloaded
	 */
	public static void reloadResource( Class<?> clazz )
	{
		String url;
		String[] mapURLs;

		// Paths are always built for the fixed "task" package and operation, whatever class is
		// passed.
		Map api = constructClientAPI(clazz, "task", "task");
		url = (String)api.get("wsdlURL");
		LogHandler.logDebug("wsclient", "Remove the WSDL from Glue's cache :" + url);

		mapURLs = (String[])api.get("mapURLs");

		// Copy the wsdl and maps out to the temp folder again
		removeFromResourceMap(clazz, url);
		processURL(url, clazz);
		if( mapURLs != null )
		{
			for( int i = 0; i < mapURLs.length; i++ )
			{
				removeFromResourceMap(clazz, mapURLs[i]);
				processURL(mapURLs[i], clazz);
			}
		}
	}

	private static void removeFromResourceMap( Class<?> clazz, String url )
	{
		String urlNoProtocol = stripClasspathProtocol(url);
		String resourceMapKey = getResourceMapKey(urlNoProtocol, clazz);
		if( s_resourceMap.containsKey(resourceMapKey) )
		{
			s_resourceMap.remove(resourceMapKey);
		}
	}

	public static Map constructClientAPI( Class clazz, String packageName, String operationName )
	{
	   // appendPath adds a slash after "classpath:" and strips the leading slash of the base,
	   // giving "classpath:/com/talrero/caf/portalclient/...".
	   String wsdlURL = appendPath(CLASSPATH_PROTOCOL, BASE_CLASS_PACKAGE);
	   wsdlURL = appendPath(wsdlURL, packageName);
	   wsdlURL = appendPath(wsdlURL, operationName);
	   wsdlURL = appendPath(wsdlURL, "wsdl/" + operationName + WSDL_EXT);
	   
	   String serviceMapURL = appendPath(CLASSPATH_PROTOCOL, BASE_CLASS_PACKAGE);
	   serviceMapURL = appendPath(serviceMapURL, packageName);
	   serviceMapURL = appendPath(serviceMapURL, operationName);
	   serviceMapURL = appendPath(serviceMapURL, "wsdl/" + operationName + "PortTypeService.map");
	   
	   String commonTypeMapURL = appendPath(CLASSPATH_PROTOCOL, BASE_CLASS_PACKAGE);
	   commonTypeMapURL = appendPath(commonTypeMapURL, PORTAL_CLIENT_TYPE_MAP);
	   // Order matters to callers reading mapURLs: service map first, then shared type map.
	   String mapURLs[] = { serviceMapURL, commonTypeMapURL };
	   
	   Map map = new HashMap();
	   map.put("wsdlURL", wsdlURL);
	   map.put("mapURLs", mapURLs);
	   return map;
	}
	
}
