package com.talrero.caf.faces.render.xsrf;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Produces and validates Cross-site request forgery tokens.
 */
public interface IAXSRFTVendingMachine
{
  /**
   * Produces a new token for the given context or returns a previously
   * produced token in the same context, if any.
   */
  public String produceToken(FacesContext context);

  /**
   * Produces a new token for the given request or returns a previously
   * produced token in the same request, if any.
   */
  public String produceToken(HttpServletRequest request);

  /**
   * Produces a token for the given user. It might or might not return the
   * same token per user.
   */
  public String produceToken(String user);

  /**
   * Returns true if the passed token is a valid token and, possibly, other
   * factors are satisfied.
   * <p>
   * This method might check the request IP address against a white list
   * before checking the token for validity. In case the IP address is in
   * the white list this method returns true.
   */
  public boolean acceptToken(FacesContext context, String token);

  /**
   * Returns true if the passed token is a valid token and, possibly, other
   * factors are satisfied.
   * <p>
   * This method can check the request IP address against a white list
   * before checking the token for validity. In case the IP address is in
   * the white list this method returns true.
   */
  public boolean acceptToken(HttpServletRequest request, String token);
}
