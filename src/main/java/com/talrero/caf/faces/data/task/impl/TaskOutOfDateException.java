package com.talrero.caf.faces.data.task.impl;

import com.talrero.caf.faces.data.ContentProviderException;

/**
 * This exception is thrown when trying to save stale data to Task Engine.
 * This exception is thrown when you try to save data in the past to
 * Task Engine, when that data has been changed in persistent storage by someone else since you read it.
 */
public class TaskOutOfDateException extends ContentProviderException
{
    /**
     * Thrown when stale task data is saved. It adds no state; all four constructors delegate to
     * ContentProviderException.
     */
    public TaskOutOfDateException ()
    {
        super();
    }
    public TaskOutOfDateException (String message, Throwable cause)
    {
        super(message, cause);
    }
    public TaskOutOfDateException (String message)
    {
        super(message);
    }
    public TaskOutOfDateException (Throwable cause)
    {
        super(cause);
    }
}
