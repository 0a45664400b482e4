/*
 * Standard JSF hidden input, identical to its superclass except that the constructor replaces the
 * renderer type with TYPE.
 */
package com.talrero.caf.faces.component.standard;

/**
 * JSF Component class - <b>InputHidden</b><br/>
 */
public class HtmlInputHidden extends javax.faces.component.html.HtmlInputHidden
{
  public HtmlInputHidden()
  {
    super();
    setRendererType(TYPE);
  }
  
  public static final String TYPE = "com.talrero.caf.faces.Hidden";
}
