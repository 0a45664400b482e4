/*
 * Shared names for task fields, priorities, statuses, audit operations, task tables and JSF
 * bindings, used as keys and codes by the task providers in this package. Priorities, statuses and
 * operations each come in a string form and an int form, mapped to each other by constant name.
 * Extending the portal-level ITaskConstants makes its constants reachable through this interface
 * as well, and TASK_PRIORITY_NONE takes its value from there.
 */
package com.talrero.caf.faces.data.task;

/**
 * Constants used to identify the fields in a task
 * 
 */
public interface ITaskConstants extends com.talrero.portal.service.task.ITaskConstants {

    /**
     * Priority values
     */
    public static final String PRIORITY_NONE = "none";
    /**
     * Priority names; the numeric codes below run from 1 for critical to 4 for low, so a smaller
     * number means a more urgent task.
     */
    public static final String PRIORITY_LOW = "low";
    public static final String PRIORITY_MEDIUM = "medium";
    public static final String PRIORITY_HIGH = "high";
    public static final String PRIORITY_CRITICAL = "critical";
    /**
     * Taken from the portal-level interface rather than fixed here, so it keeps whatever value
     * that interface defines.
     */
    public static final int TASK_PRIORITY_NONE = com.talrero.portal.service.task.ITaskConstants.TASK_PRIORITY_NONE;
    public static final int TASK_PRIORITY_CRITICAL = 1;
    public static final int TASK_PRIORITY_HIGH = 2;
    public static final int TASK_PRIORITY_MEDIUM = 3;
    public static final int TASK_PRIORITY_LOW = 4;

    /**
     * Task status values - 0=new,1=active,2=suspended,3=completed,4=in error,5=cancelled,6=expired,7=scheduled
     */
    public static final String STATUS_UNDEFINED = "undefined";
    /**
     * These strings are not in numeric order, so pair them by name; for example STATUS_ERROR goes
     * with TASK_STATUS_ERROR, which is 4.
     */
    public static final String STATUS_NEW = "new";
    public static final String STATUS_ACTIVE = "active";
    public static final String STATUS_SUSPENDED = "suspended";
    public static final String STATUS_COMPLETED = "completed";
    public static final String STATUS_CANCELLED = "cancelled";
    public static final String STATUS_EXPIRED = "expired";
    public static final String STATUS_SCHEDULED = "scheduled";
    public static final String STATUS_ERROR = "error";

    /**
     * -1 lies outside the 0 to 7 range used by the defined statuses.
     */
    public static final int TASK_STATUS_UNDEFINED = -1;
    public static final int TASK_STATUS_NEW = 0;
    public static final int TASK_STATUS_ACTIVE = 1;
    public static final int TASK_STATUS_SUSPENDED = 2;
    public static final int TASK_STATUS_COMPLETED = 3;
    public static final int TASK_STATUS_ERROR = 4;
    public static final int TASK_STATUS_CANCELLED = 5;
    public static final int TASK_STATUS_EXPIRED = 6;
    public static final int TASK_STATUS_SCHEDULED = 7;

    /**
     * Operation values
     */
    public static final String OPERATION_CREATED = "created";
    /**
     * The rule operation strings share the rule. prefix, and OPERATION_ERROR has the same value as
     * STATUS_ERROR, so a lookup keyed only by the string cannot tell an operation from a status.
     */
    public static final String OPERATION_RESUME = "resume";
    public static final String OPERATION_SUSPEND = "suspend";
    public static final String OPERATION_UPDATE = "update";
    public static final String OPERATION_ERROR = "error";
    public static final String OPERATION_DIST_RULE = "rule.dist";
    public static final String OPERATION_DIST_FILTER_RULE = "rule.dist.filter";
    public static final String OPERATION_TRIGGER_RULE = "rule.trigger";
    public static final String OPERATION_SCHEDULE_RULE = "rule.schedule";
    public static final String OPERATION_DELEGATION_RULE = "rule.delegation";
    public static final String OPERATION_REVERTED = "reverted";
    public static final String OPERATION_ACCEPTED = "accepted";
    public static final String OPERATION_UNACCEPTED = "unaccepted";

    /**
     * These overlap the codes below: START equals RESUME at 1, STOP equals SUSPEND at 2 and
     * ROLLEDBACK equals REVERTED at 14, so a switch over operation codes can hold only one case
     * label for each of these values.
     */
    public static final int TASK_OPERATION_START = 1;
    public static final int TASK_OPERATION_STOP = 2;
    public static final int TASK_OPERATION_ROLLEDBACK = 14;

