package com.talrero.caf.faces.render.xsrf;

import java.net.InetAddress;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseAXSRFTVendingMachine implements IAXSRFTVendingMachine
{
  /**
   * Constructor.
   */
  public BaseAXSRFTVendingMachine()
  {
    // start with an empty white list
    parseWhitelist("");
  }

  /**
   * Returns a list of IP address bundles in the white list for which a
   * request's origin address will always match.
   */
  public List<InetAddress[]> getWhitelist()
  {
    return m_whitelist;
  }

  /**
   * Sets the white list to be the passed list. The list should not
   * be null. Each element in the list is an IP address bundle which is
   * an array with two elements, the initial and the final IP address of
   * a range. If the final address is equal to the initial address then
   * a single IP address defines the range.
   */
  public void setWhitelist(List<InetAddress[]> whitelist)
  {
    m_whitelist = whitelist;
  }

  /**
   * Parses the given list string into a collection of InetAddresses.
   * <p>
   * The list argument is a string in the format "x.x.x.x-Y.Y.Y.Y, ...".
   * If the white list is "*" then any IP4 address will be treated as
   * being in it.
   */
  public void parseWhitelist(String whitelist)
  {
    // "*" stands for all IP4 addresses
    if ("*".equals(whitelist))
      whitelist = "0.0.0.0-255.255.255.255";

    setWhitelist(AXSRFTUtils.parseListOfInetAddresses(whitelist));
  }

  /**
   * Returns true if the passed address is in the white list.
   */
  public boolean inWhitelist(String address)
  {
    boolean result = false;
    try
    {
      // An empty whitelist short-circuits to false without resolving the address.
      result = !m_whitelist.isEmpty() &&
               AXSRFTUtils.inListOfInetAddresses(
                 m_whitelist, InetAddress.getByName(address));
    }
    catch (Exception e)
    {
      logger.warn("inWhitelist(), exception = " + e.getMessage(), e);
    }

    logger.trace(
      "inWhitelist(), address = " + address + ", result = " + result);
    return result;
  }

  protected HttpServletRequest getRequest(FacesContext context)
  {
    Object request = context.getExternalContext().getRequest();
    // Returns null in non-servlet environments; callers fall back to the external context maps.
    if (request instanceof HttpServletRequest)
      return (HttpServletRequest)request;
    else
      return null;
  }

  protected List<InetAddress[]> m_whitelist;
  private Logger logger = LoggerFactory.getLogger(getClass());
}
