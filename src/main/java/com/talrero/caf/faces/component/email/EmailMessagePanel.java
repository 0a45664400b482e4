/*
 * Holds the base href, title and skin ID of an email message panel in the JSF state helper, so
 * each value survives state saving and may come from a value expression.
 */
package com.talrero.caf.faces.component.email;

import javax.faces.component.UIPanel;

/**
 * Faces component which maintains and displays data for a simple email message.
 * 
 */
public class EmailMessagePanel extends UIPanel {
  enum PropertyKeys {
    baseHref, title, skinID
  }

  public String getBaseHref() {
    // Returns the locally set value, else the value of any bound expression, else null.
    return (String) getStateHelper().eval(PropertyKeys.baseHref, null);
  }

  public void setBaseHref(String baseHref) {
    getStateHelper().put(PropertyKeys.baseHref, baseHref);
  }

  public String getTitle() {
    return (String) getStateHelper().eval(PropertyKeys.title, null);
  }

  public void setTitle(String title) {
    getStateHelper().put(PropertyKeys.title, title);
  }

  public String getSkinID() {
    return (String) getStateHelper().eval(PropertyKeys.skinID, null);
  }

  public void setSkinID(String skinID) {
    getStateHelper().put(PropertyKeys.skinID, skinID);
  }
}
