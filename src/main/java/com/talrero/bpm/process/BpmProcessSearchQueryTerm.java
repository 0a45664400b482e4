package com.talrero.bpm.process;

import java.io.Serializable;

/**
 * Search query term for searching process instances
 *
 */
public class BpmProcessSearchQueryTerm  implements Serializable {
  
  /**
   * Equality operator for search filters
   */
  public static final String OPERATOR_EQUALS = "=";
  
  /**
   * Non-equality operator for search filters
   */  
  public static final String OPERATOR_NOT_EQUALS = "<>";
  
  /**
   * "Less" operator for search filters
   */  
  public static final String OPERATOR_LESS = "<";
  
  /**
   * "More" operator for search filters
   */  
  public static final String OPERATOR_MORE = ">";
  
  /**
   * "Equals or more" operator for search filters
   */  
  public static final String OPERATOR_EQUALS_OR_MORE = ">=";
  
  /**
   * "Equals or less" operator for search filters
   */  
  public static final String OPERATOR_EQUALS_OR_LESS = "<=";
  
  /**
   * "In" operator for search filters
   */  
  public static final String OPERATOR_IN = "in";

  /**
   * "Like" operator for search filters
   */  
  public static final String OPERATOR_LIKE = "like";
  
  /**
   * Identifies the field containing the unique (WM internal) instance ID of 
   * an process   
   */
  public static final String FIELD_INSTANCE_ID = "WMPROCESSTASK.INSTANCEID";
  
  /**
   * Identifies the field containing name of an process
   */
  public static final String FIELD_PROCESS_NAME = "WMPROCESSTASK.PROCESSNAME";
  
  /**
   * Identifies the field containing name of a user performing
   * a process step
   */
  public static final String FIELD_TASK_USER = "WMPROCESSTASKUSER.TASKUSER";

  /**
   * Identifies the field containing the unique ID of the performed 
   * process step
   */
  public static final String FIELD_TASK_ID = "WMPROCESSTASKSTEP.TASKID";
  
  /**
   * Identifies the field containing name of a process step
   */
  public static final String FIELD_STEP_NAME = "WMPROCESSTASKSTEP.STEPNAME";

  /**
   * Identifies the field containing the status of a performed 
   * process step
   */
  public static final String FIELD_TASK_STATUS = "WMPROCESSTASKSTEP.TASKSTATUS";
  
  /**
   * Identifies the field containing the internal ID of a task type/process definition
   */
  public static final String FIELD_TASK_TYPE_ID = "WMPROCESSTASKSTEP.TASKTYPEID";
  
  /**
   * Identifies the field containing the status of a process
   * of an instance of a process
   */
  public static final String FIELD_PROCESS_STATUS = "WMPROCESSTASK.STATUS";
  
  /**
   * Identifies the field containing the creator of a process
   * of an instance of a process
   */
  public static final String FIELD_PROCESS_CREATEDBY = "WMPROCESSTASK.CREATEDBY";
  
  /**
   * Identifies the field containing the name of the user who last
   * modified an instance of a process
   */
  public static final String FIELD_PROCESS_LASTMODIFIEDBY = "WMPROCESSTASK.UPDATEDBY";
  
  /**
   * Identifies the field containing the date of the creation of
   * an instance of a process
   */
  public static final String FIELD_PROCESS_CREATEDDATE = "WMPROCESSTASK.CREATEDDATE";

  /**
   * Identifies the field containing the date of the last modification of
   * an instance of a process
   */
  public static final String FIELD_PROCESS_LASTMODIFIEDDATE = "WMPROCESSTASK.UPDATEDDATE";
  
  /**
   * Expected to hold one of the FIELD_ constants, which are written in table.column form such as
   * WMPROCESSTASK.INSTANCEID.
   */
  String field;
  
  /**
   * Expected to hold one of the OPERATOR_ constants; the setter accepts any string without
   * checking it.
   */
  String operator;
  
  /**
   * The value is kept by reference, so changing a mutable value object after it is set also
   * changes the term.
   */
  Object value;

  /**
   * Gets the field  
   */
  public String getField() {
    return field;
  }

  /**
   * Sets the field name
   */
  public void setField(String field) {
    this.field = field;
  }

  /**
   * Gets the operator
   */  
  public String getOperator() {
    return operator;
  }

  /**
   * Sets the operator
   */  
  public void setOperator(String operator) {
    this.operator = operator;
  }

  /**
   * Gets the value
   */
  public Object getValue() {
    return value;
  }

  /**
   * Sets the value
   */  
  public void setValue(Object value) {
    this.value = value;
  }
  
  private static final long serialVersionUID = 1794335261774102918L;

}
