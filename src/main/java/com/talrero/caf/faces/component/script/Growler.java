package com.talrero.caf.faces.component.script;

import javax.faces.component.UIOutput;

/**
 * @jsfm.renderer family="com.talrero.caf.faces.behavior"
 * type="com.talrero.caf.faces.script.Growler"
 */
public class Growler extends UIOutput {

	/**
	 * Constant for getRendererType(), allowing configuration to identify this
	 * component.
	 */
	public static final String TYPE = "com.talrero.caf.faces.script.Growler";
	/**
	 * These string constants match the PropertyKeys names, so they can be used as attribute map
	 * keys for the same values.
	 */
	public static final String LOCATION = "location";
	public static final String WIDTH = "width";
	public static final String CLASS_NAME = "className";
	public static final String HEADER = "header";
	public static final String LIFE = "life";
	public static final String SPEEDIN = "speedin";
	public static final String SPEEDOUT = "speedout";
	public static final String STICKY = "sticky";

      /**
       * 
       * @exclude
       */
	enum PropertyKeys {
		/**
		 * Each key name must stay equal to its matching string constant above.
		 */
		location, width, className, header, life, speedin, speedout, sticky
	}

	/**
	 * Every growl property is held as a String, including numeric and flag-like ones such as life
	 * and sticky.
	 */
	public Growler() {
		// The renderer type is set after the base constructor so the growl renderer replaces the
		// output default.
		super();

		// set the renderer type
		setRendererType(Growler.TYPE);
	}

	/**
	 * Returns the location of the growl.
	 * 
	 * @return a String representing location
	 * @jsfm.attribute description="attribute of growler"
	 */
	public String getLocation() {
		// All getters return null when the property is neither set nor bound, and fail on a
		// non-String bound value.
		return (String) getStateHelper().eval(PropertyKeys.location, null);
	}

	/**
	 * Sets the location of the growl.
	 * 
	 * @param location
	 *            String value of an JSon object.
	 */
	public void setLocation(String location) {
		getStateHelper().put(PropertyKeys.location, location);
	}

	/**
	 * Returns the width of the growl.
	 * 
	 * @return a String representing width
	 * @jsfm.attribute description="attribute of growler"
	 */
	public String getWidth() {
		return (String) getStateHelper().eval(PropertyKeys.width, null);
	}

	/**
	 * Sets the width of the growl.
	 * 
	 * @param width
	 *            String value of an JSon object.
	 */
	public void setWidth(String width) {
		getStateHelper().put(PropertyKeys.width, width);
	}

	/**
	 * Returns the className of the growl.
	 * 
	 * @return a String representing className
	 * @jsfm.attribute description="attribute of growler"
	 */
	public String getClassName() {
		return (String) getStateHelper().eval(PropertyKeys.className, null);
	}

	/**
	 * Sets the className of the growl.
	 * 
	 * @param className
	 *            String value of an JSon object.
	 */
	public void setClassName(String className) {
		getStateHelper().put(PropertyKeys.className, className);
	}

	/**
	 * Returns the header of the growl.
	 * 
	 * @return a String representing header
	 * @jsfm.attribute description="attribute of growler"
	 */
	public String getHeader() {
		return (String) getStateHelper().eval(PropertyKeys.header, null);
	}

	/**
	 * Sets the header of the growl.
	 * 
	 * @param header
	 *            String value of an JSon object.
	 */
	public void setHeader(String header) {
		getStateHelper().put(PropertyKeys.header, header);
	}

	/**
	 * Returns the life of the growl.
	 * 
	 * @return a String representing life
	 * @jsfm.attribute description="attribute of growler"
	 */
	public String getLife() {
		return (String) getStateHelper().eval(PropertyKeys.life, null);
	}

	/**
	 * Sets the life of the growl.
	 * 
	 * @param life
	 *            String value of an JSon object.
	 */
	public void setLife(String life) {
		getStateHelper().put(PropertyKeys.life, life);
	}

	/**
	 * Returns the speedin of the growl.
	 * 
	 * @return a String representing speedin
	 * @jsfm.attribute description="attribute of growler"
	 */
	public String getSpeedin() {
		return (String) getStateHelper().eval(PropertyKeys.speedin, null);
	}

	/**
	 * Sets the speedin of the growl.
	 * 
	 * @param speedin
	 *            String value of an JSon object.
	 */
	public void setSpeedin(String speedin) {
		getStateHelper().put(PropertyKeys.speedin, speedin);
	}

	/**
	 * Returns the speedout of the growl.
	 * 
	 * @return a String representing speedout
	 * @jsfm.attribute description="attribute of growler"
	 */
	public String getSpeedout() {
		return (String) getStateHelper().eval(PropertyKeys.speedout, null);
	}

	/**
	 * Sets the speedout of the growl.
	 * 
	 * @param speedout
	 *            String value of an JSon object.
	 */
	public void setSpeedout(String speedout) {
		getStateHelper().put(PropertyKeys.speedout, speedout);
	}

	/**
	 * Returns the sticky of the growl.
	 * 
	 * @return a String representing sticky
	 * @jsfm.attribute description="attribute of growler"
	 */
	public String getSticky() {
		// Returned as a String, not a boolean; callers must interpret it themselves.
		return (String) getStateHelper().eval(PropertyKeys.sticky, null);
	}

	/**
	 * Sets the sticky of the growl.
	 * 
	 * @param sticky
	 *            String value of an JSon object.
	 */
	public void setSticky(String sticky) {
		getStateHelper().put(PropertyKeys.sticky, sticky);
	}
}
