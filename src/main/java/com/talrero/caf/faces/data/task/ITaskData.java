package com.talrero.caf.faces.data.task;

/**
 * This API uses Java language features to access TaskData from the Process Engine. TaskData is identified by an externally assigned task data ID.
 **/
@Deprecated
public interface ITaskData extends com.talrero.portal.service.task.ITaskData {

}
