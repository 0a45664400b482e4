package com.talrero.caf.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Used to hold arbitrary file-related methods that do not belong
 * elsewhere.
 * 
 */
public class FileUtil {

  /**
   * A place to cache away the physical name of the machine's temp directory. Lazy initialized.
   */
  protected static String m_tempDirectory = null;

  /**
   * Forward slash as a char
   */
  protected static final char FORWARD_SLASH_C = '/';

  /**
   * Forward slash as a string
   */
  protected static final String FORWARD_SLASH_S = "/";

  /**
   * Backward slash as a string.
   */
  public static final String BACKWARD_SLASH = "\\";

  /**
   * Maximum number of attempts to create a temporary directory before
   * giving up and assuming the create failed.
   */
  private static final int TEMP_DIR_ATTEMPTS = 10000;

  /**
   * Similar to FileUtil.getContentToBytes(InputStream) except assumes the
   * bytes of the InputStream represent the system default encoding
   * of a String and returns a String accordingly.
   * 
   * @param inStream The InputStream to read
   *
   * @throws IOException Something went wrong reading from the stream.
   */
  public static String getContentToString(InputStream inStream)
    throws IOException
  {
    // Bytes are decoded with the system encoding, and the stream is closed by getContentToBytes.
    return new String(getContentToBytes(inStream),
     StringTools.SYSTEM_ENCODING);
  }

  /**
   * Returns the content obtained from the given inputstream.
   * NOTE - After fetching all bytes from stream, the stream is
   * closed!
   *
   * @param inStream The InputStream to read
   *
   * @throws IOException Something went wrong reading from the stream.
   */
  public static byte[] getContentToBytes(InputStream inStream)
    throws IOException
  {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    byte[] bbuf = new byte[2048];
    int len;

    while ((len = inStream.read(bbuf)) != -1)
    {
      outputStream.write(bbuf, 0, len);
    }

    outputStream.flush();

    // Make sure the stream is closed
    inStream.close();

    // An empty stream gives a new zero-length array, never null.
    if (outputStream.size() <= 0)
    {
      return new byte[0];
    }

    byte[] rawBytes = outputStream.toByteArray();
    return rawBytes;
  }

  /**
   * Fetch the local machine's physical temp directory using the java.io.tmpdir property.
   * <br><br>
   * e.g. "c:/temp/" or "/temp/" or...
   *
   * @return The local machine's temp directory.
   *
   * @throws IOException Something went wrong resolving the canonical path.
   */
  public static String getTempDirectory()
    throws IOException
  {
    // The path is resolved once and cached, so later changes to java.io.tmpdir are ignored. For
    // example "C:\Temp" becomes "C:/Temp/".
    if (m_tempDirectory == null)
    {
      m_tempDirectory = System.getProperty("java.io.tmpdir");
      m_tempDirectory = new File(m_tempDirectory).getCanonicalPath();
      m_tempDirectory = ensureForwardSlashes(m_tempDirectory);
      m_tempDirectory = ensureTrailingSlash(m_tempDirectory);
    }

    return m_tempDirectory;
  }

  /**
   * Ensures that a provided file path has a trailing slash on it.
   * e.g. "c:/myfolder" --> "c:/myfolder/"
   * A path already ending in a forward or backward slash is returned unchanged.
   *
   * @param folderPath The folder path in question.
   *
   * @return The same path with a guaranteed trailing slash, or null for
   * a null or empty path.
   */
  public static String ensureTrailingSlash(String folderPath)
  {
    // An empty path returns null, not "".
    if (folderPath == null || folderPath.length() < 1)
    {
      return null;
    }

    char lastChar = folderPath.charAt(folderPath.length() - 1);
    // A trailing backslash is kept as is, so "c:\dir\" is returned unchanged and not converted.
    if (lastChar == FileUtil.FORWARD_SLASH_C || lastChar == FileUtil.BACKWARD_SLASH.charAt(0))
    {
      return folderPath;
    }

    return (StringTools.concat(folderPath, FORWARD_SLASH_S));
  }

