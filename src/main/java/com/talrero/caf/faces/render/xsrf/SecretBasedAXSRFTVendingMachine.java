package com.talrero.caf.faces.render.xsrf;

import com.talrero.caf.faces.render.util.Base64;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.faces.FacesException;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates a token based on the history of secrets and the user's name.
 * A token is cached in the request for the duration of that request.
 * <p/>
 * This class differs from SessionBasedAXSRFTVendingMachine in that, when used,
 * this vending machine can validate a token anywhere regardless of who has
 * produced it, as long as the secret it was produced with is still known.
 */
public class SecretBasedAXSRFTVendingMachine
  extends BaseAXSRFTVendingMachine
{
  /**
   * Holds an internal secret value and the creation time stamp.
   */
  public static class Secret
  {
    /**
     * Constructor.
     */
    public Secret()
    {
    }

    /**
     * Constructor to initialize instance with the passed secret and the
     * timestamp in milliseconds. This timestamp allows us to figure out the
     * age of the secret.
     */
    public Secret(byte[] data, long expiry)
    {
      setData(data);
      setCreated(expiry);
    }

    public byte[] getData()
    {
      return data;
    }

    public void setData(byte[] data)
    {
      this.data = data;
    }

    public long getCreated()
    {
      return created;
    }

    public void setCreated(long expiry)
    {
      this.created = expiry;
    }

    protected byte[] data;
    protected long created;
  }

  /**
   * Constructor.
   */
  public SecretBasedAXSRFTVendingMachine()
  {
    setSecrets(new ArrayList<Secret>());
  }

  /**
   * Returns a generated token for the user either from a previous call cached
   * in request Map or new one.
   */
  @Override
  public String produceToken(FacesContext context)
  {
    HttpServletRequest request = getRequest(context);
    if (request != null)
      return produceToken(request);

    Map<String, Object> map =
      context.getExternalContext().getRequestMap();

    String token = (String)map.get(CURRENT_TOKEN);
    if (token == null)
    {
      // A null user is digested as an empty name.
      token = generateToken(getUser(context));
      map.put(CURRENT_TOKEN, token);
    }

    logger.trace("produceToken(), context, result = " + token);
    return token;
  }

  /**
   * Returns a generated token for the user either from a previous call cached
   * in request attributes or new one.
   */
  @Override
  public String produceToken(HttpServletRequest request)
  {
    // The token is cached per request, so every form on a page gets the same token even if a
    // secret is added mid-request.
    String token = (String)request.getAttribute(CURRENT_TOKEN);
    if (token == null)
    {
      token = generateToken(getUser(request));
      request.setAttribute(CURRENT_TOKEN, token);
    }

    logger.trace("produceToken(), request, result = " + token);
    return token;
  }

  /**
   * Returns a generated token for the user.
   */
  @Override
  public String produceToken(String user)
  {
    String token = generateToken(user);
    logger.trace("produceToken(), user, result = " + token);
    return token;
  }


  /**
   * Returns true if the token has been produced by this vending machine.
   */
  @Override
  public boolean acceptToken(FacesContext context, String token)
  {
    HttpServletRequest request = getRequest(context);
    if (request != null)
      return acceptToken(request, token);

    return validateToken(getUser(context), token);
  }

  /**
   * Returns true if the request comes from a white-listed address or the
   * token has been produced by this vending machine.
   */
  @Override
  public boolean acceptToken(HttpServletRequest request, String token)
  {
    // A whitelisted address bypasses token validation entirely.
    if (inWhitelist(request.getRemoteAddr()))
      return true;

    return validateToken(getUser(request), token);
  }

  /**
   * Adds a new Secret to the end of the list in secrets slot.
   */
  public synchronized void addNewSecret()
  {
    // Copy-on-write: readers holding the old list are never changed under them; synchronized only
    // serializes writers.
    List<Secret> secrets = new ArrayList<Secret>(getSecrets());
    Secret secret = generateNewSecret();
    secrets.add(secret);
    setSecrets(secrets);

    logger.trace("addNewSecret(), secret = " + secret);
  }

  /**
   * Removes secrets that are older than the passed timestamp from the
   * secrets slot.
   */
  public synchronized void removeOldSecrets(long oldestAllowed)
  {
    logger.trace("removeOldSecrets(), oldest = " + oldestAllowed);

    // see if there is any expired secrets, if not then nothing to do
    boolean prune = false;
    // Quick scan first so the list is not copied and replaced when nothing has expired.
    for (Secret secret: getSecrets())
    {
      if (secret.getCreated() < oldestAllowed)
      {
        prune = true;
        break;
      }
    }

    if (!prune)
      return;

    // copy the secrets list without the expired ones
    List<Secret> secrets = new ArrayList<Secret>(getSecrets());
    // Iterating backwards keeps indices of unvisited entries valid while removing.
    for (int i = secrets.size() - 1; i >= 0; i--)
    {
      Secret secret = secrets.get(i);
      if (secret.getCreated() < oldestAllowed)
        secrets.remove(i);
    }

    setSecrets(secrets);
  }

  protected Secret generateNewSecret()
  {
    Secret secret = new Secret();
    secret.setCreated(System.currentTimeMillis());

    // two random longs written in a radix between 30 and 36 that is picked
    // by the current time, so the secret holds digits and lower-case letters
    try
    {
      String randomID = Long.toString(
          Math.abs(_random.nextLong()),
          30 + (int)(System.currentTimeMillis() % 7)) +
        Long.toString(
          Math.abs(_random.nextLong()),
          30 + (int)(System.currentTimeMillis() % 7));
      secret.setData(randomID.getBytes()); // default encoding
    }
    catch (Exception e)
    {
      logger.warn("generateNewSecret(), warning = " + e.getMessage());
      try
      {
        // Fallback takes the digits after "0." of a random double; if that also fails the data
        // stays null.
        secret.setData(
          String.valueOf(_random.nextDouble()).substring(2).getBytes("ASCII"));
      }
      catch (Exception e1)
      {
      }
    }

    logger.trace("generateNewSecret(), result = " + secret);
    return secret;
  }

  /**
   * Digests the user's name with the newest secret, which is located at the
   * end of the secrets list. Returns an empty string if there are no secrets.
   */
  protected String generateToken(String user)
  {
    // retrieve the secrets into a local variable to be in sync with other threads
    List<Secret> secrets = getSecrets();
    if (secrets.isEmpty())
    {
      logger.warn(
        "generateToken() - can not generate token because there are no secrets!");
      // An empty token never validates, since validateToken finds no secret to match.
      return "";
    }
    Secret secret = secrets.get(secrets.size() - 1);

    String result = digest(secret, user);
    if (logger.isDebugEnabled())
      logger.debug("generateToken(), user = " + user + ", result = " + result);
    return result;
  }

  /**
   * Digests the user's name with each known secret until there is a match
   * with the given token, or until there are no more secrets.
   */
  protected boolean validateToken(String user, String token)
  {
    // retrieve all secrets into a local variable to be in sync with other threads
    List<Secret> secrets = getSecrets();

    boolean result = false;
    // All known secrets are tried, so tokens from older secrets stay valid until removeOldSecrets
    // drops them.
    for (Secret secret: secrets)
    {
      // A null token never equals a digest, so the result is false.
      if (digest(secret, user).equals(token))
      {
        result = true;
        break;
      }
    }

    if (logger.isDebugEnabled())
      logger.debug("validateToken(), user = " + user +
                   ", token = " + token + ", result = " + result);
    return result;
  }

  /**
   * Digests a secret and the user's name with HMAC-SHA256, using the
   * user's name as the key, and returns the result in Base64.
   */
  protected String digest(Secret secret, String user)
  {
    // user names are treated case-insensitively
    user = (user == null) ? "" : user.toLowerCase();
    try
    {
      Mac mac = Mac.getInstance("HmacSHA256");
      // The user name is the HMAC key and the secret is the message; swapping them changes every
      // token.
      byte[] key = user.getBytes();
      SecretKeySpec macKey =
        new SecretKeySpec(key.length == 0 ? new byte[1] : key, "HmacSHA256");
      mac.init(macKey);
      byte[] base64 = Base64.encode(mac.doFinal(secret.getData()));
      String result = new String(base64, "ASCII");
      logger.trace("digest(), secret = " + secret +
                   ", user = " + user + ", result = " + result);
      return result;
    }
    catch (RuntimeException re)
    {
      // Runtime exceptions pass through unchanged; checked ones are wrapped for JSF callers.
      throw re;
    }
    catch (Exception e)
    {
      throw new FacesException(e);
    }
  }

  protected String getUser(FacesContext context)
  {
    return context.getExternalContext().getRemoteUser();
  }

  protected String getUser(HttpServletRequest request)
  {
    return request.getRemoteUser();
  }

  /**
   * Returns the list of Secrets. Use the setter to replace the list in
   * one step. The list must not be null. Secret at position 0 is the oldest
   * and the one at the last position is the newest secret.
   */
  public List<Secret> getSecrets()
  {
    return m_secrets;
  }

  /**
   * Sets the list of secrets to be the given list.
   */
  public void setSecrets(List<Secret> secrets)
  {
    m_secrets = secrets;
  }

  protected List<Secret> m_secrets;
  private SecureRandom _random = new SecureRandom();
  protected static final String CURRENT_TOKEN =
    SecretBasedAXSRFTVendingMachine.class.getName() + "#CURRENT_TOKEN";
  private Logger logger = LoggerFactory.getLogger(getClass());
}
