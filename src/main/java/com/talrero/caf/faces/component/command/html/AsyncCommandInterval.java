package com.talrero.caf.faces.component.command.html;

/**
 * A variant of AsyncHiddenCommand that also triggers an action repeatedly at a given interval.
 * 
 */
public class AsyncCommandInterval extends AsyncHiddenCommand {

	public static final String TYPE = "com.talrero.caf.faces.command.async.Interval";

	/**
	 * Default interval in milliseconds: 60 * 1000 = 60000, or one minute.
	 */
	protected static final Integer ONE_MINUTE = new Integer(60 * 1000);
	
	public AsyncCommandInterval() {
        super();
        setRendererType(TYPE);
    }

	enum PropertyKeys {
        interval,
        waitUntilReloaded;             
    }

	/**
	 * @return the interval at which to trigger the action (in milliseconds)
	 */
	public int getInterval() {
		// Any Number is accepted and truncated by intValue(), so a Long of 30000 becomes the int
		// 30000.
		return ((Number) getStateHelper().eval(PropertyKeys.interval, ONE_MINUTE)).intValue();
	}    
	
	public void setInterval(int interval) {
		getStateHelper().put(PropertyKeys.interval, interval);
	}

	/**
	 * @return whether to suppress the next command until the last one has already finished
	 */
	public boolean isWaitUntilReloaded() {
		// Defaults to false, so a new command may fire before the previous one has finished.
		return (Boolean) getStateHelper().eval(PropertyKeys.waitUntilReloaded, Boolean.FALSE);
	}
	
	public void setWaitUntilReloaded(boolean waitUntilReloaded) {
		getStateHelper().put(PropertyKeys.waitUntilReloaded, waitUntilReloaded);
	}

}
