package com.talrero.caf.faces.bean;

/**
 * Extends IFileExportBean with the export character encoding.
 */
public interface IFileExportBeanEx extends IFileExportBean {
  
  /**
   * @return the character encoding to be sent to the client in the exported file MIME type string
   *         for text exports;
   *         this is ignored in case of binary export.
   */
  public String getExportCharacterEncoding();
}
