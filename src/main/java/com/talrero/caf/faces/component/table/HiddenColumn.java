/*
 * Column whose hidden property defaults to true when no hidden value is stored or bound.
 */
package com.talrero.caf.faces.component.table;

public class HiddenColumn extends BaseExtendedColumn {
	private static final long serialVersionUID = -6789785694732656212L;

	@Override
	public boolean isHidden() { return ((Boolean)getStateHelper().eval(PropertyKeys.hidden, Boolean.TRUE)).booleanValue(); }
}
