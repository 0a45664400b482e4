package com.talrero.caf.faces.convert;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.context.ContextUtils;

/**
 * Size converter that uses binary multiples (1024) and a localized "Bytes" default unit in place
 * of the decimal 1000 steps.
 */
public class FormattedFileSizeConverter extends FormattedSizeConverter
{
	public static final String CONVERTER_ID = "com.talrero.caf.faces.converter.FormattedFileSize";

	public FormattedFileSizeConverter()
	{
		super();

		// 1024 * 1024 * 1024 = 1073741824, which still fits in int before the widening to double.
		GIGA = 1024 * 1024 * 1024;
		MEGA = 1024 * 1024;
		KILO = 1024;
		RESOUCRE_ROOT = "converter.filesize.";
		m_sUnits = ContextUtils.localizeMessage(RESOUCRE_ROOT + "units.Bytes");
	}
	
	/**
	 * A method to override in order to change how size strings are composed.
	 * @param value  The numeric formatted value.
	 * @param add    The Kilo, Mega or Giga identifier.
	 * @param units  The units to apply.
	 * @return       The string formatted output
	 */
	@Override
	protected String formatStringValue(String value, String add, String units)
	{
	    // Unlike the parent, a space separates the value from the K/M/G identifier, e.g. "3
	    // KBytes" in place of "3K Bytes".
	    if( StringTools.isEmpty(add))
	    {
	        if( StringTools.isEmpty(units))
	        {
	            return value;
	        }
	        else
	        {
	             return String.format("%s %s", value, units);
	        }
	    }
	    else
	    {
	        if( StringTools.isEmpty(units))
	        {
	            return String.format("%s %s", value, add);
	        }
	        else
	        {
	            return String.format("%s %s%s", value, add, units);
	        }
	    }
	}
}
