/*
 * Exposes one delegation rule's attributes to pages as display-ready values: raw strings, user
 * display names, a task type name and dates. The rule is set directly, taken from a table
 * provider's current row, or resolved from a rule URI through the portal rules mechanics. Each
 * getter reads the rule's attribute map under a fixed key and returns null when no rule is held,
 * except isExpired, which always returns a boolean.
 */
package com.talrero.caf.faces.data.task;

import com.talrero.caf.faces.bean.BaseFacesSessionBean;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.ITableContentProvider;
import com.talrero.caf.faces.data.task.impl.TaskServiceProviderFactory;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.caf.rules.IRule;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.rules.IPortalRulesMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.date.DateFields;

import java.util.Date;

public class DelegationRuleDisplayProvider extends BaseFacesSessionBean {
    /**
     * Shared by every getter; null until setRule or setRuleURI supplies a rule.
     */
    protected IRule m_rule = null;

    /**
     * Set the rule from an IRule or from the current row of a table content provider.
     * 
     * @param o
     */
    public void setRule(Object o) {
        // Cleared first so that an argument that is neither a rule nor a table provider whose
        // current row is a rule leaves no rule instead of the previous one.
        m_rule = null;
        if (o != null) {
            if (o instanceof IRule) {
                m_rule = (IRule) o;
            } else if (o instanceof ITableContentProvider) {
                ITableContentProvider prov = (ITableContentProvider) o;

                Object o2 = prov.getCurrentRow();
                if (o2 != null && o2 instanceof IRule) {
                    m_rule = (IRule) o2;
                }
            }
        }
    }

    public void setRuleURI(String ruleUriString) {
        // Unlike setRule, this keeps the current rule when the URI does not resolve to an IThingID
        // or when the lookup throws; failures are reported as a localized page error rather than
        // thrown.
        try {
            IURI ruleURI = PortalSystem.getPortalSystem().acquireURI(ruleUriString);
            if (ruleURI != null && ruleURI instanceof IThingID) {
                IThingID ruleThingID = (IThingID) ruleURI;

                IMechanicsManager mm = (IMechanicsManager) PortalSystem.getComponentProvider(IMechanicsManager.class);
                // The mechanics are looked up by this fixed name and must implement
                // IPortalRulesMechanics, otherwise the cast fails into the catch below and the
                // rule is left unchanged.
                IPortalRulesMechanics ruleMech = (IPortalRulesMechanics) mm.getMechanics("wm_xt_portalrules");

                m_rule = ruleMech.getRuleFromThingID(ruleMech.getRuleBuilder(false), ruleThingID);
            }
        } catch (Exception ex) {
            String msg = TaskProviderUtils.getTaskResource("rule.display.provider.ruleuri.error");
            ContextUtils.error(msg, ex);
        }
    }

    /**
     * Return the IRule.
     */
    public Object getRule() {
        return m_rule;
    }

    /**
     * Return the URI of the original Rule.
     * 
     * @return
     */
    public String getRuleURI() {
        String retVal = null;

        if (m_rule != null) {
            // The thingID attribute may hold an IThingID, returned through toString, or a String;
            // any other type yields null.
            Object o = m_rule.getAttributes().get("thingID");
            if (o != null) {
                if (o instanceof IThingID) {
                    retVal = ((IThingID) o).toString();
                } else if (o instanceof String) {
                    retVal = (String) o;
                }
            }
        }

        return retVal;
    }

    /**
     * Return the task type of the task being distributed.
     * 
     * @return
     */
    public String getTaskTypeID() {
        String retVal = null;

        if (m_rule != null) {
            // The attribute must be a String or the cast throws; its key matches
            // TASK_FIELD_TASK_TYPE_URI in ITaskConstants.
            retVal = (String) m_rule.getAttributes().get("taskDefinitionURI");
        }

        return retVal;
    }

