package com.talrero.caf.faces.render.xsrf;

import java.security.SecureRandom;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates a random token and caches it in the user's session.
 * <p>
 * This class differs from SecretBasedAXSRFTVendingMachine in that, when used,
 * this vending machine can only validate a token within the same session
 * in which the cached token was produced.
 */
public class SessionBasedAXSRFTVendingMachine
  extends BaseAXSRFTVendingMachine
{
  /**
   * Gets previously produced token from the session Map, if any, or generates
   * and puts a new token into that Map.
   */
  @Override
  public String produceToken(FacesContext context)
  {
    HttpServletRequest request = getRequest(context);
    if (request != null)
      return produceToken(request);

    Map<String, Object> map =
      context.getExternalContext().getSessionMap();

    String token = (String)map.get(SESSION_TOKEN);
    if (token == null)
    {
      token = generateToken();
      map.put(SESSION_TOKEN, token);
    }

    logger.trace("produceToken(), context, result = " + token);
    return token;
  }

  /**
   * Gets previously produced token from the request's session, if any, or
   * generates and puts a new token into that session.
   */
  @Override
  public String produceToken(HttpServletRequest request)
  {
    // getSession() creates a session if none exists, so producing a token always binds one.
    return produceToken(request.getSession());
  }

  /**
   * Generates a new token; the user is not taken into account.
   */
  @Override
  public String produceToken(String user)
  {
    String token = generateToken();
    logger.trace("produceToken(), user, result = " + token);
    return token;
  }


  /**
   * Returns true if the token equals the one cached in the session.
   */
  @Override
  public boolean acceptToken(FacesContext context, String token)
  {
    HttpServletRequest request = getRequest(context);
    if (request != null)
      return acceptToken(request, token);

    Map<String, Object> map =
      context.getExternalContext().getSessionMap();
    String cachedToken = (String)map.get(SESSION_TOKEN);

    // With no cached token every token is refused, including null.
    boolean result = (cachedToken != null && cachedToken.equals(token));

    if (logger.isDebugEnabled())
      logger.debug("acceptToken(), context, passed token = " + token +
                   ", correct token = " + cachedToken + ", result = " + result);
    return result;
  }

  /**
   * Returns true if the request comes from a white-listed address or the
   * token equals the one cached in the session.
   */
  @Override
  public boolean acceptToken(HttpServletRequest request, String token)
  {
    if (inWhitelist(request.getRemoteAddr()))
    {
      logger.trace("acceptToken(), request, result = true " +
        "because the address is in the white list");
      return true;
    }

    // This also creates a session when none exists, so a fresh session then rejects the token.
    return acceptToken(request.getSession(), token);
  }

  /**
   * Gets previously produced token from the session, if any, or generates
   * and puts a new token into the session.
   */
  protected String produceToken(HttpSession session)
  {
    String token = (String)session.getAttribute(SESSION_TOKEN);
    if (token == null)
    {
      token = generateToken();
      session.setAttribute(SESSION_TOKEN, token);
    }

    logger.trace("produceToken(), session, result = " + token);
    return token;
  }

  /**
   * Returns true if the token equals the one cached in the session.
   */
  protected boolean acceptToken(HttpSession session, String token)
  {
    String cachedToken = (String)session.getAttribute(SESSION_TOKEN);

    boolean result = (cachedToken != null && cachedToken.equals(token));

    if (logger.isDebugEnabled())
      logger.debug("acceptToken(), session, passed token = " + token +
                   ", correct token = " + cachedToken + ", result = " + result);
    return result;
  }

  /**
   * Generates a random token from two random longs written in a radix
   * between 30 and 36 that is picked by the current time, so the token
   * holds digits and lower-case letters.
   */
  protected String generateToken()
  {
    String result = "";
    try
    {
      result = Long.toString(
        Math.abs(_random.nextLong()),
        30 + (int)(System.currentTimeMillis() % 7)) +
        Long.toString(
          Math.abs(_random.nextLong()),
          30 + (int)(System.currentTimeMillis() % 7));
    }
    catch (Exception e)
    {
      if (logger.isDebugEnabled())
        logger.debug("generateToken(), error = " + e.getMessage(), e);

      // Fallback uses the digits after "0." of a random double.
      result = String.valueOf(_random.nextDouble()).substring(2);
    }

    if (logger.isDebugEnabled())
      logger.debug("generateToken(), result = " + result);

    return result;
  }

  protected static final String SESSION_TOKEN =
    SessionBasedAXSRFTVendingMachine.class.getName() + "#SESSION_TOKEN";
  private SecureRandom _random = new SecureRandom();
  private Logger logger = LoggerFactory.getLogger(getClass());
}
