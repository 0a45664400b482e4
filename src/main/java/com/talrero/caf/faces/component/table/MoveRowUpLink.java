package com.talrero.caf.faces.component.table;

/**
 * This link renders an anchor tag which when pressed will move
 * the row up.
 */
public class MoveRowUpLink extends MoveRow {
	public static final String TYPE = "com.talrero.caf.faces.table.MoveRowUpLink";

    /**
     * Replaces the renderer type set by MoveRow with this link's own.
     */
    public MoveRowUpLink() {
    	super();
    	setRendererType(TYPE);
    }
 }
