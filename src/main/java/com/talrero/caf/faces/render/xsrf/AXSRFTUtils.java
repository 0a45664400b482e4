package com.talrero.caf.faces.render.xsrf;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class that parses a list of IP4/IP6 addresses and checks whether
 * an address is in the list of addresses.
 * <p>
 * The list is defined as a string containing comma-separated items. Each item
 * can be either an individual IP address or a range of IP4 addresses. The range
 * is defined as two addresses separated by a dash. All whitespace characters
 * are ignored.
 * <p/>
 * A given address is in a list if it is equal to the value of any entry
 * in the list that is defined as a single address value, or if it is in any
 * range defined in the list. Entries whose byte length differs from the
 * passed address (IP4 vs IP6) never match it.
 */
public class AXSRFTUtils
{
  protected static final Pattern RE_WS = Pattern.compile("\\s");
  /**
   * Only dotted IP4 pairs form a range; an IP6 token that contains a dash fails this match and is
   * then parsed as one address.
   */
  protected static final Pattern RE_TWO_IPS =
    Pattern.compile("(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})-" +
                    "(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})");

  /**
   * Parses a list of IP addresses which can contain any whitespaces and
   * a set of IP address ranges.
   *
   * @return a list of 2-element IP address arrays. If an IP range is found
   *         then the first element in the array contains the beginning address
   *         and the second one contains the ending address. If a single IP
   *         address is found then the first and the second element in the array
   *         contain the same address; never returns null.
   */
  public static List<InetAddress[]> parseListOfInetAddresses(String list)
  {
    // A null list is treated as empty and yields an empty result, never null.
    if (list == null)
      list = "";

    if (logger.isDebugEnabled())
      logger.debug("parseListOfInetAddresses(), list = " + list);

    // remove whitespace characters
    list = RE_WS.matcher(list).replaceAll("");

    // tokenize an address at time
    StringTokenizer ranges = new StringTokenizer(list, ",");
    List<InetAddress[]> addrs = new ArrayList<InetAddress[]>(
      ranges.countTokens());
    while (ranges.hasMoreTokens())
    {
      String range = ranges.nextToken();
      // A bad entry is logged and skipped, so one malformed item does not discard the rest of the
      // list.
      try
      {
        Matcher twoIps = RE_TWO_IPS.matcher(range);
        if (twoIps.matches())
        {
          logger.trace("parsing pair address = " + range);
          InetAddress addr1 = InetAddress.getByName(twoIps.group(1));
          InetAddress addr2 = InetAddress.getByName(twoIps.group(2));
          addrs.add(new InetAddress[] {addr1, addr2});
          continue;
        }

        logger.trace("parsing single address = " + range);
        InetAddress addr = InetAddress.getByName(range);
        // A single address is stored as a range whose start and end are the same object.
        addrs.add(new InetAddress[] {addr, addr});
      }
      catch (Exception e)
      {
        logger.warn("bad address entry: " + range);
      }
    }

    if (logger.isDebugEnabled())
      logger.debug("parseListOfInetAddresses(), result.size = " + addrs.size());

    return addrs;
  }

  /**
   * Returns true if the passed address is in the list. The list is presented
   * as a list of 2-element IP address arrays. Each 2-element array defines
   * a range of addresses with first element as the beginning address and
   * the second element as the ending address. In that case, the passed
   * address must be equal or greater than the beginning address and equal
   * or less than the end address. If a range is set to be a single address
   * then its beginning and ending addresses are the same.
   */
  public static boolean inListOfInetAddresses(
    List<InetAddress[]> list, InetAddress address)
  {
    if (logger.isDebugEnabled())
      logger.debug("inListOfInetAddresses(), address = " + address);

    if (address == null)
      return false;

    boolean result = false;
    // getAddress() gives 4 bytes for IP4 and 16 for IP6; ranges are compared byte by byte at that
    // length.
    byte[] addr = address.getAddress();
    l1:
    for (InetAddress[] range: list)
    {
      // Malformed entries are skipped rather than thrown, since the list can be set from outside
      // through setWhitelist.
      if (range == null ||
          range.length != 2 ||
          range[0] == null ||
          range[1] == null)
      {
        logger.trace("bogus address entry: " + range);
        continue;
      }

      byte[] lower = range[0].getAddress();
      byte[] upper = range[1].getAddress();
      // An IP4 address never matches an IP6 entry and the reverse, even for mapped forms, because
      // the byte lengths differ.
      if (addr.length != lower.length || addr.length != upper.length)
      {
        logger.trace("the passed address and the address entry are of " +
                     "different types (ip4 vs ip6): [" + range[0] + ", " +
                     range[1] + "] vs " + address);
        continue;
      }

      // Lexicographic lower-bound check: the first byte that differs decides, and an equal prefix
      // falls through to the upper check.
      for (int i = 0; i < addr.length; i++)
      {
        // use unsigned byte comparison
        int addrInt = ((int)addr[i]) & 0xFF;
        // Java bytes are signed, so 200 would read as -56 without the 0xFF mask and sort below 10.
        int lowerInt = ((int)lower[i]) & 0xFF;
        if (addrInt < lowerInt)
        {
          logger.trace(address + " is less than " + range[0]);
          continue l1;
        }
        else if (addrInt > lowerInt)
        {
          logger.trace(address + " is greater than " + range[0]);
          break;
        }
      }

      for (int i = 0; i < addr.length; i++)
      {
        int addrInt = ((int)addr[i]) & 0xFF;
        int upperInt = ((int)upper[i]) & 0xFF;
        if (addrInt > upperInt)
        {
          logger.trace(address + " is greater than " + range[1]);
          continue l1;
        }
        else if (addrInt < upperInt)
        {
          logger.trace(address + " is less than " + range[1]);
          break;
        }
      }

      // as we reach this point this means that the passed address is equal
      // or in the entry's range
      result = true;
      // The match is inclusive at both ends, so the start or end address itself is accepted.
      logger.trace(address + " is equal to " + range[0]);
      break;
    }

    if (logger.isDebugEnabled())
      logger.debug("inListOfInetAddresses(), result = " + result);

    return result;
  }

  public static Logger getLogger()
  {
    return logger;
  }

  private static Logger logger = LoggerFactory.getLogger(AXSRFTUtils.class);

}
