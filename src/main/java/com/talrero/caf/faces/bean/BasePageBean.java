package com.talrero.caf.faces.bean;

/**
 * This class should be used as the superclass of all normal page-level beans
 * for JSF applications. It makes available all the functionality of
 * {@link BaseViewBean}
 * 
 * <p>
 * The functionality provided by this page bean is the same as defined in its
 * parent.
 */
public class BasePageBean extends BasePortletPageBean {

	/**
	 * Unique (generated) identifier of the Serializable class (implemented
	 * through the parent class)
	 */
	private static final long serialVersionUID = 1L;

}
