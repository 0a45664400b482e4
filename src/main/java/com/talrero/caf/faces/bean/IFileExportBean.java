/*
 * Describes content to stream into a response: name, MIME type, length and download mode for the
 * headers, then text or bytes depending on isExportBinary.
 */
package com.talrero.caf.faces.bean;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

public interface IFileExportBean {
  
  public static final int UNKNOWN_CONTENT_LENGTH = -1; 
  
  public boolean isDownloadForced();
  public String getExportFileName();
  public String getExportContentType();
  public int getExportContentLength();
  
  public boolean isExportBinary();
  public void writeExportText(PrintWriter writer);
  public void writeExportBytes(OutputStream outStream) throws IOException;
}
