package com.talrero.caf.faces.component.input;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.object.Schedule;

import javax.faces.FacesException;
import javax.faces.component.UIInput;

/**
 * Simple Schedule Component to display and allow input for a schedule.
 */
public class SimpleScheduleInput extends UIInput
{
	/**
	 * The Component Type.
	 */
	public static final String TYPE = "com.talrero.caf.faces.input.SimpleSchedule";

	/**
	 * Create a SimpleSchedule component instance.
	 */
	public SimpleScheduleInput()
	{
		// add the component type as the renderer type.
		setRendererType(TYPE);
	}
	
	/**
	 * Get the schedule represented by this component.
	 * @return A Schedule object.
	 */
	public Schedule getSchedule()
	{
		Object value = getValue();
		// Null is allowed and returned as no schedule; any other non-Schedule value throws.
		if (value != null && !(value instanceof Schedule))
		{
			throw new FacesException(ContextUtils.localizeMessage("POP.016.0014"));
		}
		return (Schedule)value;
	}

}
