/*
 * Standard JSF command button, identical to its superclass except that the constructor replaces
 * the renderer type with TYPE.
 */
package com.talrero.caf.faces.component.standard;

/**
 * JSF Component class - <b>CommandButton</b><br/>
 */
public class HtmlCommandButton extends javax.faces.component.html.HtmlCommandButton
{
  public HtmlCommandButton()
  {
    super();
    setRendererType(TYPE);
  }

  public static final String TYPE = "com.talrero.caf.faces.Button";
}
