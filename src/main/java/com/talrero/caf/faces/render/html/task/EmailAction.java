package com.talrero.caf.faces.render.html.task;

import com.sun.faces.application.MethodExpressionMethodBindingAdapter;
import com.talrero.caf.faces.data.task.impl.TaskContentProvider;
import com.talrero.caf.faces.render.util.Base64;
import com.talrero.caf.faces.render.util.URLUtils;
import com.talrero.caf.faces.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;

/**
 * Builds mailto hrefs whose body ends with a hidden, Base64-serialized block (message ID, action
 * expression, task ID, task type ID) between MAGIC_PREFIX and MAGIC_SUFFIX, and records each
 * rendered action in the request map.
 */
public class EmailAction
{
	/** The {@value} property in {@link javax.faces.context.ExternalContext#getRequestMap()} is the list of action expression strings that correspond to each email action behavior.*/
	public static final String ACTION_LIST = "_actions";
	/** The {@value} property in {@link javax.faces.context.ExternalContext#getRequestMap()} is the message identifier value that is attached to each email action behavior.*/
	public static final String MESSAGE_ID = "_messageID";
	
	/** The value of {@value} is the prefix pattern that marks the beginning of the invisible text included with the body.*/
	public static final String MAGIC_PREFIX = "\r\n\r\n[[[-- ";
	/** The value of {@value} is the suffix pattern that marks the end of the invisible text included with the body.*/
	public static final String MAGIC_SUFFIX = " --]]]";

	/** The implementation of the HREF format.*/
	public static final MessageFormat HREF_TEMPLATE = new MessageFormat("mailto:{0}?subject={1}&body={2}");
	
	/**
	 * The client-based outcome (email action) will use this method to create the href generated for the <code>mailto</code> protocol.
	 * The main purpose of this method is to store <u>every</u> rendered email action instance as an element in a List in the 
	 * request map, and the corresponding MessageID so that a servlet listening to incoming email events
	 * can extract the necessary information to fire up the action properly.
	 * 
	 * @param context The <code>javax.faces.FacesContext</code> of this JSF request.
	 * @param action The method binding associated with the email action.
	 * @param email The email recipient, which can be any valid email address (regardless of Enforcer membership). All recipients must be email addresses, and must be comma delimited.
	 * @param subject The subject of the email.
	 * @param body The optional body content that will be displayed with the action.
	 * @return The string representing the href value for the link, onClick handler, etc.
	 * @throws java.io.IOException If unable to encode the action string.
	 * @deprecated Use {@link #encodeEmailAction(javax.faces.context.FacesContext,javax.el.MethodExpression,String,String,String)} instead.
	 */
	@Deprecated
	public static String encodeEmailAction(FacesContext context, MethodBinding action, String email, String subject, String body) throws IOException
	{
		// Wraps the legacy binding so both overloads share one encoding path and one request-map
		// bookkeeping.
		return encodeEmailAction(context, new MethodExpressionMethodBindingAdapter(action), email, subject, body);
	}
	
