/*
 * Extends TaskSearchQuery with a result range, sort settings and permission context for
 * searchTasksIndexed and countTasksIndexed. The inherited filters stay as they are, and the new
 * fields are set through plain setters.
 */
package com.talrero.caf.portalclient.task.task;

public class TaskSearchQueryV2 extends com.talrero.caf.portalclient.task.task.TaskSearchQuery {

	
	private static final long serialVersionUID = 1637060691747551182L;
	
	public int fromIndex = 0;
    /**
     * With the defaults 0 and Integer.MAX_VALUE, the range spans every index an int can reach; the
     * setters accept any values, including a fromIndex above toIndex.
     */
    public int toIndex = Integer.MAX_VALUE;
    public String sortBy;
    public String sortOrder;
    /**
     * checkPermissions, invocationID and principalID are private, default to false, 0 and null,
     * and can be set only through their setters.
     */
    private boolean checkPermissions;
    private long invocationID;
    private String principalID;

	public boolean isCheckPermissions() {
        return checkPermissions;
    }

    public void setCheckPermissions(boolean value) {
        this.checkPermissions = value;
    }

    public int getFromIndex() {
        return fromIndex;
    }

    public void setFromIndex(int value) {
        this.fromIndex = value;
    }

    public long getInvocationID() {
        return invocationID;
    }

    public void setInvocationID(long value) {
        this.invocationID = value;
    }

    public String getPrincipalID() {
        return principalID;
    }

    public void setPrincipalID(String value) {
        this.principalID = value;
    }

    public String getSortBy() {
        return sortBy;
    }

    public void setSortBy(String value) {
        this.sortBy = value;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String value) {
        this.sortOrder = value;
    }

    public int getToIndex() {
        return toIndex;
    }

    public void setToIndex(int value) {
        this.toIndex = value;
    }
    
}
