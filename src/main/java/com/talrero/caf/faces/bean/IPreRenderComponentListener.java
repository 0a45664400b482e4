package com.talrero.caf.faces.bean;

import javax.faces.event.PreRenderComponentEvent;

/**
 * View beans can implement this interface to be able to subscribe to PreRender of all
 * view's sub-components' events.
 */
public interface IPreRenderComponentListener {
  /**
   * Executed before rendering a component
   */
  public void preRenderComponent(PreRenderComponentEvent e) ;
}
