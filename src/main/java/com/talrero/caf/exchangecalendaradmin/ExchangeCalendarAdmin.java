package com.talrero.caf.exchangecalendaradmin;

import com.talrero.caf.Wm_calendar_admin;
import com.talrero.caf.faces.bean.BaseFacesPreferencesBean;

import javax.portlet.PortletPreferences;

/**
 * This bean contains the preferences of a portlet. It extends the BaseFacesPreferencesBean class.
 */
public class ExchangeCalendarAdmin extends BaseFacesPreferencesBean {
		
	/**
	 * Resolved on first access and then kept. A null result is not kept, so the expression is
	 * evaluated again on the next call.
	 */
	private Wm_calendar_admin wm_calendar_admin = null;

	// names of the preferences
	public static final String[] PREFERENCES_NAMES =
	{			"exchangeServerUrl",
			"emailAttribute",
			"refreshTime",
			"calendarEnabled",
			"timeWindow",
			"timeSlot",
			"calendarImplClass",
			"basicAuthEnabled",
			"basicAuthUser",
			"basicAuthPassword"
	};


	/**
	 * These ten keys are handed to the base class. Each must match the literal used by its
	 * accessor below, so renaming a key means changing both the array and the accessor.
	 */
	public ExchangeCalendarAdmin() {
		super(PREFERENCES_NAMES);
	}
			
	/** Saves all preferences.
	 * 
	 * @throws Exception
	 */
	public void storePreferences()
	throws Exception
	{
		// Runs before getPreferences and store, so whatever updatePreferences writes is included
		// in what store persists. If it throws, nothing is stored.
		updatePreferences();
		PortletPreferences preferences = getPreferences();
		preferences.store();
	}

	/** Gets the wm_calendar_admin bean.
	 * 
	 * @return wm_calendar_admin bean
	 */
	public Wm_calendar_admin getWm_calendar_admin() {
		// Both portlet beans resolve the same "#{Wm_calendar_admin}" expression. Each one keeps
		// its own reference once the lookup succeeds.
		if (wm_calendar_admin == null)
			wm_calendar_admin = (Wm_calendar_admin)resolveExpression("#{Wm_calendar_admin}");
		return wm_calendar_admin;
	}	
	
	
	
	
	// properties for preferences
		
			
			/** Gets the ECA preference: The url of the Exchange Server.
			 * 
			 * @return the url of the exchange server
			 * @throws Exception
			 */
			public String getExchangeServerUrl()
			throws Exception
			{
				return (String)getPreferenceValue("exchangeServerUrl", String.class);
			}
			/** Sets the ECA preference: The url of the Exchange Server.
			 * 
			 * @throws Exception
			 */
			public void setExchangeServerUrl(String exchangeServerUrl)
			throws Exception
			{
				setPreferenceValue("exchangeServerUrl", exchangeServerUrl);
			}	//end exchangeServerUrl
			
			
			/** Gets the ECA preference: Name of the attribute which is used to store the exchange email account.
			 * 
			 * @return name of the exchange email account attribute.
			 * @throws Exception
			 */
			public String getEmailAttribute()
			throws Exception
			{
				return (String)getPreferenceValue("emailAttribute", String.class);
			}
			/** Sets the ECA preference: Name of the attribute which is used to store the exchange email account.
			 * 
			 * @throws Exception
			 */
			public void setEmailAttribute(String emailAttribute)
			throws Exception
			{
				setPreferenceValue("emailAttribute", emailAttribute);
			}	//end emailAttribute
			
			
			/** Gets the ECA preference: The refresh time of the cached calendar entries.
			 * 
			 * @return refresh time
			 * @throws Exception
			 */
			public String getRefreshTime()
			throws Exception
			{
				// refreshTime, timeWindow and timeSlot come back as raw strings. No unit or
				// numeric check is applied here, so callers must parse them and handle null or
				// non-numeric values.
				return (String)getPreferenceValue("refreshTime", String.class);
			}
			/** Sets the ECA preference: The refresh time of the cached calendar entries.
			 * 
			 * @throws Exception
			 */
			public void setRefreshTime(String refreshTime)
			throws Exception
			{
				setPreferenceValue("refreshTime", refreshTime);
			}	//end refreshTime
			
			
			/** Gets the ECA preference: check to run the portlet as CalendarWebservice
			 * 
			 * @return check to run the portlet as CalendarWebservice
			 * @throws Exception
			 */
			public String getCalendarEnabled()
			throws Exception
			{
				// This is a flag kept as a String, so callers decide which text counts as enabled.
				return (String)getPreferenceValue("calendarEnabled", String.class);
			}
			/** Sets the ECA preference: check to run the portlet as CalendarWebservice
			 * 
			 * @throws Exception
			 */
			public void setCalendarEnabled(String calendarEnabled)
			throws Exception
			{
				setPreferenceValue("calendarEnabled", calendarEnabled);
			}	//end calendarEnabled
			
			
			/** Gets the ECA preference: The time span for which the calendar entries of the users are cached.
			 * 
			 * @return time span to be cached
			 * @throws Exception
			 */
			public String getTimeWindow()
			throws Exception
			{
				return (String)getPreferenceValue("timeWindow", String.class);
			}
			/** Sets the ECA preference: The time span for which the calendar entries of the users are cached.
			 * 
			 * @throws Exception
			 */
			public void setTimeWindow(String timeWindow)
			throws Exception
			{
				setPreferenceValue("timeWindow", timeWindow);
			}	//end timeWindow
			
			
			/** Gets the ECA preference: The time slot.
			 * 
			 * @return the time slot
			 * @throws Exception
			 */
			public String getTimeSlot()
			throws Exception
			{
				return (String)getPreferenceValue("timeSlot", String.class);
			}
			/** Sets the ECA preference: The time slot.
			 * 
			 * @throws Exception
			 */
			public void setTimeSlot(String timeSlot)
			throws Exception
			{
				setPreferenceValue("timeSlot", timeSlot);
			}	//end timeSlot
			
                        
                        /** Gets the ECA preference: The calendar implementation class
			  * 
  			  * @return calendar implementation class
			  * @throws Exception
			  */
			public String getCalendarImplClass()
			throws Exception
			{
				// This class has no matching setter for calendarImplClass, so the value is only
				// read here.
				return (String)getPreferenceValue("calendarImplClass", String.class);
			}
                        
