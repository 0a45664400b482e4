package com.talrero.caf.faces.component.input;

import javax.faces.component.UIInput;

/**
 * A file input component.
 */
public class FileInput extends UIInput
{
	/**
	 * The Component Type.
	 */
	public static final String TYPE = "com.talrero.caf.faces.input.File";
	
	/**
	 * The available properties.
	 */
	static enum PropertyKeys
	{
		/**
		 * Defaults to false here; subclasses may choose another default.
		 */
		multiple		// Whether the multiple-file upload feature of <input> is utilized
	};

	/**
	 * Create a FileInput component instance.
	 */
	public FileInput() 
	{
		// add the component type as the renderer type.
		setRendererType(TYPE);
	}

	/**
	 * Get the multiple value: default: false
	 * @return True => multiple-file upload is supported; False => a single-file upload component is created
	 */
	public boolean isMultiple()
	{
		return (Boolean)getStateHelper().eval(PropertyKeys.multiple,Boolean.FALSE);
	}
	
	/**
	 * Set the multiple property.
	 * @param multiple True to enable multiple file uplods; false for single-file uploads only.
	 */
	public void setMultiple(boolean multiple)
	{
		getStateHelper().put(PropertyKeys.multiple, multiple);
	}
}
