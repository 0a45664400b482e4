/*
 * Standard JSF textarea input with no added behavior; it keeps the superclass renderer type.
 */
package com.talrero.caf.faces.component.standard;

/**
 * JSF Component class - <b>InputTextarea</b><br/>
 */
public class HtmlInputTextarea extends javax.faces.component.html.HtmlInputTextarea
{
  public HtmlInputTextarea()
  {
    super();
  }

}
