package com.talrero.caf.faces.component.standard;

/**
 * JSF Component class - <b>Form</b><br/>
 */
public class HtmlForm extends javax.faces.component.html.HtmlForm
{
  public HtmlForm()
  {
    // Keeps the inherited renderer type, so the stock JSF form renderer is used.
    super();
  }
   
}
