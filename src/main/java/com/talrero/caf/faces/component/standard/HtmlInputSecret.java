/*
 * Standard JSF password input with no added behavior; it keeps the superclass renderer type.
 */
package com.talrero.caf.faces.component.standard;

/**
 * JSF Component class - <b>InputSecret</b><br/>
 */
public class HtmlInputSecret extends javax.faces.component.html.HtmlInputSecret
{
  public HtmlInputSecret()
  {
    super();
  }
}
