package com.talrero.caf.faces.data.eform;

/**
 * Source of an eForm template: its file name and its bytes.
 */
public interface IEFormTemplateProvider
{

  /**
   * Returns the name of the file retrieved.
   * @return the name of the file retrieved.
   */
  public String getTemplateFileName();
  
  /**
   * Retrieves the binary template data out of the source the Provider is representing.
   * @return The binary template data
   */
  public byte[] getTemplateData();
  
}