  /**
   * Ensures that a provided file path has forward slashes for directory delimitation.
   * e.g. "c:\\myfolder" --> "c:/myfolder"
   * On a windows machine, File.getCanonicalPath() will usually return "c:\".
   * We want the path to consistently contain / only.
   *
   * @param folderPath The folder path in question.
   *
   * @return The same path, with forward slashes for delimitation.
   */
  public static String ensureForwardSlashes(String folderPath)
  {
    if (folderPath == null)
    {
      return null;
    }

    // Every backslash is replaced, e.g. "a\b\c" becomes "a/b/c".
    String resultString = folderPath.replace(
      FileUtil.BACKWARD_SLASH.charAt(0), FileUtil.FORWARD_SLASH_S.charAt(0));
    return resultString;
  }

  /**
   * Transforms any file name into a file name that is safe for end user
   * file systems like NTFS, FAT32, etc. To do this, all non-alphanumeric
   * characters with the exception of '.' will be replaced with '_' (underscore).
   *
   * @param fileName The fileName in question.
   *
   * @return A normalized File name.
   */
  public static String normalizeFileName(String fileName)
  {
    if (fileName == null || fileName.length() == 0)
    {
      return fileName;
    }

    StringBuffer fileNameBuffer = new StringBuffer(fileName.length());

    for (int i = 0; i < fileName.length(); i ++)
    {
      char ch = fileName.charAt(i);
      // Only '.', letters and digits survive, and letters include non-ASCII ones. For example "my
      // file-1.txt" becomes "my_file_1.txt".
      if (ch == '.')
      {
        // We accept period explicitly.
        fileNameBuffer.append(ch);
      }
      else if (Character.isLetter(ch))
      {
        fileNameBuffer.append(ch);
      }
      else if (Character.isDigit(ch))
      {
        fileNameBuffer.append(ch);
      }
      else
      {
        fileNameBuffer.append('_');
      }
    }

    return fileNameBuffer.toString();
  }

  /**
   * Copies data from the source stream to the target stream.
   * Does not close the input/output streams; this is up to
   * the caller.
   * @param inputStream the source stream
   * @param outputStream the target stream
   * @return then number of bytes copied
   * @throws IOException
   */
  public static int copyStream(InputStream inputStream, OutputStream outputStream) throws IOException
  {
    // The streams are wrapped but never closed here. The flush below is needed or the last
    // buffered bytes would not reach the target.
    inputStream = new BufferedInputStream(inputStream);
    outputStream = new BufferedOutputStream(outputStream);

    byte[] bbuf = new byte[4096];
    int len;
    int totalBytes = 0;
    while( (len = inputStream.read(bbuf)) != -1 )
    {
      outputStream.write(bbuf, 0, len);
      totalBytes += len;
    }

    outputStream.flush();
    return totalBytes;
  }

  /**
   * Removes all files from within the specified directory and then deletes
   * the directory itself.  Subdirectories will also be 
   * removed. Relative paths are relative to the current working directory.
   *
   * @param  dir - Complete directory path, relative or absolute.
   * 
   * 
   */
   public static void removeDir(File dir)
     throws IOException
   {
     // A null path, a missing path or a plain file returns without deleting anything.
     if (dir == null || !dir.exists() || !dir.isDirectory())
     {
       return;
     }

     String[] list = dir.list();

     // list() may return null, e.g. on an I/O error.
     if (list == null)
     {
       list = new String[0];
     }
    
     // Children are removed before the directory itself, because delete fails on a non-empty
     // directory. The first failure throws and leaves earlier deletions in place.
     for (int i = 0; i < list.length; i++)
     {
       String s = list[i];
       File f = new File(dir, s);

       // If given dir contain sub-dir for recursive deletion
       if (f.isDirectory()) 
       {
         removeDir(f);
       }
       else if (!f.delete())
       {
         ClassLoader loader = FileUtil.class.getClassLoader();
     		 String msg = CommonGlobalProvider.localize("com.talrero.caf.common.resources.CommonResources", "POP.019.0003",
   	 				 new Object[]{f.getAbsolutePath()},
   	 				 loader);
         // Failed to remove file.
         throw new IOException(msg);
       }
     }

     if (!dir.delete())
     {
       ClassLoader loader = FileUtil.class.getClassLoader();
   		 String msg = CommonGlobalProvider.localize("com.talrero.caf.common.resources.CommonResources", "POP.019.0004",
 	 				 new Object[]{dir.getAbsolutePath()},
 	 				 loader);
       // Failed to delete directory.
       throw new IOException(msg);
     }
   }
   