    /**
     * Numeric operation codes; values are not in declaration order, for example VOTE is 29 while
     * the rule codes sit at 9 to 12.
     */
    public static final int TASK_OPERATION_CREATED = 0;
    public static final int TASK_OPERATION_RESUME = 1;
    public static final int TASK_OPERATION_SUSPEND = 2;
    public static final int TASK_OPERATION_UPDATE = 3;
    public static final int TASK_OPERATION_ERROR = 5;
    public static final int TASK_OPERATION_COMPLETE = 6;
    public static final int TASK_OPERATION_CANCEL = 7;
    public static final int TASK_OPERATION_EXPIRE = 8;
    public static final int TASK_OPERATION_VOTE = 29;
    /**
     * Codes 9 to 12 pair with the rule operation strings: 9 with rule.dist, 10 with rule.trigger,
     * 11 with rule.schedule and 12 with rule.delegation.
     */
    public static final int TASK_OPERATION_DISTRIBUTION_RULE_FIRED = 9;
    public static final int TASK_OPERATION_TRIGGER_RULE_FIRED = 10;
    public static final int TASK_OPERATION_SCHEDULE_RULE_FIRED = 11;

    public static final int TASK_OPERATION_DELEGATION_RULE_FIRED = 12;

    public static final int TASK_OPERATION_REPLY = 13;
    public static final int TASK_OPERATION_REVERTED = 14;

    /**
     * Accept and unaccept take 16 and 17, matching the accepted and unaccepted operation strings.
     */
    public static final int TASK_OPERATION_ACCEPTED = 16;
    public static final int TASK_OPERATION_UNACCEPTED = 17;

    public static final int TASK_OPERATION_ATTACHMENT_ADDED = 18;
    public static final int TASK_OPERATION_ATTACHMENT_UPDATED = 19;
    public static final int TASK_OPERATION_ATTACHMENT_DELETED = 20;

    public static final int TASK_OPERATION_DELEGATION_CHANGED = 21;
    public static final int TASK_OPERATION_ASSIGNMENT_CHANGED = 22;
    public static final int TASK_OPERATION_SINK_REQUEST = 23;

    public static final int TASK_OPERATION_NOTIFICATION = 24;
    /**
     * Attachments and comments order their sub-codes differently: attachment updated is 19 and
     * deleted 20, while comment deleted is 26 and updated 27, so offsets from the ADDED code
     * cannot be reused between the two families.
     */
    public static final int TASK_OPERATION_COMMENT_ADDED = 25;
    public static final int TASK_OPERATION_COMMENT_DELETED = 26;
    public static final int TASK_OPERATION_COMMENT_UPDATED = 27;
    public static final int TASK_OPERATION_UNHANDLED_ERROR = 28;

