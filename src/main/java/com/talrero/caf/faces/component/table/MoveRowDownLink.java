package com.talrero.caf.faces.component.table;

/**
 * This link renders an anchor tag which when pressed will move
 * the row down.
 */
public class MoveRowDownLink extends MoveRow {
	public static final String TYPE = "com.talrero.caf.faces.table.MoveRowDownLink";

    /**
     * Replaces the renderer type set by MoveRow with this link's own.
     */
    public MoveRowDownLink() {
    	super();
    	setRendererType(TYPE);
    }
 }
