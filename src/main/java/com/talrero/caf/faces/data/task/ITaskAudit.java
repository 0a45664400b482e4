package com.talrero.caf.faces.data.task;

import java.util.Date;
import java.util.Map;

/**
 * One audit entry of a task. It inherits the task constants, so getAuditOperation values can be
 * compared with the TASK_OPERATION_ codes.
 */
public interface ITaskAudit extends ITaskConstants {

    /**
     * Get the ID of this audit entry.
     * 
     * @return
     */
    String getAuditID();

    /**
     * Get the operation associated with this audit entry.
     * 
     * @return
     */
    int getAuditOperation();

    /**
     * Get the date the audit entry was created.
     * 
     * @return
     */
    Date getAuditDate();

    /**
     * Get the URI of the audit entry that was previously applied to this task (for rollback situations).
     * 
     * @return
     */
    String getAuditSourceID();

    /**
     * Get the name of the audit entry that was previously applied to this task (for rollback situations).
     * 
     * @return
     */
    String getAuditSourceName();

    /**
     * Get a Map of the Task Audit properties.
     * 
     * @return
     */
    Map<String, Object> getProperties();

    /**
     * Determine whether this task audit can be rolled back.
     * 
     * @return
     */
    boolean getRollbackAllowed();

}
