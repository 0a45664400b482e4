package com.talrero.caf.faces.component.input;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.context.DateUtils;
import com.talrero.caf.faces.data.object.DateRange;

import java.util.Calendar;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;

/**
 * This component provides a date input field for DateRange values.
 */
public class DateRangeInput extends DateInput
{
	/**
	 * The layout: full range entry
	 */
	public static final String LAYOUT_FULL = "full";
	
	/**
	 * The layout: range menu only
	 */
	public static final String LAYOUT_COMPACT = "compact";
	
	/**
	 * The layout: range summary without editing.
	 */
	public static final String LAYOUT_COLLAPSED = "collapsed";
	
	/**
	 * The Component Type.
	 */
	public static final String TYPE = "com.talrero.caf.faces.input.DateTimeRange";

	/**
	 * The available properties.
	 */
	static enum PropertyKeys {
		/**
		 * These keys live in the same state helper as the DateInput keys; entries are told apart
		 * by their enum type, so a shared name here would not overwrite one there.
		 */
		label,			// The label to show for the range component.
		layout,			// The layout for the component. See LAYOUT_ constants.
		pastRanges,		// Whether to show range menu items that span the past.
		futureRanges	// Whether to show range menu items that span the future.
	};
	
	/**
	 * Create a DateTimeRange component instance.
	 */
	public DateRangeInput() 
	{
		// add the component type as the renderer type.
		setRendererType(TYPE);
	}
	
	/**
	 * Get the date range.
	 * @return The date range represented by this input. A null date indicates no input.
	 */
	public DateRange getDateRange()
	{
		// get the date value.
		Object value = getValue();
		// Null means no input; every other non-DateRange value throws.
		if (value == null)
		{
			return null;
		}
		
		// ensure it's a date range.
		else if (!(value instanceof DateRange))
		{
			throw new FacesException(ContextUtils.localizeMessage("POP.016.0012"));
		}

		// get the date range.
		DateRange result = (DateRange)value;

		// if there is a result, set the calendar to the current timezone.
		if (result != null)
		{
			// get the timezone configured for this component.
			FacesContext ctx = getFacesContext();
			// A new calendar is built on each call, so the range always follows the component's
			// current time zone and the user's locale.
			Calendar cal = Calendar.getInstance(DateUtils.getTimeZone(ctx, this), DateUtils.getUserLocale(ctx));

			// set the result's calendar.
			result.setControlCalendar(cal);
		}
		
		// The returned object is the one held as the component value, with its control calendar
		// changed in place.
		return result;
	}

	/**
	 * Get the label.
	 * @return The label to show for the range component.
	 */
	public String getLabel()
	{
		return (String)getStateHelper().eval(PropertyKeys.label, null);
	}

	/**
	 * Set the label.
	 * @param label The label to show for the range component.
	 */
	public void setLabel(String label)
	{
		getStateHelper().put(PropertyKeys.label, label);
	}

	/**
	 * Get the layout: default: full.
	 * @return The layout for the component. See LAYOUT_ constants.
	 */
	public String getLayout()
	{
		return (String)getStateHelper().eval(PropertyKeys.layout, LAYOUT_FULL);
	}

	/**
	 * Set the layout .
	 * @param layout The layout for the component. See LAYOUT_ constants.
	 */
	public void setLayout(String layout)
	{
		getStateHelper().put(PropertyKeys.layout, layout);
	}

	/**
	 * Get the pastRanges value: default: true.
	 * @return Whether to show range menu items that span the past.
	 */
	public boolean isPastRanges()
	{
		return (Boolean)getStateHelper().eval(PropertyKeys.pastRanges, Boolean.TRUE);
	}

	/**
	 * Set show the pastRanges .
	 * @param pastRanges True to enable past ranges; false to disable them.
	 */
	public void setPastRanges(boolean pastRanges)
	{
		getStateHelper().put(PropertyKeys.pastRanges, pastRanges);
	}

	/**
	 * Get the futureRanges value: default: false.
	 * @return Whether to show range menu items that span the future.
	 */
	public boolean isFutureRanges()
	{
		return (Boolean)getStateHelper().eval(PropertyKeys.futureRanges, Boolean.FALSE);
	}

	/**
	 * Set show the futureRanges .
	 * @param futureRanges True to enable future ranges; false to disable them.
	 */
	public void setFutureRanges(boolean futureRanges)
	{
		getStateHelper().put(PropertyKeys.futureRanges, futureRanges);
	}
}
