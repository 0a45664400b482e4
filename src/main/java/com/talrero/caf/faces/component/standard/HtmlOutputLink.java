/*
 * Standard JSF output link, identical to its superclass except that the constructor replaces the
 * renderer type with TYPE.
 */
package com.talrero.caf.faces.component.standard;

/**
 * JSF Component class - <b>OutputLink</b><br/>
 */
public class HtmlOutputLink extends javax.faces.component.html.HtmlOutputLink
{
  public HtmlOutputLink()
  {
    super();
    setRendererType(TYPE);
  }

  public static final String TYPE = "com.talrero.caf.faces.Link";
}
