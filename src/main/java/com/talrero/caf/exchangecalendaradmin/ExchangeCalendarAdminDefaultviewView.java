package com.talrero.caf.exchangecalendaradmin;

import com.talrero.caf.faces.bean.BasePageBean;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;

/**
 * This bean controlls the logic of the "DefaultView" view. It belongs to the
 * managed bean "ExchangeCalendarAdminDefaultviewView".
 */
public class ExchangeCalendarAdminDefaultviewView extends BasePageBean {

	private ExchangeCalendarAdmin exchangeCalendarAdmin = null;
	/**
	 * This is the URI that updateConfiguration passes to acquireURI to find the portlet whose
	 * timestamp is updated.
	 */
	private static final String PORTLET_ID = "/portlet/wm_calendar_admin___exchangecalendaradmin";
	
	public ExchangeCalendarAdmin getExchangeCalendarAdmin() 
	{
		if (exchangeCalendarAdmin == null)
			exchangeCalendarAdmin = (ExchangeCalendarAdmin) resolveExpression("#{ExchangeCalendarAdmin}");
		return exchangeCalendarAdmin;
	}
	
	/**
	 * Preferences are stored first. If storing throws, the portlet's modified timestamp is left
	 * untouched.
	 */
	public void updateConfiguration()
        throws Exception
    {	
        //storing preferences
        getExchangeCalendarAdmin().storePreferences();
        
		//update the timestamp of the portlet configuration
        IThingID portletID = (IThingID) PortalSystem.getPortalSystem().acquireURI(PORTLET_ID);
		// If the URI does not resolve, the saved preferences remain and only the timestamp update
		// is skipped, without an error.
		if(portletID != null)
			portletID.getThing().setModified();
    }
}