                        /** Gets the ECA preference: Use basic authentication
                         *
                         * @return true/false
                         * @throws Exception
                         */
                        public String getBasicAuthEnabled() throws Exception{
                            // The Javadoc says true/false, but the stored String is returned
                            // unchanged. Callers must compare the text themselves.
                            return (String)getPreferenceValue("basicAuthEnabled", String.class);
                        }
                        /** Sets the preference: use basic authentication
			  * 
			  * @throws Exception
			  */
                        public void setBasicAuthEnabled(String basicAuthEnabled) throws Exception{
                            setPreferenceValue("basicAuthEnabled", basicAuthEnabled);
                        }
                        
                        /** Gets the ECA preference: The basic auth user
                         *
                         * @return basic auth user
                         * @throws Exception
                         */
                        public String getBasicAuthUser() throws Exception
                        {
                             return (String)getPreferenceValue("basicAuthUser", String.class);
                        }
                        /** Sets the preference: The basic auth user
			  * 
			  * @throws Exception
			  */
                        public void setBasicAuthUser(String basicAuthUser) throws Exception
                        {
                            setPreferenceValue("basicAuthUser", basicAuthUser);
                        }
                        
                        /** Gets the ECA preference: The basic auth password
                         *
                         * @return basic auth password
                         * @throws Exception
                         */
                        public String getBasicAuthPassword() throws Exception
                        {
                           return (String)getPreferenceValue("basicAuthPassword", String.class);
                        }
                        /** Sets the preference: The basic auth password
			  * 
			  * @throws Exception
			  */
                        public void setBasicAuthPassword(String basicAuthPassword) throws Exception{
                            setPreferenceValue("basicAuthPassword", basicAuthPassword);
                        }
}
