/*
 * Button component that keeps an email address, subject, body and action method expression in the
 * JSF state helper, so each value survives between requests and can also come from a value
 * expression. The deprecated MethodBinding accessors are adapters over the action expression:
 * setAction wraps the binding in a MethodExpressionMethodBindingAdapter and getAction wraps the
 * stored expression back through ComponentUtils.
 */
package com.talrero.caf.faces.component.task;

import com.sun.faces.application.MethodExpressionMethodBindingAdapter;
import com.talrero.caf.faces.component.output.html.HtmlButton;
import com.talrero.caf.faces.component.util.ComponentUtils;

import javax.el.MethodExpression;
import javax.faces.el.MethodBinding;

public class EmailActionButton extends HtmlButton
{
    /**
     * Keys into the state helper; each getter calls eval with a null default, so an unset property
     * reads as null.
     */
    enum PropertyKeys
    {
        email,
        subject,
        body,
        @Deprecated action,
        actionExpression;
    }
    
    /**
     * @deprecated 
     */
    @Deprecated
    public MethodBinding getAction() 
    {
        return ComponentUtils.wrapExpression(getActionExpression());
    }
    
    public MethodExpression getActionExpression() 
    {
        return (MethodExpression) getStateHelper().eval(PropertyKeys.actionExpression, null);
    }

    /**
     * @deprecated 
     */
    @Deprecated
    public void setAction(MethodBinding action) 
    {
        // Stores under actionExpression, so the old and new action styles share one value.
        setActionExpression(new MethodExpressionMethodBindingAdapter(action));
    }
    
    public void setActionExpression(MethodExpression action) 
    {
        getStateHelper().put(PropertyKeys.actionExpression, action);
    }
    
    public String getEmail()
    {
    	return (String) getStateHelper().eval(PropertyKeys.email, null);
    }
    
    public void setEmail(String email)
    {
    	getStateHelper().put(PropertyKeys.email, email);
    }    
    
    public String getSubject()
    {
    	return (String) getStateHelper().eval(PropertyKeys.subject, null);
    }
    
    public void setSubject(String subject)
    {
    	getStateHelper().put(PropertyKeys.subject, subject);
    }        
    
    public String getBody()
    {
    	return (String) getStateHelper().eval(PropertyKeys.body, null);
    }
    
    public void setBody(String body)
    {
    	getStateHelper().put(PropertyKeys.body, body);
    }
}
