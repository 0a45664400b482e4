package com.talrero.caf.faces.component.table;

import com.talrero.caf.faces.component.BaseComponent;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;

/**
 * This component can be used to create any type of component or wrap any
 * content into a component which will cause the content to have an action
 * on the connected table component which will move a row.  The rendered
 * output for this component is controlled by the RenderKit.
 */
public class MoveRow extends BaseComponent {
	public static final String FAMILY = "com.talrero.caf.faces.table.MoveRow";
	public static final String TYPE   = "com.talrero.caf.faces.table.MoveRow";

	enum PropertyKeys { _for {
		@Override
		public String toString() { return "for"; } }
	}

	public MoveRow() {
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
		// Unlike DataPager, a non-string value here fails the cast.
		return (String)getStateHelper().eval(PropertyKeys._for, null);
	}

	public void setFor(final String forId) {
		getStateHelper().put(PropertyKeys._for, forId);
	}
}
