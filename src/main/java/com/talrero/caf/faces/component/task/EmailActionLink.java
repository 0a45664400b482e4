/*
 * Output link component that keeps an email address, subject, body and action method expression in
 * the JSF state helper, so each value is saved with the view and can also be given as a value
 * expression. The deprecated MethodBinding accessors only adapt: setAction wraps the binding in a
 * MethodExpressionMethodBindingAdapter, and getAction wraps the stored expression through
 * ComponentUtils.
 */
package com.talrero.caf.faces.component.task;

import com.sun.faces.application.MethodExpressionMethodBindingAdapter;
import com.talrero.caf.faces.component.util.ComponentUtils;

import javax.el.MethodExpression;
import javax.faces.component.html.HtmlOutputLink;
import javax.faces.el.MethodBinding;

public class EmailActionLink extends HtmlOutputLink
{
    /**
     * State helper keys; getters pass a null default to eval, so an unset value reads as null.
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
        // Writes under actionExpression, so both action styles read and write one stored value.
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
