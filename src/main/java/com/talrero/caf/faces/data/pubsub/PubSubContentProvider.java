/*
 * Renders a JSF view into a string and publishes it as a notification body through the registered
 * pub/sub service provider. It also supplies the principal ID and type that the inherited
 * subscribe, unsubscribe and lookup calls use. publish temporarily swaps the current
 * FacesContext's view root, response writer and external-context output writer, renders through
 * the default lifecycle, then restores the writer and the view. It must run on a thread with a
 * current FacesContext whose external context is a BaseFacesContext.BaseExternalContext.
 */
package com.talrero.caf.faces.data.pubsub;

import com.talrero.caf.faces.context.BaseFacesContext;
import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.pubsub.impl.PubSubServiceProviderFactory;
import com.talrero.caf.faces.util.LogUtils;

import java.io.StringWriter;

import javax.faces.FactoryFinder;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.servlet.http.HttpServletRequest;

public class PubSubContentProvider extends SubscriptionContentProvider
{
    /**
     * Sent as the notification subject by publish.
     */
    protected String m_notificationSubject;

    /**
     * View ID that publish creates and renders to produce the notification body.
     */
    protected String m_notificationBodyView;

    /**
     * Passed to publishNotification as the source ID.
     */
    protected String m_sourceID;

    /**
     * Principal that the inherited subscription calls act for, together with m_principalType.
     */
    protected String m_principalID;

    /**
     * Meant to hold one of the permitted principal type constants of the base class.
     */
    protected String m_principalType;

    @Override
    public String getPrincipalID()
    {
        return m_principalID;
    }

    @Override
    public String getPrincipalType()
    {
        return m_principalType;
    }

    public void setPrincipalType(String principalType)
    {
        m_principalType = principalType;
    }

    public void setPrincipalID(String userID)
    {
        m_principalID = userID;
    }

    public String getNotificationSubject()
    {
        return m_notificationSubject;
    }

    public void setNotificationSubject(String subject)
    {
        m_notificationSubject = subject;
    }

    public String getNotificationBodyView()
    {
        return m_notificationBodyView;
    }

    public void setNotificationBodyView(String bodyView)
    {
        m_notificationBodyView = bodyView;
    }

    public void publish() throws ContentProviderException
    {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        // Saved so the finally block can put back the caller's render state after the notification
        // render.
        ResponseWriter oldResponseWriter = facesContext.getResponseWriter();
        UIViewRoot oldViewRoot = facesContext.getViewRoot();
        try
        {
            UIViewRoot newView = facesContext
                    .getApplication()
                    .getViewHandler()
                    .createView(facesContext,
                                m_notificationBodyView);
            facesContext.setViewRoot(newView);
            ExternalContext externalContext = facesContext.getExternalContext();
            HttpServletRequest req = (HttpServletRequest) externalContext
                    .getRequest();
            if (req != null)
            {
                // The attribute is set on the live request and is still there after publish
                // returns.
                req.setAttribute("notification", Boolean.TRUE);
            }

            // Clear the response writer so that the render goes to the string writer below.
            LifecycleFactory lifecycleFactory = (LifecycleFactory) FactoryFinder
                    .getFactory(FactoryFinder.LIFECYCLE_FACTORY);
            javax.faces.lifecycle.Lifecycle lifecycle = lifecycleFactory.getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);
            facesContext.setResponseWriter(null);
            StringWriter sw = new StringWriter();
            // This throw happens inside the outer try, so a caller sees it wrapped in
            // ContentProviderException.
            if (!(externalContext instanceof BaseFacesContext.BaseExternalContext))
            {
                throw new IllegalArgumentException("externalContext must be an instanceof BaseExternalContext");
            }
            ((BaseFacesContext.BaseExternalContext)externalContext).setResponseOutputWriter(sw);
            try
            {
                // Render errors are logged and rethrown, so a failed render publishes nothing.
                lifecycle.render(facesContext);
            }
            catch (Throwable t)
            {
                LogUtils.log(t);
                throw new RuntimeException(t);
            }
            finally
            {
                // The output writer is reset to null, not to a saved value, whether or not
                // rendering succeeded.
                if (externalContext instanceof BaseFacesContext.BaseExternalContext)
                {
                    ((BaseFacesContext.BaseExternalContext)externalContext).setResponseOutputWriter(null);
                }
            }
            // The buffer holds exactly what the lifecycle rendered, for example an empty string if
            // the view writes nothing.
            String body = sw.getBuffer().toString();
            PubSubServiceProviderFactory
                    .getProvider()
                    .publishNotification(m_subscriptionID,
                                         m_sourceID,
                                         m_notificationSubject,
                                         body);
        }
        catch (Exception e)
        {
            // Every failure, including the RuntimeException from a failed render and any provider
            // error, reaches the caller as ContentProviderException.
            throw new ContentProviderException(e);
        }
        finally
        {
            facesContext.setResponseWriter(oldResponseWriter);
            // If no view root existed before, the notification view stays set on the context.
            if (oldViewRoot != null)
            {
                facesContext.setViewRoot(oldViewRoot);
            }
        }
    }
}
