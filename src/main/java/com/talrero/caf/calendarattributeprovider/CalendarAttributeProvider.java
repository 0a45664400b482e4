package com.talrero.caf.calendarattributeprovider;

import com.talrero.caf.Wm_calendar_admin;
import com.talrero.caf.faces.bean.BaseFacesPreferencesBean;

import javax.portlet.PortletPreferences;

/**
 * This bean contains the preferences of a portlet. It extends the BaseFacesPreferencesBean class.
 */
public class CalendarAttributeProvider extends BaseFacesPreferencesBean {
		
	/**
	 * Resolved on first access and then kept. A null result is not kept, so the lookup is repeated
	 * on the next call.
	 */
	private Wm_calendar_admin wm_calendar_admin = null;

	// names of the preferences
	public static final String[] PREFERENCES_NAMES =
	{			"canModify",
			"principalURI",
			"cancelUrl",
			"preview"
	};


	/**
	 * These keys are handed to the base class and must match the string literals used by the
	 * accessors below. Renaming a key means changing both places.
	 */
	public CalendarAttributeProvider() {
		super(PREFERENCES_NAMES);
	}
			
	/** Saves all preferences.
	 * 
	 * @throws Exception
	 */
	public void storePreferences()
	throws Exception
	{
		// Runs before getPreferences and store, so whatever updatePreferences writes is part of
		// what store persists. If it throws, store is never reached.
		updatePreferences();
		PortletPreferences preferences = getPreferences();
		preferences.store();
	}

	/** Gets the wm_calendar_admin bean.
	 * 
	 * @return wm_calendar_admin bean
	 */
	public Wm_calendar_admin getWm_calendar_admin() {
		if (wm_calendar_admin == null)
			wm_calendar_admin = (Wm_calendar_admin)resolveExpression("#{Wm_calendar_admin}");
		return wm_calendar_admin;
	}	
	
	
	
	
	// properties for preferences
		
			
			/** Gets the CAD preference: Defines if a user is allowed to modify his corporate business calendar.
			 * 
			 * @return the canModify value
			 * @throws Exception
			 */
			public String getCanModify()
			throws Exception
			{
				// Every preference here, including the flag-like canModify, is read and written as
				// a String. Callers do their own parsing and comparison.
				return (String)getPreferenceValue("canModify", String.class);
			}
			/** Sets the CAD preference: Defines if a user is allowed to modify his corporate business calendar.
			 * 
			 * @throws Exception
			 */
			public void setCanModify(String canModify)
			throws Exception
			{
				setPreferenceValue("canModify", canModify);
			}	//end canModify
			
			
			/** Gets the CAD preference: The principalURI of the user that should be modified.
			 * 
			 * @return the principalURI
			 * @throws Exception
			 */
			public String getPrincipalURI()
			throws Exception
			{
				return (String)getPreferenceValue("principalURI", String.class);
			}
			/** Sets the CAD preference: The principalURI of the user that should be modified.
			 * 
			 * @throws Exception
			 */
			public void setPrincipalURI(String principalURI)
			throws Exception
			{
				setPreferenceValue("principalURI", principalURI);
			}	//end principalURI
			
			
			/** Gets the CAD preference: The cancelUrl that is called on the cancel button action.
			 * 
			 * @return the cancelUrl
			 * @throws Exception
			 */
			public String getCancelUrl()
			throws Exception
			{
				return (String)getPreferenceValue("cancelUrl", String.class);
			}
			/** Sets the CAD preference: The cancelUrl that is called on the cancel button action.
			 * 
			 * @throws Exception
			 */
			public void setCancelUrl(String cancelUrl)
			throws Exception
			{
				setPreferenceValue("cancelUrl", cancelUrl);
			}	//end cancelUrl
                        

		        /** Gets the CAD preference: preview.
			 *
			 * @return the preview
			 * @throws Exception
			 */
			public String getPreview()
			throws Exception
			{
				return (String)getPreferenceValue("preview", String.class);
			}
			/** Sets the preference: preview.
			 *
			 * @throws Exception
			 */
			public void setPreview(String preview)
			throws Exception
			{
				setPreferenceValue("preview", preview);
			}	//end preview	
}