    /**
     * Creates a temporary directory which is initially empty and unique.
     * @return the created directory
     * @throws IllegalStateException if we fail to generate a unique directory name
     */
    public static File createTempDir() {
        File base = new File(System.getProperty("java.io.tmpdir"));
        // Candidate names run from "<millis>-0" to "<millis>-9999". mkdir succeeds only when this
        // call created the directory, so a name that already exists is skipped.
        String baseName = System.currentTimeMillis() + "-";

        for (int counter = 0; counter < TEMP_DIR_ATTEMPTS; counter++) {
            File tempDir = new File(base, baseName + counter);
            if (tempDir.mkdir()) {
                return tempDir;
            }
        }
        throw new IllegalStateException("Failed to create directory within "
                + TEMP_DIR_ATTEMPTS + " attempts (tried "
                + baseName + "0 to " + baseName + (TEMP_DIR_ATTEMPTS - 1) + ')');
    }
	
   /**
    * Copies a file from one location to another.
    * 
    * @param fromFileName  The file to copy from.
    * @param toFileName    The file to copy to.
    * @param moveIt        If TRUE, remove the fromFileName once copied.
    * @throws IOException
    */
   public static void copyFile(String fromFileName, String toFileName,
                        boolean moveIt) throws IOException
   {
	  InputStream inStream = null;
	  OutputStream outStream = null;

	  // Missing parent folders of the target are created first; the result of mkdirs is not
	  // checked.
	  File toFile = new File(toFileName);
	  String folder = toFile.getParent();
	  if (folder != null)
	  {
		  new File(folder).mkdirs();
	  }
	  File fromFile = new File(fromFileName);

	  try
	  {
		 inStream = new FileInputStream(fromFile);
		 outStream = new FileOutputStream(toFile);
		 copyStream(inStream, outStream);
	  }
	  finally
	  {
	  	if (inStream != null )
        inStream.close();
	  	
      if( outStream != null )
        outStream.close();
	  }

	  // The timestamp is set after both streams are closed, so the copy keeps the source's
	  // modification time.
	  toFile.setLastModified(fromFile.lastModified());

	  if (moveIt)
	  {
	  	// A move is a full copy followed by deleting the source; the delete result is ignored.
	  	fromFile.delete();
	  }
   }

   /**
    * Expands a zip archive file (an archive file is based on the zip format) into the specified output folder.
    * @param archiveFileName
    * @param outputFolder
    * @throws IOException
    */
   public static void expandArchive(String archiveFileName, String outputFolder)
     throws IOException
   {
     // A null filter expands every entry.
     expandArchive(archiveFileName, outputFolder, null);
   }

   /**
    * Expands a zip archive file (an archive file is based on the zip format) into
    * the specified output folder, overwriting files existing on the 
    * file system. Directories in the archive are retained.
    * @param archiveFileName
    * @param outputFolder
    * @param filenameFilter - If not null, only those entries within the archive
    * which are accepted by the this parameter will be expanded.
    * @throws IOException
    */
   public static void expandArchive(String archiveFileName, String outputFolder, FilenameFilter filenameFilter)
     throws IOException
   {
     ZipInputStream zis = null;
     try
     {
       zis = 
         new ZipInputStream(
           new FileInputStream(
             archiveFileName));
       // Entries must stay inside the output folder
       String rootPath = new File(outputFolder != null ? outputFolder : "").getCanonicalPath();
       // Appending the separator keeps a sibling like "/out2" from matching root "/out".
       String rootPrefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
       // Extract each entry into the output directory
       ZipEntry ze = null;
       byte[] buffer = new byte[4096];
       while ((ze = zis.getNextEntry()) != null)
       {
         // The filter gets a null directory and the full entry name, e.g. "sub/a.txt", so it must
         // decide by name alone.
         if( filenameFilter == null || filenameFilter.accept(null, ze.getName()) )
         {
           // Target file.
           File file = new File(outputFolder, ze.getName());
           String filePath = file.getCanonicalPath();
           // An entry whose canonical path leaves the root, e.g. "../x", throws before it is
           // written. Entries already extracted stay on disk.
           if (!filePath.equals(rootPath) && !filePath.startsWith(rootPrefix))
           {
             throw new IOException("Archive entry is outside of the output folder: " + ze.getName());
           }
           // Directory of target file.
           File dirFile = new File(file.getParent());
           // Create the parent directory for the file, in case there are multiple
           // files within a nested directory structure
           dirFile.mkdirs();
           if (ze.isDirectory())
           {
             file.mkdirs();
           }
           else
           {
             file.getParentFile().mkdirs();
             int length = 0;
             // An existing file at the target path is overwritten.
             FileOutputStream fos = new FileOutputStream(file);
             try
             {
               // read returns -1 at the end of the current entry, not the end of the archive.
               while ((length = zis.read(buffer)) >= 0)
               {
                 fos.write(buffer, 0, length);
               }
             }
             finally
             {
               fos.close();
             }
           }
         }
       }
     }
     finally
     {
       if (zis != null)
         zis.close();
     }
   }

