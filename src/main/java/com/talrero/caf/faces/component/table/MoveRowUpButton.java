package com.talrero.caf.faces.component.table;

/**
 * This button renders a form button which when pressed will move the row
 * up.
 */
public class MoveRowUpButton extends MoveRow {
	public static final String TYPE = "com.talrero.caf.faces.table.MoveRowUpButton";

	/**
	 * Replaces the renderer type set by MoveRow with this button's own.
	 */
	public MoveRowUpButton() {
		super();
		setRendererType(TYPE);
	}
}
