package com.talrero.caf.faces.data.task;

/**
 * Base interface for task search queries.
 */
public interface ITaskSearchQueryBase
{
}
