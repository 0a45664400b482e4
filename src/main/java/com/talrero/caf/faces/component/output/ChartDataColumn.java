/*
 * Chart column that supplies one data point per row: an item value (defaulting to Integer 0), a
 * colour and a tooltip, all held in the state helper. Header and footer encoding is handed to the
 * renderer only when a renderer type is set and the renderer implements IExtendedColumnRenderer;
 * otherwise nothing is written. The table-column features required by IExtendedColumn are fixed:
 * getters return null, 0 or false, and setters ignore their argument.
 */
package com.talrero.caf.faces.component.output;

import com.talrero.caf.faces.component.table.IExtendedColumn;
import com.talrero.caf.faces.render.table.IExtendedColumnRenderer;

import java.io.IOException;

import javax.faces.component.UIColumn;
import javax.faces.context.FacesContext;
import javax.faces.render.Renderer;

/**
 * This class represents a Column for Chart Data component
 * 
 */
public class ChartDataColumn extends UIColumn implements IExtendedColumn {
  protected final static Integer NEGATIVE_ONE = new Integer(-1);

  /**
   * Shared default that getItemValue returns when no item value or expression is set.
   */
  protected final static Integer ZERO = new Integer(0);

  public static final String TYPE = "com.talrero.caf.faces.output.ChartDataColumn";

  enum PropertyKeys {
    itemValue, color, tooltip
  }

  public ChartDataColumn() {
    setRendererType(TYPE);
  }

  @Override
  public String getFamily() {
    // The same graphic family the Chart reports, so the renderer is looked up by TYPE within that
    // family.
    return "javax.faces.Graphic";
  }

  @Override
  public void encodeHeader(final FacesContext context) throws IOException {
    if (!isRendered()) {
      return;
    }

    String rendererType = getRendererType();
    if (rendererType != null) {
      Renderer renderer = getRenderer(context);
      if (renderer instanceof IExtendedColumnRenderer)
        ((IExtendedColumnRenderer) renderer).encodeHeader(context, this);
    }
  }

  @Override
  public void encodeFooter(final FacesContext context) throws IOException {
    if (!isRendered()) {
      return;
    }

    String rendererType = getRendererType();
    if (rendererType != null) {
      Renderer renderer = getRenderer(context);
      if (renderer instanceof IExtendedColumnRenderer)
        ((IExtendedColumnRenderer) renderer).encodeFooter(context, this);
    }
  }

  /**
   * Typed as Object, so a bound value keeps its own type, and the renderer has to convert it to a
   * number.
   */
  public Object getItemValue() {
    return getStateHelper().eval(PropertyKeys.itemValue, ZERO);
  }

  public void setItemValue(final Object itemValue) {
    getStateHelper().put(PropertyKeys.itemValue, itemValue);
  }

  /**
   * Any non-String value bound to color is turned into text with toString. The null branch applies
   * only if eval itself yields null.
   */
  public String getColor() {
    Object value = getStateHelper().eval(PropertyKeys.color, "");
    return value != null ? value.toString() : null;
  }

  public void setColor(final String color) {
    getStateHelper().put(PropertyKeys.color, color);
  }

  public String getTooltip() {
    Object value = getStateHelper().eval(PropertyKeys.tooltip, "");
    return value != null ? value.toString() : null;
  }
  
  public void setTooltip(String toolTip) {
    getStateHelper().put(PropertyKeys.tooltip, toolTip);
  }
  
  /**
   * Both spellings read and write the same tooltip key, so getToolTip and getTooltip always agree.
   */
  @Deprecated
  public String getToolTip() {
    return getTooltip();
  }
  @Deprecated
  public void setToolTip(String toolTip) {
    setTooltip(toolTip);
  }

  /**
   * From here on each IExtendedColumn getter returns a constant, so sorting, grouping, hiding or
   * sizing a chart column has no effect.
   */
  @Override
  public String getAlign() {
    return null;
  }

  @Override
  public String getGroup() {
    return null;
  }

  @Override
  public String getLabel() {
    return null;
  }

  @Override
  public int getOrdinal() {
    return 0;
  }

  @Override
  public int getSecondaryEnd() {
    return 0;
  }

  @Override
  public int getSecondaryStart() {
    return 0;
  }

  @Override
  public Object getSort() {
    return null;
  }

  @Override
  public String getValign() {
    return null;
  }

  @Override
  public String getWidth() {
    return null;
  }

  @Override
  public boolean isAscending() {
    return false;
  }

  @Override
  public boolean isExportable() {
    return false;
  }

  @Override
  public boolean isHidden() {
    return false;
  }

  @Override
  public boolean isNowrap() {
    return false;
  }

  @Override
  public boolean isOptional() {
    return false;
  }

  @Override
  public boolean isSecondary() {
    return false;
  }

  /**
   * Each setter below discards its argument, so tag attributes such as width or sort are accepted
   * but never stored.
   */
  @Override
  public void setAlign(String align) {
  }

  @Override
  public void setAscending(boolean ascending) {
  }

  @Override
  public void setExportable(boolean isExportable) {
  }

  @Override
  public void setGroup(String group) {
  }

  @Override
  public void setHidden(boolean hidden) {
  }

  @Override
  public void setLabel(String label) {
  }

  @Override
  public void setNowrap(boolean nowrap) {
  }

  @Override
  public void setOptional(boolean optional) {
  }

  @Override
  public void setOrdinal(int ordinal) {
  }

  @Override
  public void setSecondary(boolean secondary) {
  }

  @Override
  public void setSecondaryEnd(int secondaryEnd) {
  }

  @Override
  public void setSecondaryStart(int secondaryStart) {
  }

  @Override
  public void setSort(Object sort) {
  }

  @Override
  public void setValign(String valign) {
  }

  @Override
  public void setWidth(String width) {
  }
}
