/*
 * Standard JSF grid panel with no added behavior; it keeps the superclass renderer type.
 */
package com.talrero.caf.faces.component.standard;

/**
 * JSF Component class - <b>PanelGrid</b><br/>
 */
public class HtmlPanelGrid extends javax.faces.component.html.HtmlPanelGrid
{
  public HtmlPanelGrid()
  {
    super();
  }
}
