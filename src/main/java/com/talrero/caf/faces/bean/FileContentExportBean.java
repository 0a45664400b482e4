/*
 * Exports a local file by turning it into a file URL for the URL-based export superclass.
 */
package com.talrero.caf.faces.bean;

import java.io.File;
import java.io.IOException;

public class FileContentExportBean extends URLContentExportBean {

  public FileContentExportBean(File file, boolean forceDownload)
  throws IOException {
    
      super(file.toURI().toURL(), forceDownload);
  }

}
