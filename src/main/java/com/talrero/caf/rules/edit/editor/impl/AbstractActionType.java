package com.talrero.caf.rules.edit.editor.impl;

import java.util.HashSet;
import java.util.Set;

/**
 * Action builder that can be limited to some event types through an allow list and a deny list.
 */
public abstract class AbstractActionType extends AbstractExpressionBuilder {
    /**
     * A list of allowed eventTypeIds for this action
     */
    private Set<String> allowedEventTypeIds = new HashSet<String>();
    /**
     * A list of not-allowed eventTypeIds for this action
     */
    private Set<String> notAllowedEventTypeIds = new HashSet<String>();

    /**
     * Both lists start empty, so a new action is allowed for every event type.
     */
    public AbstractActionType() {
    }

    /**
     * @param id
     * @param displayName
     * @param expression
     */
    public AbstractActionType(String id, String displayName, String expression) {
        super(id, displayName, expression);
    }

    /**
     * @return the notAllowedEventTypeIds
     */
    public Set<String> getNotAllowedEventTypeIds() {
        return notAllowedEventTypeIds;
    }

    /**
     * @param notAllowedEventTypeIds
     *                the notAllowedEventTypeIds to set
     */
    public void setNotAllowedEventTypeIds(Set<String> notAllowedEventTypeIds) {
        // Stores the given set itself; passing null makes isAllowedForEventType throw.
        this.notAllowedEventTypeIds = notAllowedEventTypeIds;
    }

    /**
     * @return the allowedEventTypeIds
     */
    public Set<String> getAllowedEventTypeIds() {
        return allowedEventTypeIds;
    }

    /**
     * @param allowedEventTypeIds
     *                the allowedEventTypeIds to set
     */
    public void setAllowedEventTypeIds(Set<String> allowedEventTypeIds) {
        // Stores the given set itself; passing null makes isAllowedForEventType throw.
        this.allowedEventTypeIds = allowedEventTypeIds;
    }

    /*
     * The default behavior is when allowedEventTypeID is not really set,
     * everything will be allowed
     */
    /**
     * 
     * @param eventTypeID
     * @return true if both allowed and not-allowed lists are empty. Otherwise
     *         true only if eventTypeID is not in the not-allowed list and,
     *         when the allowed list is not empty, is in the allowed list.
     * 
     */
    public boolean isAllowedForEventType(String eventTypeID) {
        // if both not-allowed and allowed lists are empty
        if(notAllowedEventTypeIds.isEmpty() && allowedEventTypeIds.isEmpty()){
            // With no lists set, any id, including null, is allowed.
            return true;
        }
        
        // HashSet.contains tolerates null ids, so a null eventTypeID is only matched by a listed
        // null.
        boolean explicitelyNotAllowed = notAllowedEventTypeIds.contains(eventTypeID);
        boolean explicitelyAllowed = allowedEventTypeIds.contains(eventTypeID);
        
        // allowed list is empty, and eventTypeID is not explicitely not-allowed
        if(allowedEventTypeIds.isEmpty())
            return !explicitelyNotAllowed;
        
        // not-allowed list is empty, and eventTypeID is explicitely allowed
        if(notAllowedEventTypeIds.isEmpty())
            return explicitelyAllowed;

        // both not-allowed and allowed lists are not empty 
        return !explicitelyNotAllowed && explicitelyAllowed;
    }
}
