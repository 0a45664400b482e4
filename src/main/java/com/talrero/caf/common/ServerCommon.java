package com.talrero.caf.common;

public class ServerCommon
{
    public final static String MWS_STATE_HEADER_KEY = "MWS_STATE";
    
    public enum MWS_STATE {	BOOTSTRAP, MAINTENANCE};

    public final static String LIBRARY_MODE = "com.talrero.library.mode";
    
    public final static String TASK_ENGINE_LIBRARY_MODE = "task.library.mode.enable";
    
    /**
     * Checks if caf is running in built-in library mode
     * @return true if running library mode
     */
    public static boolean isLibraryMode(){
        // True only when the system property is set to "true", ignoring case.
        return Boolean.getBoolean(LIBRARY_MODE);
    }
    
    public static boolean isTELibrary(){
        boolean bLibMode = isLibraryMode();
        boolean bTELib = "true".equalsIgnoreCase(System.getProperty(TASK_ENGINE_LIBRARY_MODE));
        // True only when both library mode and the task engine property are "true", ignoring case.
        return bLibMode && bTELib;
    }
}