  /**
   * Archives a single directory and all of its contents into a compressed zip archive
   * file at the location specified   
   * @param directory the existing directory to be zipped up. All internal files will be placed
   * within the root of the zip file.
   * @param archive the name of the archive. If the archive doesn't exist, it'll be created. If
   * the archive exists, it'll be over written.
   * @throws IOException
   */
  public static void zipUp(String directory, String archive) throws IOException
  {
    File archiveFile = new File(archive);
    
    // Parent folders are created only when the archive does not already exist.
    if( !archiveFile.exists() && archiveFile.getParentFile() != null )
    {
      // Make sure the parent directories for the archive actually exist;
      // mkdirs() doesn't throw if it fails.
      archiveFile.getParentFile().mkdirs();
    }

    // An existing archive is truncated and rewritten.
    ZipOutputStream zip =
      new ZipOutputStream(new FileOutputStream(archiveFile));

    File root = new File(directory);
    File [] children = root.listFiles();
    if( children != null )
    {
      for (int i = 0; i < children.length; i++)
      {
        // Children go in with an empty prefix, so the directory itself gets no entry. For example
        // dir/a.txt becomes "a.txt" and dir/sub/b.txt becomes "sub/" and "sub/b.txt".
        zipUp("", children[i], zip);
      }
    }

    // finish writes the zip central directory; without it the archive cannot be read.
    zip.finish();
    zip.close();
  }
	
  /**
   * Helper method for zipping
   * @param path
   * @param file
   * @param archive
   * @throws IOException
   */
  public static void zipUp(String path, File file, ZipOutputStream archive) throws IOException
  {
    if( file.isDirectory() )
    {
      path =
        path + file.getName();
        // A trailing '/' marks a zip directory entry, and nested entries use it as their prefix.
        if( !path.endsWith("/") )
        {
          path += "/";
        }
      // An explicit directory entry keeps empty directories in the archive.
      archive.putNextEntry(new ZipEntry(path));
      archive.closeEntry();
      File [] children = file.listFiles();
      for (int i = 0; i < children.length; i++)
      {
        zipUp(path, children[i], archive);
      }
    }
    else
    {
      archive.putNextEntry(new ZipEntry(path + file.getName()));
      InputStream in = new FileInputStream(file);
      copyStream(in, archive);
      in.close();
      archive.closeEntry();
    }
  }

  /**
   * Copies a resource from a given class into a given target file.
   * 
   * @param targetFile   THe target file.
   * @param clas         The class to load the resource from.
   * @param resourceName The resource name to load.
   * @throws IOException 
   */
  public static void copyClassResource(String targetFile, Class<?> clas, String resourceName) 
    throws IOException
  {
    File file = new File(targetFile);
    if (file.getParentFile() != null)
    {
      file.getParentFile().mkdirs();
    }
    FileOutputStream fos = new FileOutputStream(file);
    try
    {
      // Class.getResourceAsStream resolves names relative to the class's package unless they start
      // with '/'.
      InputStream is = clas.getResourceAsStream(resourceName);
      try
      {
        copyStream(is, fos);
      }
      finally
      {
        is.close();
      }
    }
    finally
    {
      fos.close();
    }
  }
}