    // Names of the fields in a Task
    public static final String TASK_FIELD_NAME = "name";
    /**
     * Field keys; a constant's name and value can differ, as TASK_FIELD_ACCEPT_BY_NAME holds
     * acceptedByName and TASK_FIELD_UNACCEPT_FROM_NAME holds unacceptedByName.
     */
    public static final String TASK_FIELD_TASK_ID = "taskID";
    public static final String TASK_FIELD_TASK_TYPE_ID = "taskTypeID";
    public static final String TASK_FIELD_TASK_URL = "taskURL";
    public static final String TASK_FIELD_DESCRIPTION = "description";
    public static final String TASK_FIELD_STATUS = "status";
    public static final String TASK_FIELD_STATUS_NAME = "statusName";
    public static final String TASK_FIELD_ACCEPT_BY_NAME = "acceptedByName";
    public static final String TASK_FIELD_ACCEPT_BY_URI = "acceptedByURI";
    /**
     * The list and CSV forms of accepted-by and assigned-to users are separate keys, so each
     * representation is read under its own name.
     */
    public static final String TASK_FIELD_ACCEPTED_BY_LIST = "acceptedByList";
    public static final String TASK_FIELD_ACCEPT_BY_CSV = "acceptedByCSV";
    public static final String TASK_FIELD_LAST_ACCEPTED_DATE = "lastAcceptedDate";
    public static final String TASK_FIELD_UNACCEPT_FROM_NAME = "unacceptedByName";
    public static final String TASK_FIELD_UNACCEPT_FROM_URI = "unacceptedByURI";
    public static final String TASK_FIELD_ASSIGNED_TO_NAME = "assignedToName";
    public static final String TASK_FIELD_ASSIGNED_TO_URI = "assignedToURI";
    public static final String TASK_FIELD_ASSIGNED_TO_LIST = "assignedToList";
    public static final String TASK_FIELD_ASSIGNED_TO_CSV = "assignedToCSV";
    public static final String TASK_FIELD_DELEGATED_TO_LIST = "delegatedToList";
    public static final String TASK_FIELD_DELEGATED_FROM_LIST = "delegatedFromList";
    public static final String TASK_FIELD_PROCESSED_RULES_LIST = "processedRulesList";
    public static final String TASK_FIELD_PRIORITY = "priority";
    public static final String TASK_FIELD_PRIORITY_NAME = "priorityName";
    public static final String TASK_FIELD_EXPIRE_DATE = "expireDate";
    public static final String TASK_FIELD_LAST_MODIFIED_BY_NAME = "lastModifiedByName";
    public static final String TASK_FIELD_LAST_MODIFIED_BY_URI = "lastModifiedByURI";
    public static final String TASK_FIELD_LAST_MODIFIED_BY = "lastModifiedBy";
    public static final String TASK_FIELD_LAST_MODIFIED_DATE = "lastModifiedDate";
    public static final String TASK_FIELD_LAST_ACCEPTED_BY = "lastAcceptedBy";
    public static final String TASK_FIELD_LAST_ACCEPTED_BY_NAME = "lastAcceptedByName";
    public static final String TASK_FIELD_CREATED_BY_NAME = "createdByName";
    public static final String TASK_FIELD_CREATED_BY_URI = "createdByURI";
    public static final String TASK_FIELD_CREATED_BY = "createdBy";
    public static final String TASK_FIELD_CREATED_DATE = "createdDate";
    /**
     * The task type name and URI use taskDefinition keys; DelegationRuleDisplayProvider reads the
     * same taskDefinitionURI key from rule attributes.
     */
    public static final String TASK_FIELD_TASK_TYPE_NAME = "taskDefinitionName";
    public static final String TASK_FIELD_TASK_TYPE_URI = "taskDefinitionURI";
    public static final String TASK_FIELD_VERSION = "taskVersion";
    public static final String TASK_FIELD_COLLABORATION_PROCESS_ID = "collaborationProcessID";
    public static final String TASK_FIELD_IS_VOTABLE = "isVotable";
    public static final String TASK_FIELD_COLLABORATION_STEP_ID = "collaborationStepID";
    public static final String TASK_FIELD_FOR_PROCESS = "forProcess";
    public static final String TASK_FIELD_PARENT_TASK_ID = "parentTaskID";
    public static final String TASK_FIELD_TASK_DATA = "taskData";
    public static final String TASK_FIELD_PROCESS_INSTANCE_ID = "processInstanceID";
    public static final String TASK_FIELD_ROOT_PROCESS_INSTANCE_ID = "rootProcessInstanceID";
    public static final String TASK_FIELD_PROCESS_MODEL_ID = "processModelID";
    public static final String TASK_FIELD_PROCESS_MODEL_VERSION = "processModelVersion";
    public static final String TASK_FIELD_STEP_ID = "stepID";
    public static final String TASK_FIELD_PROCESS_ITERATION = "processIteration";
    public static final String TASK_FIELD_STEP_ITERATION = "stepIteration";
    public static final String TASK_FIELD_AUDIT_CONTEXT = "auditContext";

    public static final String TASK_AUDIT_VOTE = "voted";
    public static final String TASK_AUDIT_VOTING_FINISHED = "isVotingFinished";

    public static final String TASK_FIELD_CUSTOM_TASK_ID = "customTaskID";
    public static final String TASK_FIELD_ERROR_CODE = "errorCode";
    public static final String TASK_FIELD_ERROR_MESSAGE = "errorMessage";
    public static final String TASK_FIELD_ATTRIBUTES = "attributes";
    /**
     * Computed field on the task data provider indicating whether or not the current user has accepted the task
     */
    public static final String TASK_FIELD_ACCEPTED_BY_CURRENT = "currentUserAccepted";

    /**
     * The space in Fixed Number is part of the value, so a strategy string must match it exactly.
     */
    public static final String TASK_VOTING_STRATEGY_PERCENTAGE = "Percentage";
    public static final String TASK_VOTING_STRATEGY_FIXED_NUMBER = "Fixed Number";
    /**
     * Table name for the Task table.
     */
    public static final String TASK_TABLE_TASK = "T_TASK";
    /**
     * Table name for the Task inbox table.
     */
    public static final String TASK_TABLE_TASK_INBOX = "T_TASK_INBOX";
    /**
     * Prefix for task data property keys
     */
    public static final String TASK_DATA_PROPERTY_PREFIX = "td_";
    /**
     * The prefix forms end in a dot and no closing brace, so a property name and a brace must
     * follow; for example field amount gives #{currentTask.taskData.amount}, while the forms
     * without the dot address the whole object.
     */
    public static final String TASK_DATA_BINDING_PREFIX = "#{currentTask.taskData.";
    public static final String TASK_DATA_BINDING = "#{currentTask.taskData}";
    public static final String TASK_INFO_BINDING_PREFIX = "#{currentTask.taskInfo.";
    public static final String TASK_INFO_BINDING = "#{currentTask.taskInfo}";
    public static final String TASK_TAGS = "tags";

    public static final String TASK_FIELD_CHILD_TASK_COUNT = "childTaskCount";

    /**
     * Field indicating whether the task is mandatory.
     */
    public static final String TASK_FIELD_IS_MANDATORY = "isMandatory";

    public static final String TASK_FIELD_TASK_SCHEDULE_DATE = "taskScheduleDate";
}