	/**
	 * The client-based outcome (email action) will use this method to create the href generated for the <code>mailto</code> protocol.
	 * The main purpose of this method is to store <u>every</u> rendered email action instance as an element in a List in the 
	 * request map, and the corresponding MessageID so that a servlet listening to incoming email events
	 * can extract the necessary information to fire up the action properly.
	 * 
	 * @param context The <code>javax.faces.FacesContext</code> of this JSF request.
	 * @param action The method expression associated with the email action.
	 * @param email The email recipient, which can be any valid email address (regardless of Enforcer membership). All recipients must be email addresses, and must be comma delimited.
	 * @param subject The subject of the email.
	 * @param body The optional body content that will be displayed with the action.
	 * @return The string representing the href value for the link, onClick handler, etc.
	 * @throws java.io.IOException If unable to encode the action string.
	 */
	@SuppressWarnings("deprecation")
	public static String encodeEmailAction(FacesContext context, MethodExpression action, String email, String subject, String body) throws IOException
	{
		// Each part is URI-encoded on its own before templating, so commas, ampersands or question
		// marks in the values cannot break the mailto structure.
		email = URLUtils.encodeURIComponent(email);
		subject = URLUtils.encodeURIComponent(subject);
		body = URLUtils.encodeURIComponent(body);
		
		String taskID = null;
		String taskTypeID = null;
        // Reads the current instance rather than the context parameter, so the request map and EL
        // context always come from the thread's active request.
        FacesContext ctx = FacesContext.getCurrentInstance();
        ELContext elContext = ctx.getELContext();

        ExpressionFactory expressionFactory = ctx.getApplication().getExpressionFactory();

        ValueExpression valueExpression = expressionFactory.createValueExpression(elContext, "#{currentTask}" , Object.class);
        // With no current task, taskID and taskTypeID stay null and are still serialized as null
        // array elements.
        TaskContentProvider tc = (TaskContentProvider)valueExpression.getValue(elContext);
		if (tc != null)
		{
			try 
			{
				// A failure here is logged and swallowed so the link still renders; either ID may
				// then be null.
				taskID = tc.getTaskInfo().getTaskID();
				taskTypeID = tc.getTaskInfo().getTaskTypeID();
			} 
			catch (Exception e)
			{
				LogUtils.log(e);
			}
		}
		
		// Registered before the message ID is acquired; the list order matches render order, one
		// entry per rendered action, duplicates kept.
		addEmailAction(action.getExpressionString());
		long messageID = aquireMessageID(taskID);

		// Order in this array is the layout a reader of the hidden block has to expect: index 0
		// message ID, 1 action expression, 2 task ID, 3 task type ID.
		String[] bodyParams = new String[]{String.valueOf(messageID), action.getExpressionString(), taskID, taskTypeID};
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream writer = new ObjectOutputStream(baos);
		writer.writeObject(bodyParams);
		writer.close();
		baos.close();
		// Base64 keeps the binary Java serialization form printable inside the email body.
		String serialized = new String(Base64.encode(baos.toByteArray()));
		
		// Prefix and suffix are encoded together with the payload, so their line breaks travel as
		// percent escapes in the href.
		serialized = (URLUtils.encodeURIComponent(MAGIC_PREFIX + serialized + MAGIC_SUFFIX));
		
		// The hidden block is appended after the user body; a null body has already passed through
		// encodeURIComponent first.
		body = body + serialized;
		String hrefValue = HREF_TEMPLATE.format(new Object[]{email, subject, body});
		
		return hrefValue;
	}
	
	/**
	 * Adds the action expression to the list of email actions kept in the request map,
	 * creating the list if it does not exist yet.
	 * 
	 * @param action The action expression string to be added.
	 */
    @SuppressWarnings({"unchecked", "cast"})
    private static void addEmailAction(String action)
    {
        Map<String, Object> requestMap = FacesContext.getCurrentInstance().getExternalContext().getRequestMap();
        // The list is shared by every email action rendered in this request.
        List<String> actions = (List<String>)requestMap.get(ACTION_LIST);
        if (actions == null)
        {
        	actions = new ArrayList<String>();
        	requestMap.put(ACTION_LIST, actions);
        }
        actions.add(action);
    }
    
	/**
	 * In order to generate a unique identifier for the reply-click to an email-based action,
	 * a message ID is generated once per request and stored in the request map, so that
	 * every action rendered in the response shares the same ID.
	 * 
	 * @param taskID The <code>String</code> task identifier to be used.
	 * @return The <code>long</code> message identifier that has been acquired.
	 */
    private static long aquireMessageID(String taskID)
    {
    	Map<String, Object> requestMap = FacesContext.getCurrentInstance().getExternalContext().getRequestMap();
    	Long messageID = (Long)requestMap.get(MESSAGE_ID);
    	if (messageID == null)
    	{
    		// Drawn once per request; nextDouble in [0,1) scaled to Long.MAX_VALUE gives a
    		// non-negative value below Long.MAX_VALUE.
    		messageID = (long)(new SecureRandom().nextDouble() * Long.MAX_VALUE);
    		// Stored so later actions in the same request reuse this ID; taskID is not used in the
    		// value.
    		requestMap.put(MESSAGE_ID, messageID);
    	}
    	return messageID;
    }
}
