/*
 * Describes one search term: an operator string, a value of any type, the field names it applies
 * to, and two flags. Arrays of these fill TaskSearchQuery.terms.
 */
package com.talrero.caf.portalclient.task.task;

import java.io.Serializable;

public class TaskSearchQueryTerm implements Serializable 
{

    public String _operator;
    /**
     * Typed Object, so any value can be stored; the class does not check it against the operator.
     */
    public Object value;
    
    public String get_operator() {
        return _operator;
    }

    public void set_operator(String value) {
        this._operator = value;
    }
    
    /**
     * Both flags are private and default to false.
     */
    private boolean caseInsensitive;
	public boolean isCaseInsensitive() {
		return caseInsensitive;
	}
	public void setCaseInsensitive(boolean caseInsensitive)
	{
		this.caseInsensitive = caseInsensitive;
	}
	
	public String[] fields;
	public String[] getFields() {
		return fields;
	}
	public void setFields(String[] fields) {
		this.fields = fields;
	}
	
	private boolean matchedValue;
	public boolean isMatchedValue() {
		return matchedValue;
	}
	public void setMatchedValue(boolean matchedValue) {
		this.matchedValue = matchedValue;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
