package com.talrero.caf.faces.servlet;

import com.talrero.caf.faces.util.LogUtils;
import com.talrero.sc.codec.encode.HTMLEncoder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * XSS Filter wrapper
 */
public final class XSSRequestWrapper extends HttpServletRequestWrapper
{
    /**
     * Filled in the constructor, so the lazy branch in getParameterMap only runs if the request
     * returned no map.
     */
    protected Map<String, String[]> requestParams = null;

    public XSSRequestWrapper(HttpServletRequest servletRequest)
    {
        super(servletRequest);
        requestParams = servletRequest.getParameterMap();
        LogUtils.log(LogUtils.LEVEL_DEBUG, "XSS validator loaded");
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.ServletRequestWrapper#getParameterMap()
     */
    public Map<String, String[]> getParameterMap()
    {
        // be lazy
        if (requestParams == null)
        {
            requestParams = super.getParameterMap();
        }

        // Return a copy of the parameter map with the return URL encoded.
        Map<String, String[]> result = new HashMap<String, String[]>();
        Iterator<Map.Entry<String, String[]>> it = requestParams.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry<String, String[]> pairs = it.next();
            // The key match ignores case, and only the first returnUrl value is encoded; any
            // further values pass through unchanged.
            String key = pairs.getKey();
            // Arrays of other keys are the request's own arrays, not copies; only the outer map is
            // new on each call.
            String[] values = pairs.getValue();
            // Cross Site Scripting Protection
            if (key.equalsIgnoreCase("returnUrl"))
            {
                // Encode a copy so the original values are not encoded again on later calls
                values = values.clone();
                values[0] = validateInputForXSS(values[0]);
            }
            result.put(key, values);
        }
        return result;
    }

    /**
     * @see javax.servlet.ServletRequest#getParameter(java.lang.String)
     */
    public String getParameter(String parameter)
    {
        // The value is encoded from the request's raw value on every call, so repeated calls never
        // encode twice.
        String value = super.getParameter(parameter);
        if (value != null)
        {
            // Cross Site Scripting Protection

            if (parameter.equalsIgnoreCase("returnUrl"))
            {
                // validate
                return (validateInputForXSS(value));
            }
        }

        return value;
    }

    /**
     * @see javax.servlet.ServletRequest#getParameterValues(java.lang.String)
     */
    public String[] getParameterValues(String parameter)
    {
        String[] values = super.getParameterValues(parameter);
        // An empty array is returned as it is.
        if (values != null && values.length > 0)
        {
            // Cross Site Scripting Protection
            if (parameter.equalsIgnoreCase("returnUrl"))
            {
                // Encode a copy so the original values are not changed
                values = values.clone();
                values[0] = validateInputForXSS(values[0]);
            }
        }

        return values;
    }

    /**
     * Used to 'clean' url parameters by encoding HTML reserved characters.
     */
    private String validateInputForXSS(String value)
    {
        // Encode HTML reserved characters
        LogUtils.log(LogUtils.LEVEL_DEBUG, "before validateInputForXSS is called value==> " + value);
        value = HTMLEncoder.encoder().encode(value);
        LogUtils.log(LogUtils.LEVEL_DEBUG, "After validateInputForXSS is called value==> " + value);
        return value;
    }
}
