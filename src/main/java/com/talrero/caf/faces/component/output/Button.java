/*
 * Output component whose constructor selects the javax.faces.Button renderer type.
 */
package com.talrero.caf.faces.component.output;

import javax.faces.component.UIOutput;

public class Button extends UIOutput {

	public Button() {
		super();
		setRendererType("javax.faces.Button");
	}

}
