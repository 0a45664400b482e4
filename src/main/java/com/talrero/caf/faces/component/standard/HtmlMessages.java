/*
 * Standard JSF message list, identical to its superclass except that the constructor replaces the
 * renderer type with TYPE.
 */
package com.talrero.caf.faces.component.standard;

/**
 * JSF Component class - <b>Messages</b><br/>
 */
public class HtmlMessages extends javax.faces.component.html.HtmlMessages
{
  public HtmlMessages()
  {
    super();
    setRendererType(TYPE);
  }

  public static final String TYPE = "com.talrero.caf.faces.Messages";
}
