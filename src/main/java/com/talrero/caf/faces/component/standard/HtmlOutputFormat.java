/*
 * Standard JSF formatted output, identical to its superclass except that the constructor replaces
 * the renderer type with TYPE.
 */
package com.talrero.caf.faces.component.standard;

/**
 * JSF Component class - <b>OutputFormat</b><br/>
 */
public class HtmlOutputFormat extends javax.faces.component.html.HtmlOutputFormat
{
  public HtmlOutputFormat()
  {
    super();
    setRendererType(TYPE);
  }

  public static final String TYPE = "com.talrero.caf.faces.Format";

}
