package com.talrero.caf.faces.data.attachments;

import com.talrero.caf.common.StringTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.faces.context.FacesContext;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemHeaders;

/**
 * URLFileItem is an implementation of {@link FileItem} that is based on a URL
 * reference to the underlying data.
 * 
 *
 */
public class URLFileItem implements FileItem
{
   /**
    * FileItem backed by a URL; only read methods work, and the connection opens lazily.
    */
   private static final long serialVersionUID = 1L;
   
   protected URL fileUrl = null;
   protected URLConnection connection = null;
   protected String location;
   
   /**
    * Empty constructor for bean style support
    */
   public URLFileItem() {}
   
   /**
    * Constructs a URLFileItem using local file data
    * @param localFile
    * @throws MalformedURLException
    */
   public URLFileItem(File localFile) throws MalformedURLException
   {
      // Goes through a URI so special characters in the path come out encoded in the URL.
      this(localFile.toURI().toURL());
   }
   
   /**
    * Constructs a URLFileItem using url data
    * @param fileUrl
    */
   public URLFileItem(URL fileUrl) {
      this.fileUrl = fileUrl;
   }
   
   /**
    * Using a location mapped to the resources for the file data
    * @param location
    */
   public URLFileItem(String location) {
      // The location is kept even when no URL can be resolved from it.
      setLocation(location);
   }
   
   /**
    * Gets the location that was set
    * @return
    */
   public String getLocation() {
      return location;
   }
   
   /**
    * Sets the location to be used for connecting to the url for the file data.
    * Some well known patterns are checked for, such as a full URL, local file system
    * path or URL, or a web resource location. The getContentType, getName, getInputStream,
    * and getSize methods are supported. The other methods are unsupported and not implemented.
    * @param location
    */
   public void setLocation(String location) {
      // Resolution order: a full URL, then an existing local file, then a servlet context
      // resource.
      this.location = location;
      connection = null;
      // A null location clears the URL, so the next connection attempt fails.
      if (location == null) {
         fileUrl = null;
         return;
      }
      URL url = null;
      try {
         // implicit first, a full URL
         url = new URL(location);
      }
      catch (MalformedURLException e) {
         try {
            // after a full URL, try a local file
            File file = new File(location);
            // A missing file is treated like a malformed URL so the resource lookup is tried next.
            if (!file.exists()) 
               throw new MalformedURLException();
            url = file.toURI().toURL();
         }
         catch (MalformedURLException e1) {
            // finally assume this is a resource reference local to server (this works for a jsp file reference)
            try {
               // this is a servletcontext resource reference, but could be local relative reference
               url = FacesContext.getCurrentInstance().getExternalContext().getResource(location);
            }
            catch (MalformedURLException e2) {
               // no options left, just pass null fileUrl which allows for caller to set it later.
            }
         }
      }
      // set the member after the matching above is finished
      this.fileUrl = url;
   }
   
   /**
    * Throws IllegalArgumentException when no URL is set and wraps IO failures as unchecked
    * exceptions.
    */
   protected URLConnection getConnection()
   {
      // perform the lazy need-to-open
      if (connection == null) {
         if (fileUrl == null)
            throw new IllegalArgumentException("location not set");

         try {
            connection = fileUrl.openConnection();
         }
         catch (IOException e) {
            throw new RuntimeException(e);
         }
      }
      return connection;
   }
   
   /* (non-Javadoc)
    * @see org.apache.commons.fileupload.FileItem#getName()
    */
   public String getName()
   {
      URLConnection conn = getConnection();
      // The name is the last path segment of the URL, so query or host parts are not included.
      return StringTools.getLastSegment(conn.getURL().getFile(),"/",false);
   }

   /* (non-Javadoc)
    * @see org.apache.commons.fileupload.FileItem#getContentType()
    */
   public String getContentType()
   {
      URLConnection conn = getConnection();
      return conn.getContentType();
   }

   /* (non-Javadoc)
    * @see org.apache.commons.fileupload.FileItem#getSize()
    */
   public long getSize()
   {
      URLConnection conn = getConnection();
      // Returns -1 if the length is unknown.
      return conn.getContentLength();
   }

   /* (non-Javadoc)
    * @see org.apache.commons.fileupload.FileItem#getInputStream()
    */
   public InputStream getInputStream() throws IOException
   {
      URLConnection conn = getConnection();
      // Each call opens a new stream, and the caller must close it.
      InputStream inputStream = conn.getInputStream();
      return inputStream;
   }

   public void delete()
   {
      throw new UnsupportedOperationException("Not implemented");
   }

   public byte[] get()
   {
      throw new UnsupportedOperationException("Not implemented");
   }

   public String getFieldName()
   {
      throw new UnsupportedOperationException("Not implemented");
   }

   public OutputStream getOutputStream() throws IOException
   {
      throw new UnsupportedOperationException("Not implemented");
   }

   public String getString()
   {
      throw new UnsupportedOperationException("Not implemented");
   }

   public String getString(String encoding) throws UnsupportedEncodingException
   {
      throw new UnsupportedOperationException("Not implemented");
   }

   public boolean isFormField()
   {
      throw new UnsupportedOperationException("Not implemented");
   }

   public boolean isInMemory()
   {
      throw new UnsupportedOperationException("Not implemented");
   }

   public void setFieldName(String fieldName)
   {
      throw new UnsupportedOperationException("Not implemented");
   }

   public void setFormField(boolean formField)
   {
      throw new UnsupportedOperationException("Not implemented");
   }

   public void write(File file) throws Exception
   {
      throw new UnsupportedOperationException("Not implemented");
   }

   public FileItemHeaders getHeaders()
   {
      throw new UnsupportedOperationException("Not implemented");
   }

   public void setHeaders(FileItemHeaders headers)
   {
      throw new UnsupportedOperationException("Not implemented");
   }

}
