/*
 * Lets a search page switch its results between a table and a tree, keyed on whether the active
 * display style equals treeView. The style starts from the preferences bean's initialDisplayStyle
 * and can be changed through the setter. Each column, width and sort preference accessor checks
 * the style and uses the tree-specific preference properties in tree view, otherwise falling back
 * to the table behaviour of the superclass. Changing the style raises a flag that forces user
 * preferences to be reapplied, and applying them clears it.
 */
package com.talrero.caf.faces.bean.search;

import com.talrero.caf.faces.application.CAFValueExpression;
import com.talrero.caf.faces.component.table.html.DataTable;
import com.talrero.caf.faces.component.tree.DataTree;
import com.talrero.caf.faces.search.query.ISearchBarPageBean;
import com.talrero.caf.faces.util.LogUtils;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;

public abstract class BaseSearchBarPlusToggleResultPageBean extends
    BaseSearchBarPlusTableResultPageBean implements ISearchBarPageBean {

  protected static final String DISPLAY_STYLE_TREE_VIEW = "treeView";

  protected String fActiveResultsDisplayStyle = null;

  public BaseSearchBarPlusToggleResultPageBean() {
    super();
    this.fActiveResultsDisplayStyle = getInitialDisplayStyle();
  }

  /**
   * Overridable source of the starting style; any value other than treeView selects the table.
   */
  protected String getInitialDisplayStyle() {
    return (String) resolveExpression("#{activePreferencesBean.initialDisplayStyle}");
  }

  /**
   * Retries the preference lookup whenever the field is still null, for example when the lookup
   * made in the constructor returned null.
   */
  public String getActiveResultsDisplayStyle() {
    if (fActiveResultsDisplayStyle == null)
      fActiveResultsDisplayStyle = getInitialDisplayStyle();
    return fActiveResultsDisplayStyle;
  }

  /**
   * The argument must not be null, since equals is called on it. Example: going from a table style
   * to treeView sets the flag, so isApplyPreferencesNeeded returns true on its next call; setting
   * the same style again leaves the flag as it was.
   */
  public void setActiveResultsDisplayStyle(String activeResultsDisplayStyle) {
    if (!activeResultsDisplayStyle.equals(fActiveResultsDisplayStyle))
      fApplyPrefsNeeded = true;
    fActiveResultsDisplayStyle = activeResultsDisplayStyle;
  }

  public abstract DataTree getSearchResultsTreeControl();

  @Override
  public String[] getDisplayColumnsPreference() {
    if (DISPLAY_STYLE_TREE_VIEW.equals(getActiveResultsDisplayStyle())) {
      return (String[]) resolveExpression("#{activePreferencesBean.treeColumnDisplay}");
    } else {
      return super.getDisplayColumnsPreference();
    }
  }

  @Override
  public void setDisplayColumnsPreference(String[] columnDisplay) {
    if (DISPLAY_STYLE_TREE_VIEW.equals(getActiveResultsDisplayStyle())) {
      setValue("#{activePreferencesBean.treeColumnDisplay}", columnDisplay);
    } else {
      super.setDisplayColumnsPreference(columnDisplay);
    }
  }

  @Override
  public String getColumnWidthsPreference() {
    if (DISPLAY_STYLE_TREE_VIEW.equals(getActiveResultsDisplayStyle())) {
      // The value expression is built by hand so a CAFValueExpression can be told to suppress its
      // warning; any failure while building or evaluating it is logged at info level and the
      // method returns null.
      try {
        ValueExpression binding = createValueExpression(
            "#{activePreferencesBean.treeColumnWidths}", String.class);
        if (binding instanceof CAFValueExpression) {
          ((CAFValueExpression) binding).setShouldSuppressWarning(true);
        }
        return (String) binding.getValue(getFacesContext().getELContext());
      } catch (Exception e) {
        LogUtils.log(LogUtils.LEVEL_INFO, e.getMessage(), e);
        return null;
      }
    } else {
      return super.getColumnWidthsPreference();
    }
  }

  @Override
  public void setColumnWidthsPreference(String columnWidths) {
    if (DISPLAY_STYLE_TREE_VIEW.equals(getActiveResultsDisplayStyle())) {
      setValue("#{activePreferencesBean.treeColumnWidths}", columnWidths);
    } else {
      super.setColumnWidthsPreference(columnWidths);
    }
  }

  @Override
  public String getInitialSortByPreference() {
    if (DISPLAY_STYLE_TREE_VIEW.equals(getActiveResultsDisplayStyle())) {
      return (String) resolveExpression("#{activePreferencesBean.treeInitialSortBy}");
    } else {
      return super.getInitialSortByPreference();
    }
  }

  @Override
  public Boolean getInitialSortAscendingPreference() {
    if (DISPLAY_STYLE_TREE_VIEW.equals(getActiveResultsDisplayStyle())) {
      return (Boolean) resolveExpression("#{activePreferencesBean.treeInitialSortAscending}");
    } else {
      return super.getInitialSortAscendingPreference();
    }
  }

  /**
   * Set when the display style changes and cleared after preferences are applied to a table.
   */
  private boolean fApplyPrefsNeeded;

  @Override
  protected boolean isApplyPreferencesNeeded() {
    return fApplyPrefsNeeded || super.isApplyPreferencesNeeded();
  }

  @Override
  protected void applyUserPreferences(DataTable dataTable) {
    // The flag is cleared only after the superclass has applied the preferences, so a failure
    // there leaves it set for the next attempt.
    super.applyUserPreferences(dataTable);
    fApplyPrefsNeeded = false;
  }

  @Override
  public UIComponent getActiveSearchResultsControl() {
    String activeResultsDisplayStyle = getActiveResultsDisplayStyle();
    if (DISPLAY_STYLE_TREE_VIEW.equals(activeResultsDisplayStyle)) {
      return getSearchResultsTreeControl();
    } else {
      return getSearchResultsTableControl();
    }
  }

}
