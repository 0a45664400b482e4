package com.talrero.caf.common;

/**
 * Minimal logger that writes warnings to standard error.
 */
public class Logger {
    
    /**
     * Writes the message unchanged as one line, with no level added.
     */
    public static void warn(String msg) {
        System.err.println(msg);
    }

}
