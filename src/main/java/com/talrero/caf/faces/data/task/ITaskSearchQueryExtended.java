package com.talrero.caf.faces.data.task;

/**
 * @deprecated use same class from com.talrero.portal.service.task
 */
@Deprecated
public interface ITaskSearchQueryExtended extends com.talrero.portal.service.task.ITaskSearchQueryExtended
{
}
