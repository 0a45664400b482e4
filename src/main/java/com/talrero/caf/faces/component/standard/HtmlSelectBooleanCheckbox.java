/*
 * Standard JSF boolean checkbox, identical to its superclass except that the constructor replaces
 * the renderer type with TYPE.
 */
package com.talrero.caf.faces.component.standard;

/**
 * JSF Component class - <b>SelectBooleanCheckbox</b><br/>
 */
public class HtmlSelectBooleanCheckbox extends javax.faces.component.html.HtmlSelectBooleanCheckbox
{
  public HtmlSelectBooleanCheckbox()
  {
    super();
    setRendererType(TYPE);
  }

  public static final String TYPE = "com.talrero.caf.faces.Checkbox";
}
