/*
 * Standard JSF group panel with no added behavior; it keeps the superclass renderer type.
 */
package com.talrero.caf.faces.component.standard;

/**
 * JSF Component class - <b>PanelGroup</b><br/>
 */
public class HtmlPanelGroup extends javax.faces.component.html.HtmlPanelGroup
{
  public HtmlPanelGroup()
  {
    super();
  }

}
