package com.talrero.caf.faces.render.xsrf;

/**
 * This utility class holds a static pointer to an exemplar of a class that
 * implements IAXSRFTVendingMachine interface. The exemplar belongs to the
 * SessionBasedAXSRFTVendingMachine by default, but can be set to a different
 * exemplar of the same or different class via setUnit().
 */
public class AXSRFTVendingMachineFactory
{
  /**
   * Returns the current exemplar of IAXSRFTVendingMachine.
   */
  public static IAXSRFTVendingMachine getUnit()
  {
    return s_unit;
  }

  /**
   * Sets the current exemplar of IAXSRFTVendingMachine.
   *
   * @param unit must be not null. Currently there are two available
   *        implementations: SessionBasedAXSRFTVendingMachine and
   *        SecretBasedAXSRFTVendingMachine.
   */
  public static void setUnit(IAXSRFTVendingMachine unit)
  {
    // A null unit is stored as given, and later getUnit() callers receive null.
    s_unit = unit;
  }

  /**
   * Replacing this affects every caller of getUnit(); instances already fetched keep the old
   * machine.
   */
  protected static IAXSRFTVendingMachine s_unit =
    new SessionBasedAXSRFTVendingMachine();
}
