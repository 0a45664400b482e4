/*
 * Adds an encoded flag to the portlet URL parameter; it reads true unless set to false.
 */
package com.talrero.caf.faces.component.portleturl;

public class ExtendedParameter extends Parameter {
	enum PropertyKeys {
		encoded
	}

	public boolean isEncoded() {
		return (Boolean) getStateHelper().eval(PropertyKeys.encoded, Boolean.TRUE);
	}

	public void setEncoded(boolean toEnc) {
		getStateHelper().put(PropertyKeys.encoded, toEnc);
	}
}
