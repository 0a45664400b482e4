package com.talrero.caf.faces.component.events;

import javax.faces.component.UIOutput;

/**
 * <p>
 * <strong>OpenAjaxScript</strong> is a component that adds a script tag to the
 * dom (simply calls write on the response). The script can optionally
 * subscribe to the topic set via {@link #setOpenAjaxTopic}, see
 * {@link #setShouldSubscribe}.
 * </p>
 * 
 */
public class OpenAjaxScript extends UIOutput {
  public static final String TYPE = "com.talrero.caf.faces.events.OpenAjaxScript";

  enum PropertyKeys {
    openAjaxTopic, shouldSubscribe
  }

  public OpenAjaxScript() {
    setRendererType(TYPE);
  }

  /**
   * Gets the topic used for open ajax publish / subscribe.
   * 
   * @return The topic set by user.
   */
  public String getOpenAjaxTopic() {
    return (String) getStateHelper().eval(PropertyKeys.openAjaxTopic, null);
  }

  /**
   * Sets the topic used for open ajax publish / subscribe.
   * 
   * @param openAjaxTopic the topic
   */
  public void setOpenAjaxTopic(String openAjaxTopic) {
    getStateHelper().put(PropertyKeys.openAjaxTopic, openAjaxTopic);
  }

  public boolean isShouldSubscribe() {

    // Defaults to false when never set, so the unboxing below cannot meet null.
    Boolean b = (Boolean) getStateHelper().eval(PropertyKeys.shouldSubscribe, Boolean.FALSE);

    return b.booleanValue();
  }

  public void setShouldSubscribe(boolean shouldSubscribe) {
    // The primitive is autoboxed, which is why the getter can cast the stored value to Boolean.
    getStateHelper().put(PropertyKeys.shouldSubscribe, shouldSubscribe);
  }
}
