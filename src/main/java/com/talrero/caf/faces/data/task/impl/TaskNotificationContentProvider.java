/*
 * Publishes a pub/sub message on behalf of a task and then records an audit entry for it. When
 * m_notifyAssignedUsers is set, publish() takes the source ID from the task client bean's task ID.
 * It then makes sure the request has a usable character encoding and delegates to the inherited
 * publish(). Afterwards it passes the "_messageID" and "_actions" request attributes to the
 * provider from TaskServiceProviderFactory as an audit record, but only when a task client bean is
 * set.
 */
package com.talrero.caf.faces.data.task.impl;

import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.pubsub.PubSubContentProvider;
import com.talrero.caf.faces.data.task.ITaskContentProvider;
import com.talrero.caf.faces.data.task.ITaskServiceProvider;
import com.talrero.caf.faces.util.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskNotificationContentProvider extends PubSubContentProvider
{
    //
    //  Constants
    //
    private static final long serialVersionUID = 1L;


    //
    //  Static Variables
    //

    private static Logger logger =  LoggerFactory.getLogger(TaskNotificationContentProvider.class);
    //
    //  Member Variables
    //

    protected ITaskContentProvider m_taskClientBean;
    /**
     * When true, publish() requires a task client bean and uses its task ID as the source ID. The
     * audit step is skipped when no task client bean is set.
     */
    protected boolean m_notifyAssignedUsers = true;

    //
    //  Constructors
    //
    public TaskNotificationContentProvider ()
    {
        super ();
    }

    //
    //  Public Accessors
    //

    public ITaskContentProvider getTaskClientBean ()
    {
        return m_taskClientBean;
    }
    public void setTaskClientBean (ITaskContentProvider taskClientBean)
    {
        m_taskClientBean = taskClientBean;
    }

    public boolean isNotifyAssignedUsers ()
    {
        return m_notifyAssignedUsers;
    }
    public void setNotifyAssignedUsers (boolean notifyAssignedUsers)
    {
        m_notifyAssignedUsers = notifyAssignedUsers;
    }


    @Override
    public void publish() throws ContentProviderException
    {
        try
        {
            if (m_notifyAssignedUsers)
            {
                // With notification on, a missing task client bean stops the call before anything
                // is published.
                if (m_taskClientBean == null)
                {
                    String message =
                        ContextUtils.localizeMessage (
                            FacesContext.getCurrentInstance(),
                            "com.talrero.caf.faces.data.task.resources.FacesTaskCommonResources",
                            "POP.017.0102",
                            new Object[] {m_taskClientBean},
                            true);
                    throw new ContentProviderException (message);
                }

                // Overwrites the inherited m_sourceID with the task ID before super.publish()
                // runs.
                m_sourceID = m_taskClientBean.getTaskID();
            }
            String enc = FacesContext.getCurrentInstance().getExternalContext().getRequestCharacterEncoding();
            try
            {
                // Probes the encoding by decoding a fixed string with it. A null or unsupported
                // name throws, and the catch then forces UTF-8 on the servlet request before
                // super.publish() runs. A request that is not an HttpServletRequest is left
                // unchanged.
                String test = new String ("test".getBytes(),enc);
            }
            catch (Exception ee)
            {
                logger.debug("Wrong or empty request char encoding: "+ enc);
                Object request = FacesContext.getCurrentInstance().getExternalContext().getRequest();
                if (request instanceof HttpServletRequest)
                {
                    HttpServletRequest req = (HttpServletRequest)request;
                    req.setCharacterEncoding("UTF-8");
                }
            }

            super.publish();
            //addAuditTaskNotification
            Map<String, Object> requestMap = FacesContext.getCurrentInstance().getExternalContext().getRequestMap();
            // These attributes are read only after super.publish(). A missing attribute puts null
            // into the map, while a value of another type throws ClassCastException, which the
            // outer catch wraps.
            Long messageID = (Long)requestMap.get("_messageID");
            List<String> actions = (List<String>)requestMap.get("_actions");
            Map<String, Object> properties = new HashMap<>();
            properties.put("_messageID", messageID);
            properties.put("_actions", actions);

            // Without a task client bean there is no task ID, so the audit step is skipped even
            // though the message was published.
            if (m_taskClientBean != null)
            {
                ITaskServiceProvider tsp = TaskServiceProviderFactory.getTaskServiceProvider();
                // 24 is the audit operation recorded for a sent task notification
                tsp.addTaskAuditRecord ( m_taskClientBean.getTaskID(),
                        24,
                        null, properties);
            }

        }
        catch (Exception e)
        {
            // Every failure, including the missing-bean exception thrown above, is logged and
            // rethrown wrapped in a new ContentProviderException.
            LogUtils.log (e);
            throw new ContentProviderException (e);
        }

    }
}
