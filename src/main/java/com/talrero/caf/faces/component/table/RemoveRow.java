package com.talrero.caf.faces.component.table;

import com.talrero.caf.faces.component.BaseComponent;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;

/**
 * This component is a base class for various implementations of remove
 * row component's which either are buttons, icons, links, or items.
 * Its renderer-type is set to {@link #TYPE}.  The 'row' attribute of this
 * component can be used to determine which row of the data model will be
 * removed.  The following special key words are implemented: _this, _next,
 * _selected, _first, and _last.  By default, the 'row' is set to _last.
 */
public class RemoveRow extends BaseComponent {
	public static final String FAMILY = "com.talrero.caf.faces.table.RemoveRow";
	public static final String TYPE   = "com.talrero.caf.faces.table.RemoveRow";

	/**
	 * Named _for because "for" is a Java keyword; toString keeps the stored attribute name "for".
	 */
	enum PropertyKeys { _for {
		@Override
		public String toString() { return "for"; } },
		row, removeLastRow }

	public static final String ROW_THIS     = "_this";
	public static final String ROW_NEXT     = "_next";
	public static final String ROW_SELECTED = "_selected";
	public static final String ROW_FIRST    = "_first";
	public static final String ROW_LAST     = "_last";

	public RemoveRow() {
		super();
		setRendererType(TYPE);
	}

	@Override
	public String getFamily() {
		return FAMILY;
	}

	/**
	 * The function is to get the UIData for which this component
	 * operates on.
	 * @return UIData This could be null if not found
	 */
	public UIData getData() {
		// An explicit "for" id takes precedence; when it resolves to a non-UIData the result is
		// null, with no search through parents.
		String _for = getFor();
		if (!ConvertUtils.isEmpty(_for)) {
			// get other "_for" component
			final UIComponent forThis = ComponentUtils.findComponent(getFacesContext(), this, _for);
			if (forThis instanceof UIData) {
				return (UIData)forThis;
			}
		} else {
			// search down parent hierarchy for UIData parent
			UIComponent parent = getParent();
			while (parent != null) {
				if (parent instanceof UIData) {
					return (UIData)parent;
				} else {
					parent = parent.getParent();
				}
			}
		}
		return null;
	}

	//
	// public properties
	//

	public String getFor() {
		return (String)getStateHelper().eval(PropertyKeys._for, null);
	}

	public void setFor(final String forId) {
		getStateHelper().put(PropertyKeys._for, forId);
	}

	/**
	 * The 'row' attribute of this component can be used to determine which row
	 * of the data model will be removed.  The following special key words are
	 * implemented: _this, _next, _selected, _first, and _last.  By default, the
	 * 'row' is set to _last.  Otherwise, value specified should be an
	 * integer indicating which row.
	 * @return Object
	 */
	public Object getRow() {
		// The literal default equals ROW_LAST. The value may be one of the ROW_* keywords or a row
		// number, so callers must handle both strings and numbers.
		return getStateHelper().eval(PropertyKeys.row, "_last");
	}
	/**
	 * The 'row' attribute of this component can be used to determine which row
	 * of the data model will be removed.  The following special key words are
	 * implemented: _this, _next, _selected, _first, and _last.  By default, the
	 * 'row' is set to _last.  Otherwise, value specified should be an
	 * integer indicating which row.
	 * @param row Object
	 */
	public void setRow(final Object row) {
		getStateHelper().put(PropertyKeys.row, row);
	}

	/**
	 * The flag indicating if the last row should be automatically removed.
	 * This is useful to add to businesses so they can add a row and get the last row
	 * removed without having to define a binding to a backing bean.  The default is
	 * true and will remove the last row in the table.  If set to false then probably
	 * should set the row property to _selected or some other test which will find the
	 * correct row to delete.
	 * @return boolean
	 */
	public boolean isRemoveLastRow() {
		// Defaults to true when unset; to remove a different row, set this to false and point
		// "row" at the target.
		return (Boolean)getStateHelper().eval(PropertyKeys.removeLastRow, Boolean.TRUE);
	}
	/**
	 * The flag indicating if the last row should be automatically removed.
	 * This is useful to add to businesses so they can add a row and get the last row
	 * removed without having to define a binding to a backing bean.  The default is
	 * true and will remove the last row in the table.  If set to false then probably
	 * should set the row property to _selected or some other test which will find the
	 * correct row to delete.
	 * @param removeLastRow boolean
	 */
	public void setRemoveLastRow(final boolean removeLastRow) {
		getStateHelper().put(PropertyKeys.removeLastRow, removeLastRow);
	}
}
