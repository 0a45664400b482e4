/*
 * Supplies a workload result for a workgroup through one content-provider property named result,
 * and leaves the computation to subclasses through calculateResult. Configuration arrives through
 * init as prefixed properties that are mapped onto bean setters. On the first getResult call for a
 * workgroup, the member list can first be narrowed to the users whose next working day, by both
 * corporate and personal calendar, comes earliest. The outcome is then cached per workgroup name
 * for the life of the instance.
 */
package com.talrero.caf.faces.data.task;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.faces.bean.PageFlowScopeAdapter;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.IContentProvider;
import com.talrero.caf.faces.data.calendar.BusinessCalendarModel;
import com.talrero.caf.faces.data.task.impl.ITaskWorkloadProvider;
import com.talrero.caf.rules.IRule;

import java.beans.PropertyDescriptor;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;

public abstract class BaseTaskWorkloadProvider extends PageFlowScopeAdapter implements IContentProvider, ITaskWorkloadProvider {

    /**
     * The only property key exposed; getType, getValue and hasProperty each recognize just this
     * key and answer null or false for any other.
     */
    protected static final String PROPERTY_RESULT = "result";
    protected static final String[] PROPERTY_KEYS = { "result" };

    private int numberOfUsers;
    private String taskID;
    private IRule rule;
    private String workgroup;
    private Object[] workgroupMembers;
    /**
     * Results keyed by workgroup name and never cleared, so replacing workgroupMembers after a
     * result exists for the same workgroup does not change what getResult returns.
     */
    private Map<String, Object> workgroupCache = new HashMap<>();
    private boolean checkAvailability = false;
    private static final String PROPERTY_PREFIX = "distman_";

