/*
 * An AddRow whose only difference is the renderer type, so it keeps AddRow's for, row and
 * addLastRowOnly properties.
 */
package com.talrero.caf.faces.component.table;

/**
 * JSF Component class - <b>AddRowButton</b><br/>
 */

public class AddRowButton extends AddRow
{
  public static final String TYPE   = "com.talrero.caf.faces.table.AddRowButton";

  public AddRowButton()
  {
    super();
    setRendererType(TYPE);
  }
  
}
