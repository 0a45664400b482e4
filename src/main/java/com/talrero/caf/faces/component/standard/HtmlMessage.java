/*
 * Standard JSF single message, identical to its superclass except that the constructor replaces
 * the renderer type.
 */
package com.talrero.caf.faces.component.standard;

/**
 * JSF Component class - <b>Message</b><br/>
 */
public class HtmlMessage extends javax.faces.component.html.HtmlMessage
{
  public HtmlMessage()
  {
    super();
    setRendererType(TYPE);
  }

  public static final String TYPE = "com.talrero.caf.faces.Message";
}
