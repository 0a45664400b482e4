/*
 * Standard JSF output text, identical to its superclass except that the constructor replaces the
 * renderer type with TYPE.
 */
package com.talrero.caf.faces.component.standard;

/**
 * JSF Component class - <b>OutputText</b><br/>
 */
public class HtmlOutputText extends javax.faces.component.html.HtmlOutputText
{
  public HtmlOutputText()
  {
    super();
    setRendererType(TYPE);
  }

  public static final String TYPE = "com.talrero.caf.faces.Text";
}
