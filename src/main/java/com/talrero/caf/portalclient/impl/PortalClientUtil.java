/*
 * Static string helpers for building slash-separated paths, plus a stream copier and an endpoint
 * prefix test. appendPath normalizes its directory argument with ensureForwardSlashes and then
 * ensureTrailingSlash, which uses concat. It strips one leading slash from the file part with
 * removeStartingSlash before joining the two.
 */
package com.talrero.caf.portalclient.impl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PortalClientUtil {
	
	public static final String FORWARD_SLASH = "/";
	public static final char FORWARD_SLASH_CHAR = '/';
	public static final String BACKWARD_SLASH = "\\";

	/**
    *
    * This method combines two paths trying to normalize the trailing and
    * leading slashes
    */
   public static String appendPath(String dirName, String filePath)
   {
       // For dirName a\b and filePath /c, the two parts become "a/b/" and "c", which gives
       // "a/b/c". An empty or null dirName becomes null here, so filePath comes back untouched,
       // with its leading slash.
       dirName = ensureTrailingSlash(ensureForwardSlashes(dirName));
       if (dirName == null)
       {
           return filePath;
       }
       else
       {
           filePath = removeStartingSlash(filePath);
           if (filePath == null)
               return dirName;
           else
               return dirName + filePath;
       }
   }
   
   public static String ensureTrailingSlash(String path)
    {

        // Either kind of slash counts as trailing, so "a\" stays as it is. An empty or null path
        // returns null, not "/".
        if (path != null && path.length() >= 1)
        {
            char lastChar = path.charAt(path.length() - 1);
            if (lastChar != FORWARD_SLASH_CHAR && 
                    lastChar != BACKWARD_SLASH.charAt(0))
                return concat(path, FORWARD_SLASH);
            else
                return path;
        }
        else
        {
            return null;
        }
    }
   
   public static String ensureForwardSlashes(String path)
   {
       if (path == null)
          return null;
   
       return path.replace(BACKWARD_SLASH.charAt(0), FORWARD_SLASH_CHAR);
   }
   
   public static String concat(String s1, String s2)
   {

       StringBuffer strBuffer = new StringBuffer(s1.length() + s2.length());
       return strBuffer.append(s1).append(s2).toString();

   }
   
   public static String removeStartingSlash(String path)
   {

       if(path != null && path.length() >= 1)
       {
	       // Only one forward slash is removed, so "//x" becomes "/x", and a leading backslash is
	       // kept.
	       if (path.startsWith(FORWARD_SLASH)) 
	       		path = path.substring(1);

	       return path;
       }
       else
       {
           return path;
       }
   }
   
   public static String stripLastSegment(String path)
   {

       if (path != null && path.length() >= 1)
       {
	       // A trailing slash is skipped by searching from length-2, so "a/b/" gives "a/" and
	       // "a/b/c" gives "a/b/". With no earlier slash, as in "abc" or "/", the result is null.
	       boolean endsWithSlash = path.charAt(path.length() - 1) == FORWARD_SLASH_CHAR;
	       int index = (endsWithSlash) ? 
	               path.lastIndexOf(FORWARD_SLASH, path.length() - 2) :
	               path.lastIndexOf(FORWARD_SLASH);
	       return (index != -1) ? path.substring(0, index+1) : null;
       }
       else
       {
           return null;
       }
     
   }
   
   /**
    * Copies from an open InputStream till it is exhausted to an OutputStream an
    * returns the number of bytes copied.
    */
   public static int copyStream(InputStream inputStream, OutputStream outputStream)
           throws IOException
   {

       // The final flush pushes the buffered tail into the caller's stream; neither stream is
       // closed.
       inputStream = new BufferedInputStream(inputStream);
       outputStream = new BufferedOutputStream(outputStream);

       byte[] bbuf = new byte[16 * 1024];
       int totalBytes = 0;
       int len;
       while ((len = inputStream.read(bbuf)) != -1)
       {
           outputStream.write(bbuf, 0, len);
           totalBytes += len;
       }
       outputStream.flush();
       return totalBytes;
   }
   
   /*
    * Check whether the endpoint uses the inproc protocol
    */
   
   public static boolean checkInprocProtocol(String endpoint) 
   {
   		boolean inProc = false;

   		// The prefix test is case-sensitive, and endpoint must be non-null.
   		if(endpoint.startsWith("inproc:"))
   			inProc = true;
   				
   		return inProc;
	}
}
