package com.talrero.caf.faces.bean.task;

import java.util.Date;
import java.util.Map;

/** <p>
 * A simple utility bean exposing the current date and time and the Java system properties.
 *</p>
 */
public class SystemBean 
{
	/**
	 * Construct a new instance of this class
	 */
	public SystemBean()
	{
	}
	
	/**
	 * Get the current date and time
	 */
	public Date getCurrentDateTime() 
	{
		return new Date();
	}
	
	/**
	 * Get all current Java system properties
	 */
	public Map<Object, Object> getProperties()
	{
		// Returns the live system Properties object, not a copy.
		return System.getProperties();
	}
}
