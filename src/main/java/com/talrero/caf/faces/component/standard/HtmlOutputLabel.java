/*
 * Standard JSF label, identical to its superclass except that the constructor replaces the
 * renderer type with TYPE.
 */
package com.talrero.caf.faces.component.standard;

/**
 * JSF Component class - <b>Label</b><br/>
 */
public class HtmlOutputLabel extends javax.faces.component.html.HtmlOutputLabel
{  
  public HtmlOutputLabel()
  {
    super();
    setRendererType(TYPE);
  }

  public static final String TYPE = "com.talrero.caf.faces.Label";
}