    @Override
    public void init(Map<String, ?> properties) throws Exception {
        // Only keys starting with distman_ are used; the prefix is stripped and the rest names a
        // bean property, so distman_checkAvailability is converted to that setter's type and
        // passed to setCheckAvailability. The HashMap copy gives typed entries over the wildcard
        // map.
        Iterator<Map.Entry<String, Object>> it = new HashMap<String, Object>(properties).entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            String key = entry.getKey();
            if (key.startsWith(PROPERTY_PREFIX)) {
                String propName = key.substring(PROPERTY_PREFIX.length());
                Object value = entry.getValue();
                PropertyDescriptor pd = ObjectUtil.getPropertyDescriptor(this, propName);
                // Keys whose remainder names no property of this bean are skipped without error.
                if (pd != null) {
                    value = ObjectUtil.convertToType(value, pd.getPropertyType());
                    ObjectUtil.setProperty(this, propName, value);
                }
            }
        }
    }

    public Object[] getPropertyKeys() {
        return PROPERTY_KEYS;
    }

    public Class<?> getType(Object propertyKey) throws PropertyNotFoundException {
        if (PROPERTY_RESULT.equals(propertyKey)) {
            return String.class;
        }
        return null;
    }

    public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException {
        if (PROPERTY_RESULT.equals(propertyKey)) {
            return getResult();
        }
        return null;
    }

    public boolean hasProperty(Object propertyKey) {
        if (PROPERTY_RESULT.equals(propertyKey)) {
            return true;
        }
        return false;
    }

    @Override
    public Object getResult() throws ContentProviderException {
        if (workgroup == null) {
            return null;
        }

        // containsKey rather than a null check, so a null result from calculateResult is also
        // served from the cache.
        if (workgroupCache.containsKey(workgroup)) {
            return (String) workgroupCache.get(workgroup);
        }

        // Runs only on a cache miss and before calculateResult, so the subclass sees the reduced
        // members; the reduction overwrites workgroupMembers and so persists for later calls.
        if (checkAvailability) {
            checkAvailability();
        }

        Object result = calculateResult();
        workgroupCache.put(workgroup, result);
        return result;
    }

    /**
     * Narrows the workgroup members to those whose next available workday is the earliest one.
     */
    protected void checkAvailability() throws ContentProviderException{

        // With no members there is nothing to compare, and get(0) below would have no entry to
        // read.
        if(workgroupMembers == null || workgroupMembers.length == 0){

            return;
        }
        Date currentDate = new Date();
        List<Map.Entry<Object,Date>> resultPrincipals= new ArrayList<>();
        // One calendar model is reconfigured for each member by setUserCalendar and the setters in
        // getNextAvailableDay, so these lookups must stay sequential.
        BusinessCalendarModel calendarProvider = new BusinessCalendarModel();
        calendarProvider.setBaseAdjustment("current day start");

        for(Object userURI:workgroupMembers){

            calendarProvider.setUserCalendar(userURI);
            Map.Entry<Object,Date> userEntry = new AbstractMap.SimpleEntry<Object,Date>(userURI,getNextAvailableDay(calendarProvider,currentDate));
            resultPrincipals.add(userEntry);
        }
        // Ascending by date; List.sort is stable, so members with equal dates keep their input
        // order.
        resultPrincipals.sort(Comparator.comparing(Map.Entry::getValue));

        Date firstEntryDate = resultPrincipals.get(0).getValue();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(firstEntryDate);

        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        int year = calendar.get(Calendar.YEAR);

        // Keeps every member whose date falls on the earliest date's calendar day, in the default
        // time zone, not just one user; for example A on Monday 09:00, B on Monday 14:00 and C on
        // Tuesday leave [A, B]. isSameDay overwrites the shared calendar, which is why year and
        // dayOfYear were read first.
        workgroupMembers = resultPrincipals.stream().filter(e->isSameDay(calendar, e.getValue(),year,dayOfYear)).map(e->e.getKey()).toArray();
    }

    /**
     * Returns the first workday on which the corporate and the personal calendar of the user agree.
     */
    private Date getNextAvailableDay(BusinessCalendarModel calendarProvider, Date baseTime){

        // Each call restarts from baseTime, asking first with the corporate calendar only and then
        // with the personal calendar included, which leaves the model in personal mode.
        calendarProvider.setBaseDateTime(baseTime);

        calendarProvider.setUseUserPersonalCalendar(false);
        Date currentCorpWorkday = calendarProvider.getResultDateTime();

        calendarProvider.setUseUserPersonalCalendar(true);
        Date currentPersonalWorkday = calendarProvider.getResultDateTime();

        if(currentCorpWorkday.getTime()==currentPersonalWorkday.getTime()){

            return currentCorpWorkday;
        }


        boolean isCorpAfterPersonalDate = currentCorpWorkday.after(currentPersonalWorkday);

        // Otherwise retry from the later of the two dates, since no earlier day satisfies both;
        // for example corporate Monday and personal Wednesday restart from Wednesday, and
        // Wednesday is returned once both calendars give it.
        return getNextAvailableDay(calendarProvider,isCorpAfterPersonalDate? currentCorpWorkday : currentPersonalWorkday);
    }

    /**
     * Overwrites the time of the passed calendar, so callers must read any fields they still need
     * before calling.
     */
    private static boolean isSameDay(Calendar calendar, Date entryDate, int year, int dayOfYear){

        calendar.setTime(entryDate);
        return calendar.get(Calendar.DAY_OF_YEAR) == dayOfYear && calendar.get(Calendar.YEAR) == year;
    }

    /**
     * Called for a workgroup until it returns normally, after any narrowing of workgroupMembers;
     * its return value is what getResult caches.
     */
    protected abstract Object calculateResult() throws ContentProviderException;

    @Override
    public String getWorkgroup() {
        return workgroup;
    }

    @Override
    public Object[] getWorkgroupMembers() {
        return workgroupMembers;
    }

    @Override
    public void setWorkgroup(String workgroup) {
        this.workgroup = workgroup;
    }

    @Override
    public void setWorkgroupMembers(Object[] workgroupMembers) {
        this.workgroupMembers = workgroupMembers;
    }

    @Override
    public IRule getRule() {
        return rule;
    }

    @Override
    public void setRule(IRule rule) {
        this.rule = rule;
    }

    @Override
    public String getTaskID() {
        return taskID;
    }

    @Override
    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public boolean isCheckAvailability() {
        return checkAvailability;
    }

    public void setCheckAvailability(boolean checkAvailability) {
        this.checkAvailability = checkAvailability;
    }

    public int getNumberOfUsers() {
        return numberOfUsers;
    }

    public void setNumberOfUsers(int numberOfUsers) {
        this.numberOfUsers = numberOfUsers;
    }
}
