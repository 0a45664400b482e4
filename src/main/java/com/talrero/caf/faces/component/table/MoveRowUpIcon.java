package com.talrero.caf.faces.component.table;

/**
 * This renders an image tag which when pressed will move
 * the row up.
 */
public class MoveRowUpIcon extends MoveRowIcon {
	public static final String TYPE = "com.talrero.caf.faces.table.MoveRowUpIcon";

    /**
     * Replaces the renderer type set by MoveRowIcon with this icon's own.
     */
    public MoveRowUpIcon() {
    	super();
    	setRendererType(TYPE);
    }
}
