package com.talrero.caf.faces.component.table;

/**
 * This image renders an image tag which when pressed will move
 * the row down.
 */
public class MoveRowDownIcon extends MoveRowIcon {
	public static final String TYPE = "com.talrero.caf.faces.table.MoveRowDownIcon";

    /**
     * Replaces the renderer type set by MoveRowIcon with this icon's own.
     */
    public MoveRowDownIcon() {
    	super();
    	setRendererType(TYPE);
    }
 }
