package com.talrero.caf.faces.component.table;

/**
 * This button renders a form button which when pressed will remove the row
 * by the configured row attribute.
 */
public class RemoveRowButton extends RemoveRow {
	public static final String TYPE = "com.talrero.caf.faces.table.RemoveRowButton";

	/**
	 * Replaces the renderer type set by RemoveRow with this button's own.
	 */
	public RemoveRowButton() {
		super();
		setRendererType(TYPE);
	}
}
