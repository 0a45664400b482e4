/*
 * A component with no properties of its own; all output comes from the renderer registered under
 * TYPE, which also serves as its family.
 */
package com.talrero.caf.faces.component.system;

import com.talrero.caf.faces.component.BaseComponent;

public class InjectJSFState extends BaseComponent
{
  public static final String TYPE   = "com.talrero.caf.faces.system.InjectJSFState";
  public static final String FAMILY = TYPE;

  public InjectJSFState()
  {
    super();
    setRendererType(TYPE);
  }

  @Override
  public String getFamily()
  {
    return FAMILY;
  }
}
