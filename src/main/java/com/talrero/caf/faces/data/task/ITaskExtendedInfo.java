package com.talrero.caf.faces.data.task;

import java.util.Map;

/**
 * Provides some extra methods for the ITaskInfo object.
 */
public interface ITaskExtendedInfo {
    /**
     * Get the version count of the record. This corresponds with the version in the database row
     * 
     * @return
     */
    int getTaskVersionNumber() throws Exception;

    /**
     * Set the version count of the record. This corresponds with the version in the database row
     * 
     * @param version
     */
    void setTaskVersionNumber(int version) throws Exception;

    /**
     * Get a map of all the properties that have changed since the last save.
     */
    Map<String, Object> getChangedProperties();
}
