/*
 * Standard JSF text input, identical to its superclass except that the constructor replaces the
 * renderer type with TYPE.
 */
package com.talrero.caf.faces.component.standard;

/**
 * JSF Component class - <b>InputText</b><br/>
 */
public class HtmlInputText extends javax.faces.component.html.HtmlInputText
{
  public HtmlInputText()
  {
    super();
    setRendererType(TYPE);
  }

  public static final String TYPE = "com.talrero.caf.faces.Text";
}
