/*
 * Keeps an RSS message panel's title, link and description in the JSF state helper; each getter
 * returns the local value, else any bound expression's value, else null.
 */
package com.talrero.caf.faces.component.rss;

import javax.faces.component.UIPanel;

public class RssMessagePanel extends UIPanel {
  /**
   * The constant names are the state helper keys, so renaming one changes the saved key.
   */
  enum PropertyKeys {
    title, link, description
  }

  public String getTitle() {
    return (String) getStateHelper().eval(PropertyKeys.title, null);
  }

  public void setTitle(String title) {
    getStateHelper().put(PropertyKeys.title, title);
  }

  public String getLink() {
    return (String) getStateHelper().eval(PropertyKeys.link, null);
  }

  public void setLink(String link) {
    getStateHelper().put(PropertyKeys.link, link);
  }

  public String getDescription() {
    return (String) getStateHelper().eval(PropertyKeys.description, null);
  }

  public void setDescription(String description) {
    getStateHelper().put(PropertyKeys.description, description);
  }
}
