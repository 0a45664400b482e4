package com.talrero.caf.faces.component.table;

/**
 * This button renders a form button which when pressed will move the row
 * down.
 */
public class MoveRowDownButton extends MoveRow {
	public static final String TYPE = "com.talrero.caf.faces.table.MoveRowDownButton";

	/**
	 * Replaces the renderer type set by MoveRow with this button's own.
	 */
	public MoveRowDownButton() {
		super();
		setRendererType(TYPE);
	}
}
