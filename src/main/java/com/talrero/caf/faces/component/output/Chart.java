/*
 * Chart component built on the data table: rows come from the inherited table data, and chart
 * settings live in the component state helper under PropertyKeys. Getters return display-ready
 * defaults. Width and height lose a px or pt suffix, padding and grid-line counts are normalised
 * to integer strings, and an unset row limit becomes a large fixed cap. The graphic family
 * combined with TYPE decides which renderer draws it.
 */
package com.talrero.caf.faces.component.output;

import com.talrero.caf.faces.component.table.html.DataTable;

public class Chart  extends DataTable{
  private static final long serialVersionUID = 1922987642814004921L;

  public static final String TYPE="com.talrero.caf.faces.output.Chart";
  
  /**
   * The enum names are the state-helper keys, and eval also looks up a value expression of the
   * same name, so a tag attribute binds only when its name matches a constant exactly.
   */
  static enum PropertyKeys {width,height,type,series,color,padding,showLegend,numberofGridLines,
    gridStyle,legendStyleClass,gridColor,barWidth,barPadding,legendLocation,rowColors ;
  
  }

  public Chart (){
   super(); 
    setRendererType(TYPE);
  }

  /**
   * True means the renderer encodes the column children itself instead of the framework encoding
   * each child.
   */
  public boolean getRendersChildren() {
    return true;
  }

  public String getFamily() {
    return javax.faces.component.UIGraphic.COMPONENT_FAMILY;
  }
  /**
   * A row count of zero or less becomes 1000, so an unset rows value (0) still walks up to 1000
   * rows rather than none.
   */
  public int getRows()
  {
    int rows = super.getRows();
    return (rows>0?rows:1000);
  }
  
  /**
   * Removes the last two characters only for a px or pt suffix: "250px" gives "250", "50%" stays
   * "50%", and an unset width gives "100".
   */
  public String getWidth() {
    String width = (String) getStateHelper().eval(PropertyKeys.width, "100");
    if((width.endsWith("px")) || (width.endsWith("pt")))
      width=width.substring(0,width.length()-2);
    return width;
  }
  public void setWidth(String width) {
    getStateHelper().put(PropertyKeys.width, width);
  }
  public String getHeight() {
    String height = (String) getStateHelper().eval(PropertyKeys.height, "100");
    if((height.endsWith("px")) || (height.endsWith("pt")))
      height=height.substring(0,height.length()-2);
    return height;
  }
  public void setHeight(String height) {
    getStateHelper().put(PropertyKeys.height, height);
  }
  public String getType() {
    return (String) getStateHelper().eval(PropertyKeys.type, "pie");
  }
  public void setType(String type) {
    getStateHelper().put(PropertyKeys.type, type);
  }
  public String getSeries() {
    return (String) getStateHelper().eval(PropertyKeys.series,"row");
  }
  public void setSeries(String barSeries) {
    getStateHelper().put(PropertyKeys.series, barSeries);
  }
  public String getColor() {
    return (String) getStateHelper().eval(PropertyKeys.color,"");
  }
  public void setColor(String color) {
    getStateHelper().put(PropertyKeys.color,color);
  }
  /**
   * Parses and re-formats the stored text, so "07" gives "7". An unset value parses the default ""
   * and fails, as do non-numeric text and numbers beyond int range, and each of these gives "0".
   */
  public String getPadding() {
    int i;
    try {
      i=Integer.parseInt((String) getStateHelper().eval(PropertyKeys.padding,""));
      return (""+i);
    }
    catch (NumberFormatException nfe) {
      return "0";
    }
  }
  public void setPadding(String padding) {
    getStateHelper().put(PropertyKeys.padding, padding);
  }
  /**
   * Defaults to true, so the legend shows unless it is turned off explicitly.
   */
  public boolean isShowLegend() {
    return (Boolean) getStateHelper().eval(PropertyKeys.showLegend, Boolean.TRUE);
  }
  public void setShowLegend(boolean showLegend) {
    getStateHelper().put(PropertyKeys.showLegend, showLegend);
  }
  /**
   * Uses the same parse-or-fallback scheme as getPadding, but the fallback here is "10".
   */
  public String getNumberofGridLines() {
      int i;
      try {
        i=Integer.parseInt((String) getStateHelper().eval(PropertyKeys.numberofGridLines,""));
        return (""+i);
      }
      catch (NumberFormatException nfe) {
        return "10";
      }
  }
  public void setNumberofGridLines(String numberOfGridLines) {
      getStateHelper().put(PropertyKeys.numberofGridLines, numberOfGridLines);
  }
  public String getGridStyle() {
    return (String) getStateHelper().eval(PropertyKeys.gridStyle,"");
}
  public void setGridStyle(String gridStyle) {
    getStateHelper().put(PropertyKeys.gridStyle,gridStyle);
}
  public String getLegendStyleClass() {
    return (String) getStateHelper().eval(PropertyKeys.legendStyleClass,"");
}
  public void setLegendStyleClass(String legendStyleClass) {
    getStateHelper().put(PropertyKeys.legendStyleClass,legendStyleClass);
}
  public String getGridColor() {
    return (String) getStateHelper().eval(PropertyKeys.gridColor,"");
}
  public void setGridColor(String gridColor) {
    getStateHelper().put(PropertyKeys.gridColor,gridColor);
}
  public String getBarWidth() {
    return (String) getStateHelper().eval(PropertyKeys.barWidth,"");
}
  public void setBarWidth(String barWidth) {
    getStateHelper().put(PropertyKeys.barWidth,barWidth);
}
  public String getBarPadding() {
    return (String) getStateHelper().eval(PropertyKeys.barPadding,"");
}
  public void setBarPadding(String barPadding) {
    getStateHelper().put(PropertyKeys.barPadding,barPadding);
}
  public String getLegendLocation() {
    return (String) getStateHelper().eval(PropertyKeys.legendLocation,"Right");
}
  public void setLegendLocation(String legendLocation) {
    getStateHelper().put(PropertyKeys.legendLocation,legendLocation);
}
  /**
   * Kept as a plain Object with "" as its default, so the renderer must handle both a string and
   * whatever object a binding supplies.
   */
  public Object getRowColors() {
    return getStateHelper().eval(PropertyKeys.rowColors,"");
  }
  public void setRowColors(final  Object colors) {
    getStateHelper().put(PropertyKeys.rowColors,colors);
  }  

}
