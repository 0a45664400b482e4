package com.talrero.caf.faces.bean;

import com.talrero.caf.common.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

/**
 * Content export bean using data from URL. 
 * 
 */
public class URLContentExportBean implements IFileExportBeanEx{

	/**
	 * URL connection binding target. 
	 */
	protected URLConnection connection = null;
	
	/**
	 * Flag to force download. 
	 */
	protected boolean forceDownload = false;
	
	/**
	 * Constructor with URL.
	 * 
	 * @param url url binding target. 
	 * @param forceDownload download flag to force download.
	 */	
	public URLContentExportBean(URL url, boolean forceDownload) throws IOException
	{
		// The connection is opened once, here; the getters below read its headers and
		// writeExportBytes reads its body.
		connection = url.openConnection();	
		this.forceDownload = forceDownload;
	}
		
	/*
	 * (non-Javadoc)
	 * @see com.talrero.caf.faces.bean.IFileExportBeanEx#getExportContentLength()
	 */
	
	public int getExportContentLength()
	{
		// The length is -1 when the source does not report it; the int return also limits the size
		// that can be reported.
		return connection.getContentLength();
	}

	/*
	 * (non-Javadoc)
	 * @see com.talrero.caf.faces.bean.IFileExportBeanEx#getExportContentType()
	 */
	
	public String getExportContentType()
	{
		return connection.getContentType();
	}

	/*
	 * (non-Javadoc)
	 * @see com.talrero.caf.faces.bean.IFileExportBeanEx#getExportFileName()
	 */
	
	public String getExportFileName()
	{
		// Only the last path segment of the URL file part is used as the name. For example,
		// "/docs/a/report.pdf?x=1" yields a segment taken from "report.pdf?x=1", since getFile
		// keeps the query.
		return StringTools.getLastSegment(connection.getURL().getFile(), "/", false);
	}

	/*
	 * (non-Javadoc)
	 * @see com.talrero.caf.faces.bean.IFileExportBeanEx#isDownloadForced()
	 */
	
	public boolean isDownloadForced()
	{
		return forceDownload;
	}	
	
	/*
	 * (non-Javadoc)
	 * @see com.talrero.caf.faces.bean.IFileExportBeanEx#isExportBinary()
	 */
	
	public boolean isExportBinary()
	{
		// The content is always sent through writeExportBytes, so writeExportText below is left
		// empty.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.talrero.caf.faces.bean.IFileExportBeanEx#writeExportBytes(java.io.OutputStream)
	 */
	
	public void writeExportBytes(OutputStream outStream) throws IOException
	{
	  InputStream  inStream = null;
	  try
	  {
		// Reading the body may open the network connection at this point, and it can throw
		// IOException to the caller.
		inStream = connection.getInputStream();
		
        byte[] bbuf = null;
        int len;
        
        // The data is copied in 32 KiB chunks; only len bytes of each read are written, because
        // the last read may fill part of the buffer.
        bbuf = new byte[0x8000];
        while ((len = inStream.read(bbuf)) != -1)
          outStream.write(bbuf, 0, len);
        
        outStream.flush();
	  }
	  finally
	  {
	  	// The input stream is closed even when the copy fails; the output stream belongs to the
	  	// caller and stays open.
	  	if (inStream != null)
	  		inStream.close();
	  }
	}

	/*
	 * (non-Javadoc)
	 * @see com.talrero.caf.faces.bean.IFileExportBeanEx#writeExportText(java.io.PrintWriter)
	 */
	
	public void writeExportText(PrintWriter writer)
	{
	}

	/**
	 * Character encoding name used for text only output.
	 * 
	 * @see #writeExportText
	 */		
	protected String charactersEncoding = "UTF-8";

	/*
	 * (non-Javadoc)
	 * @see com.talrero.caf.faces.bean.IFileExportBeanEx#getExportCharacterEncoding()
	 */
	
	public String getExportCharacterEncoding()
	{
		// The encoding is used only for text output, and this bean exports binary data only.
		return charactersEncoding;
	}	

	/**
	 * Sets the export character encoding. The default is "UTF-8".
     * Must be one of the supported Java character encoding names.
	 * 
	 * @param charactersEncoding the character encoding name
	 */
	public void setExportCharacterEncoding(String charactersEncoding)
	{
		this.charactersEncoding = charactersEncoding;
	}	
}
