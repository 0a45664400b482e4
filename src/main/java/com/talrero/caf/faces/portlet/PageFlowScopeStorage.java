/*
 * Holds page-flow beans in a map and decides, once per request, whether they have expired. A
 * request counts as expired when its numeric request id is more than one past the last id recorded
 * by touch, unless request attributes ask to keep or reset state. expire evaluates this, marks the
 * request as checked and releases the beans; release also runs when the storage is unbound from a
 * session. The per-request marker is keyed by this object's hash code, so each instance is checked
 * at most once per request.
 */
package com.talrero.caf.faces.portlet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Managed PageFlowScopeStorage bean storage facility
 */
public class PageFlowScopeStorage implements HttpSessionBindingListener {
	
    /**
     * Property SESSION_ATTR.
     */
    public static final String SESSION_ATTR = PageFlowScopeStorage.class.getName();

    /**
     * Property REQUEST_ID_ATTR.
     */
    public static final String REQUEST_ID_ATTR = "rid";

    /**
     * Property REQUEST_KEEP_STATE.
     */
    public static final String REQUEST_KEEP_STATE = "wmp_ks";

    /**
     * Property REQUEST_RESET_STATE.
     */
    public static final String REQUEST_RESET_STATE = "wmp_rs";

    /**
     * Property CHECKED_FLAG.
     */
    protected static final String CHECKED_FLAG = "PageFlowScopeStorage-checked-";

    /**
     * Property m_beans.
     */
    protected Map m_beans = new HashMap(16);

    /**
     * Property m_lastRequestID.
     */
    protected Object m_lastRequestID = null;

    /**
     * Class constructor.
     * 
     * @param facesContext
     */
    public PageFlowScopeStorage(FacesContext facesContext) {
        // Records the incoming request id before marking the request as checked, so a newly
        // created storage is never judged expired in the request that created it.
        touch(facesContext);
        final String flag = CHECKED_FLAG + this.hashCode();
        facesContext.getExternalContext().getRequestMap().put(flag, Boolean.TRUE);
    }

    /**
     * Method getBean.
     * 
     * @param beanName
     * @return Object
     */
    public Object getBean(String beanName) {
        // Reads without taking the lock; returns null for an unknown name.
        return m_beans.get(beanName);
    }

    /**
     * Method setBean.
     * 
     * @param beanName
     * @param bean
     */
    public void setBean(String beanName, Object bean) {
        // Writes are synchronized on the map itself; release copies and clears it under the same
        // lock.
        synchronized (m_beans) {
            m_beans.put(beanName, bean);
        }
    }

    /**
     * Method isExpired.
     * 
     * @param facesContext
     * @return boolean
     */
    public boolean isExpired(FacesContext facesContext) {
        final String flag = CHECKED_FLAG + this.hashCode();
        // The constructor or an earlier expire call already marked this request, so the beans stay
        // valid for the rest of it.
        if (facesContext.getExternalContext().getRequestMap().get(flag) != null) { // Session was already touched for this request
            return false;
        }
        // Request flag to keep the current state
        final Map requestParamMap = facesContext.getExternalContext().getRequestMap();
        // Both flags are looked up among request attributes, not request parameters, and keep wins
        // over reset when both are present.
        if (requestParamMap.containsKey(REQUEST_KEEP_STATE)) {
            return false;
        }

        // Request flag to explicitly reset the current state
        if (requestParamMap.containsKey(REQUEST_RESET_STATE)) {
            return true;
        }
        final Object attrVal = facesContext.getExternalContext().getRequestMap().get(REQUEST_ID_ATTR);
        final String currentRequestID = (attrVal == null) ? null : attrVal.toString();
        // Expired only when both ids exist and the current one is more than one past the last:
        // last 5, current 6 gives 1, not expired; current 7 gives 2, expired. A non-numeric id
        // makes parseInt throw NumberFormatException. This check does not update the last id; only
        // touch does.
        return (m_lastRequestID == null || currentRequestID == null) ? false : ((Integer.parseInt(currentRequestID) - Integer.parseInt(m_lastRequestID.toString())) > 1);
    }

    /**
     * Method touch.
     * 
     * @param facesContext
     */
    public void touch(FacesContext facesContext) {
        final Object rid = facesContext.getExternalContext().getRequestMap().get(REQUEST_ID_ATTR);
        if (rid != null) {
            m_lastRequestID = rid;
        }
    }

    /**
     * Method release.
     */
    public void release() {
        release(null);
    }

    /**
     * Method release.
     * 
     * @param event
     */
    protected void release(HttpSessionBindingEvent event) {
        // NOTE: event guaranteed to be null in expire() context
        final FacesContext facesContext = FacesContext.getCurrentInstance();
        Map beans = null;
        synchronized (m_beans) {
            // Copying under the lock lets the bean listeners be called below without holding it.
            beans = new HashMap(m_beans);
        }
        if (beans != null) {
            // Without a FacesContext, every bean that is a binding listener is notified directly
            // with a null event.
            if (facesContext == null) {
                Iterator it = beans.values().iterator();
                while (it.hasNext()) {
                    final Object bean = it.next();
                    if (bean instanceof HttpSessionBindingListener) {
                        ((HttpSessionBindingListener) bean).valueUnbound(null);
                    }
                }
            }
            else {
                final Map sessionMap = facesContext.getExternalContext().getSessionMap();
                final Iterator it = beans.entrySet().iterator();
                while (it.hasNext()) {
                    final Map.Entry entry = (Map.Entry) it.next();
                    final Object key = entry.getKey();
                    // Beans also stored in the session under the same name are removed from it;
                    // only beans the session did not hold are unbound directly here.
                    Object bean = sessionMap.remove(key);
                    if (bean == null) {
                        bean = entry.getValue();
                        if (bean instanceof HttpSessionBindingListener) {
                            ((HttpSessionBindingListener) bean).valueUnbound(null);
                        }
                    }
                }
            }
        }
        synchronized (m_beans) {
            m_beans.clear();
        }
    }

    /**
     * Method expire.
     * 
     * @param context
     * @return boolean
     */
    public boolean expire(FacesContext context) {
        final String flag = CHECKED_FLAG + this.hashCode();
        if (context.getExternalContext().getRequestMap().get(flag) != null) { // Session was already touched for this request
            return false;
        }
        final boolean expired = isExpired(context);
        // Marks the request before releasing, so further calls in this request return false even
        // after the beans are gone.
        context.getExternalContext().getRequestMap().put(flag, Boolean.TRUE);
        if (!expired) {
            return false;
        }
        release();
        return true;
    }

    /**
     * Method valueBound.
     * 
     * @param event
     */
    public void valueBound(HttpSessionBindingEvent event) {
    }

    /**
     * Method valueUnbound.
     * 
     * @param event
     */
    public void valueUnbound(HttpSessionBindingEvent event) {
        // The event itself is not used by release.
        release(event);
    }

}