    /**
     * Return the task type name.
     * 
     * @return
     */
    public String getTaskTypeDisplayName() {
        String displayName = null;
        try {
            // Any exception, including from obtaining the task service provider, is logged and
            // leaves the display name null.
            ITaskServiceProvider tp = TaskServiceProviderFactory.getTaskServiceProvider();
            String taskTypeID = getTaskTypeID();
            if (taskTypeID != null) {
                displayName = tp.getTaskTypeName(taskTypeID);
            }
        } catch (Exception e) {
            LogUtils.log(e);
        }
        return displayName;
    }

    /**
     * Get the Delegation Target of this delegation rule.
     * 
     * @return
     */
    public String getDelegateTarget() {
        String retVal = null;

        if (m_rule != null) {
            // Returned as stored, a user identifier string; getDelegateTargetDisplayName turns it
            // into a readable name.
            retVal = (String) m_rule.getAttributes().get("delegationTarget");
        }

        return retVal;
    }

    /**
     * Return the display name of the user that takes over responsibility.
     * 
     * @return
     */
    public String getDelegateTargetDisplayName() {
        String retVal = null;

        if (m_rule != null) {
            retVal = TaskProviderUtils.getUserDisplayName(getDelegateTarget());
        }

        return retVal;
    }

    /**
     * Get the Delegation source of this delegation rule.
     * 
     * @return
     */
    public String getDelegateSource() {
        String retVal = null;

        if (m_rule != null) {
            retVal = (String) m_rule.getAttributes().get("delegationSource");
        }

        return retVal;
    }

    /**
     * Return the display name of the user that is relinquishing responsibility.
     * 
     * @return
     */
    public String getDelegateSourceDisplayName() {
        String retVal = null;

        if (m_rule != null) {
            retVal = TaskProviderUtils.getUserDisplayName(getDelegateSource());
        }

        return retVal;
    }

    /**
     * Return the start date that this rule becomes valid.
     * 
     * @return Date
     */
    public Date getStartDate() {
        Date retVal = null;
        if (m_rule != null) {
            // Parsed with DateFields; besides a missing attribute, the literal string "null" is
            // also treated as no start date.
            String dateString = (String) m_rule.getAttributes().get("fromTimestamp");
            if (dateString != null && !dateString.equals("null")) {
                try {
                    DateFields dateField = DateFields.parse(dateString);
                    retVal = dateField.toDate();
                } catch (Exception ex) {
                    // A parse failure is reported as a page error whose message includes the raw
                    // attribute string, and null is returned.
                    String[] params = new String[] { dateString };
                    String msg = TaskProviderUtils.getTaskResource("rule.display.provider.startdate.error", params);
                    ContextUtils.error(msg, ex);
                }
            }
        }
        return retVal;
    }

    /**
     * Return the end date that this rule expires at.
     * 
     * @return Date
     */
    public Date getEndDate() {
        Date retVal = null;
        if (m_rule != null) {
            // Same handling as getStartDate, for the toTimestamp attribute and with its own error
            // message key.
            String dateString = (String) m_rule.getAttributes().get("toTimestamp");
            if (dateString != null && !dateString.equals("null")) {
                try {
                    DateFields dateField = DateFields.parse(dateString);
                    retVal = dateField.toDate();
                } catch (Exception ex) {
                    String[] params = new String[] { dateString };
                    String msg = TaskProviderUtils.getTaskResource("rule.display.provider.enddate.error", params);
                    ContextUtils.error(msg, ex);
                }
            }
        }
        return retVal;
    }

    /**
     * Determine whether this rule is expired.
     * 
     * @return
     */
    public boolean isExpired() {
        Date now = new Date();
        // Each call reparses the end date, so a malformed value reports its error again on every
        // check.
        Date endDate = getEndDate();

        if (endDate == null) {
            return true;
        } else if (now.after(endDate)) {
            return true;
        }
        return false;
    }

    /**
     * Does nothing; the held rule stays in place.
     */
    protected void release() {
    }
}
