/*
 * Standard JSF command link, identical to its superclass except that the constructor replaces the
 * renderer type with TYPE.
 */
package com.talrero.caf.faces.component.standard;

/**
 * JSF Component class - <b>CommandLink</b><br/>
 */
public class HtmlCommandLink extends javax.faces.component.html.HtmlCommandLink
{
  public HtmlCommandLink()
  {
    super();
    setRendererType(TYPE);
  }

  public static final String TYPE = "com.talrero.caf.faces.Link";
}
