package com.talrero.caf.faces.component.util;

import com.sun.faces.application.ApplicationAssociate;
import com.sun.faces.application.MethodBindingMethodExpressionAdapter;
import com.sun.faces.application.MethodExpressionMethodBindingAdapter;
import com.sun.faces.application.ValueBindingValueExpressionAdapter;
import com.sun.faces.application.ValueExpressionValueBindingAdapter;
import com.sun.faces.context.StateContext;
import com.sun.faces.mgbean.BeanBuilder;
import com.sun.faces.mgbean.BeanManager;
import com.sun.faces.mgbean.ManagedBeanInfo;
import com.talrero.caf.common.ListTools;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.annotations.ExpireWithPageFlow;
import com.talrero.caf.faces.application.MessageUtils;
import com.talrero.caf.faces.bean.search.TextOnlyResponseWriter;
import com.talrero.caf.faces.component.IScopedVariableComponent;
import com.talrero.caf.faces.component.command.html.DisjointForm;
import com.talrero.caf.faces.component.table.IExtendedTable;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.portlet.PageFlowScopeStorage;
import com.talrero.caf.faces.render.util.HTMLUtils;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.caf.portlet.IPortletProvider;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.el.ELException;
import javax.el.ExpressionFactory;
import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.application.FacesMessage;
import javax.faces.component.EditableValueHolder;
import javax.faces.component.NamingContainer;
import javax.faces.component.UICommand;
import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.component.UIForm;
import javax.faces.component.UIInput;
import javax.faces.component.UINamingContainer;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.ConverterException;
import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;
import javax.faces.render.RenderKit;
import javax.faces.render.Renderer;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

/**
 *
 * Utility methods for UIComponent support.
 *
 */

@SuppressWarnings("deprecation")
public class ComponentUtils {
	/**
	 * Flag in request scope to indicate that a view defragment has been computed.
	 */
	protected static final String VIEW_FRAGMENT_SET = "ComponentUtils.VIEW_FRAGMENT_SET";
	
	/**
	 * Attribute to hold a map for quick searching of a component tree,
	 * without invoking tree traversal.
	 */
	protected static final String ATTR_SHADOW_COMPONENT_MAP = "ComponentUtils.ATTR_SHADOW_COMPONENT_MAP#";
	
	/**
	 * The regular expression used to find table row indexes.
	 */
	protected static final Pattern RE_TABLE_ROW_INDEX = Pattern.compile("^\\d+");
	
	/**
	 * The regular expression used to find table row Ids.
	 */
	protected static final Pattern RE_TABLE_ROW_ID = Pattern.compile("^__row([^:]+)");
	
	/**
	 * Renders a component using the Java API. This routine will apply the "rendered" check so the
	 * user does not have to make sure the component is rendered!
	 * @param ctx The context.
	 * @param component The component to render.
	 * @throws java.io.IOException On an I/O exception.
	 * @throws javax.faces.FacesException On a JSF exception.
	 */
	public static void renderComponent(FacesContext ctx, UIComponent component)
			throws IOException, FacesException {
		// Components that are not rendered are skipped, along with all their children.
		if (!component.isRendered()) {
			return;
		}
		if (LogUtils.isLogLevelEnabled(LogUtils.LEVEL_TRACE)) {
			LogUtils.log(LogUtils.LEVEL_TRACE, new StringBuffer(256)
				.append("begin rendering ")
				.append(component.getClass().getName())
				.append(" (").append(component.getId()).append(")")
				.toString());
		}
		try {
			component.encodeBegin(ctx);
			// A component that renders its own children encodes them itself; otherwise each child
			// is rendered here, with its own rendered check.
			if (component.getRendersChildren()) {
				component.encodeChildren(ctx);
			} else {
				List<UIComponent> children = component.getChildren();
				for (int i = 0; i < children.size(); i++) {
					renderComponent(ctx, children.get(i));
				}
			}
			component.encodeEnd(ctx);
		} catch (ConverterException ve) {
			FacesMessage message = ve.getFacesMessage();
			if (message != null) {
				ctx.addMessage(component.getClientId(ctx), message);
			}
		}
		if (LogUtils.isLogLevelEnabled(LogUtils.LEVEL_TRACE)) {
			LogUtils.log(LogUtils.LEVEL_TRACE, new StringBuffer(256)
				.append("end rendering ")
				.append(component.getClass().getName())
				.append(" (").append(component.getId()).append(")")
				.toString());
		}
	}
	
	/**
	 * Renders a component using the Java API. This routine will apply the "rendered" check so the
	 * user does not have to make sure the component is rendered!
	 * @param context The context.
	 * @param component The component to render.
	 * @param writer The writer instance to use. This method will set it into the context for
	 * the duration of the render and revert it when done.
	 * @throws java.io.IOException On an I/O exception.
	 * @throws javax.faces.FacesException On a JSF exception.
	 */
	public static void renderComponent(FacesContext context, UIComponent component, ResponseWriter writer) throws IOException, FacesException {
		ResponseWriter oldWriter = context.getResponseWriter();
		context.setResponseWriter(writer);
		
		// The writer and view fragment are both restored in the finally block, so a failed render
		// leaves the context as it was before.
		UIComponent oldFragment = getCurrentViewFragment(context);
		setCurrentViewFragment(context, component);
		try {
			renderComponent(context, component);
		} finally {
			setCurrentViewFragment(context, oldFragment);
			context.setResponseWriter(oldWriter);
		}
	}
	
	/**
	 * Renders a component using the Java API to a text string.. This routine will apply the "rendered" check so the
	 * user does not have to make sure the component is rendered!
	 * @param ctx The context.
	 * @param component The component to render.
	 * @return The resulting text.
	 * @throws java.io.IOException On an I/O exception.
	 * @throws javax.faces.FacesException On a JSF exception.
	 */
	public static String renderComponentText(FacesContext ctx, UIComponent component)
	throws IOException, FacesException {
		TextOnlyResponseWriter buffer = new TextOnlyResponseWriter();
		renderComponent(ctx, component, buffer);
		return buffer.getText();
	}
	
	/**
	 * Renders a component using the Java API to an HTML string.. This routine will apply the "rendered" check so the
	 * user does not have to make sure the component is rendered!
	 * @param context The context.
	 * @param component The component to render.
	 * @return The resulting HTML.
	 * @throws java.io.IOException On an I/O exception.
	 * @throws javax.faces.FacesException On a JSF exception.
	 */
	public static String renderComponentHTML(FacesContext context, UIComponent component)
	throws IOException, FacesException {
		StringWriter buffer = new StringWriter();
		ResponseWriter writer = HTMLUtils.createHTMLResponseWriter(FacesContext.getCurrentInstance(), buffer);
		renderComponent(context, component, writer);
		return buffer.toString();
	}
	
	/**
	 * For the given UIComponent, find the local value for the given property or the value binding. If neither is found,
	 * return the given default.
	 * @param context The context.
	 * @param component The component to check.
	 * @param name The name of the property or binding.
	 * @param specifiedValue A specified value, if it has been set. Pass null if it has not been specified.
	 * @param defaultValue The default value if neither a property or a value binding has been set.
	 * @return The value or the default value if it can not be found.
	 */
	public static Object getPropertyOrBindingValue(FacesContext context, UIComponent component, String name, Object specifiedValue, Object defaultValue) {
		// A non-null specified value wins over the binding; a binding that evaluates to null falls
		// through to the default.
		if (specifiedValue != null) {
			return specifiedValue;
		}
		ValueExpression valueExpression = component.getValueExpression(name);
		if (valueExpression != null) {
			Object bindingValue = valueExpression.getValue(context.getELContext());
			if (bindingValue != null) {
				return bindingValue;
			}
		}
		return defaultValue;
	}
	
	/**
	 * Apply a value to a binding. If that binding is read only, do nothing.
	 * @param context The current context.
	 * @param component The component.
	 * @param name The name of the binding to set.
	 * @param value The value to set.
	 * @return Returns true if the value was set, false if not.
	 */
	public static boolean setBindingValue(FacesContext context, UIComponent component, String name, Object value) {
		ValueExpression binding = component.getValueExpression(name);
		// A missing or read-only binding returns false without trying to set anything.
		if (binding != null && !binding.isReadOnly(context.getELContext())) {
			try {
				binding.setValue(context.getELContext(), value);
				return true;
			} catch (FacesException | ELException e) {
				context.getExternalContext().log(e.getMessage(), e);
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Hides a suppressed component whose rendered attribute is an expression: the expression is kept in
	 * the saved map and "#{false}" stands in for it until restoreRenderedExpressions puts it back.
	 * @return true if the component has a rendered expression, false if it has none.
	 */
	public static boolean hideRenderedExpression(FacesContext context, UIComponent component, Map<UIComponent, ValueExpression> saved) {
		ValueExpression rendered = component.getValueExpression("rendered");
		if (rendered == null) {
			return false;
		}
		saved.put(component, rendered);
		component.setValueExpression("rendered", context.getApplication().getExpressionFactory()
			.createValueExpression(context.getELContext(), "#{false}", Boolean.class));
		return true;
	}

	/**
	 * Puts back the rendered expressions that hideRenderedExpression saved; the map may be null.
	 */
	public static void restoreRenderedExpressions(Map<UIComponent, ValueExpression> saved) {
		if (saved != null) {
			for (Map.Entry<UIComponent, ValueExpression> entry : saved.entrySet()) {
				entry.getKey().setValueExpression("rendered", entry.getValue());
			}
		}
	}

	/**
	 * Apply a value to a binding. If that binding is read only, do nothing. If setting the value fails,
	 * an error message is reported to the user.
	 * @param context The current context.
	 * @param component The component.
	 * @param name The name of the binding to set.
	 * @param value The value to set.
	 * @return Returns true if the value was set, false if not.
	 */
	public static boolean setBindingValueWithErrorMessage(FacesContext context, UIComponent component, String name, Object value) {
		ValueExpression binding = component.getValueExpression(name);
		if (binding != null && !binding.isReadOnly(context.getELContext())) {
			try {
				binding.setValue(context.getELContext(), value);
				return true;
			} catch (FacesException | ELException e) {
				String clientId = component.getClientId(context);
				String summary = ContextUtils.localizeMessage("POP.016.0042", new Object[]{clientId, name}, true);
				
				StringWriter detail = new StringWriter(1024);
				// The stack trace goes into the message detail only when the system property debug
				// is "true" in any case; otherwise the detail is empty.
				String debugValue = System.getProperty("debug");
				if (StringTools.notEmpty(debugValue) && debugValue.equalsIgnoreCase("true")) {
					PrintWriter pw = new PrintWriter(detail);
					e.printStackTrace(pw);
				}
				
				FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, summary, detail.toString());
				context.addMessage(clientId, message);
				context.getExternalContext().log(e.getMessage(), e);
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Checks the required flag and runs the validators of the input against the given value,
	 * adding error messages and marking the input invalid on failure.
	 */
	public static void baseValidateValue(FacesContext context, UIInput input, Object value) {
		// An input already marked invalid is not validated again and gets no further messages.
		if (!input.isValid()) {
			return;
		}
		// An empty value never reaches the validators; it is only checked against the required
		// flag.
		if (isEmptyValue(value)) {
			if (input.isRequired()) {
				input.setValid(false);
				String requiredMessage = input.getRequiredMessage();
				// A custom required message is used as given; otherwise the standard required
				// message is built with the component's label.
				if (StringTools.notEmpty(requiredMessage)) {
					FacesMessage message = new FacesMessage(FacesMessage.SEVERITY_ERROR, requiredMessage, null);
					context.addMessage(input.getClientId(context), message);
				} else {
					FacesMessage message = MessageUtils.createError(context, "javax.faces.component.UIInput.REQUIRED", new Object[] {
						getLabel(context, input)
					});
					context.addMessage(input.getClientId(context), message);
				}
			}
			return;
		}
		
		// Run the validation process
		Validator[] validators = input.getValidators();
		// All validators run even after one fails, so each failure can add its own message.
		for (int i = 0; i < validators.length; i++) {
			try {
				validators[i].validate(context, input, value);
			} catch (ValidatorException ve) {
				// mark this component as invalid
				input.setValid(false);
				
				String validatorMessageString = input.getValidatorMessage();
				FacesMessage message;
				// A custom validator message replaces the exception's message, and every message
				// added is forced to error severity.
				if (null != validatorMessageString) {
					message = new FacesMessage(FacesMessage.SEVERITY_ERROR, validatorMessageString, validatorMessageString);
				} else {
					message = ve.getFacesMessage();
				}
				if (message != null) {
					message.setSeverity(FacesMessage.SEVERITY_ERROR);
					context.addMessage(input.getClientId(context), message);
				}
			}
		}
	}
	
	/**
	 * Determine if the value passed is empty
	 * @param value The value object
	 * @return boolean
	 */
	public static boolean isEmptyValue(Object value){
		if (value == null) {
			return true;
		}
		// Empty means null, a zero-length string, an empty collection or a zero-length array;
		// whitespace is not empty.
		if (value instanceof String && ((String)value).length() < 1) {
			return true;
		}
		if (value instanceof Collection && ((Collection)value).isEmpty()) {
			return true;
		}
		if (value.getClass().isArray() && Array.getLength(value) < 1){
			return true;
		}

		return false;
	}
	
	
	/**
	 * Returns the JSF style fully qualified id for a component, with the root form as the base.
	 * @param uiComponent The component to generate a fully qualified id for.
	 * @return String The fully qualified id.
	 */
	public static String getFullyQualifiedComponentId(UIComponent uiComponent) {
		return createAbsoluteIdReference(uiComponent);
	}
	
	/**
	 * Test a ID for an absolute JSF id.
	 * @param context The faces context.
	 * @param source The source component.
	 * @param idReference The ID reference to convert.
	 * @return Return the absolute id reference..
	 */
	public static String createAbsoluteIdReference(FacesContext context, UIComponent source, String idReference) {
		UIComponent component = findComponent(context, source, idReference);
		return createAbsoluteIdReference(component);
	}
	
	/**
	 * Given a component, create an absolute JSF id reference to it.
	 * @param uiComponent The component to create the reference for.
	 * @return String The fully qualified id.
	 */
	public static String createAbsoluteIdReference(UIComponent uiComponent) {
		if (uiComponent == null) {
			return null;
		}
		String id = uiComponent.getId();
		// A component without an id has no reference, and null is returned.
		if (StringTools.isEmpty(id)) {
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(":");
		buffer.append(id);
		
		// Walk up the parents looking for just the naming containers
		for (
		UIComponent parent = uiComponent.getParent();
		parent != null;
		parent = parent.getParent()
		) {
			// Only naming container ids are added, each placed before the ids already collected; a
			// form "f" holding "x" gives ":f:x".
			if (parent instanceof NamingContainer) {
				// Append
				buffer.insert(0, ":");
				buffer.insert(1, parent.getId());
			}
		}
		
		return buffer.toString();
	}
	
	/**
	 * Find a UIComponent based on JSF component naming rules. Plain ids are searched in the subtree of the
	 * source and then in the sibling subtrees of each of its ancestors.
	 * @param context The context.
	 * @param source The starting point you wish to search from.
	 * @param reference The reference to use to find the object. Follows JSF reference naming semantics,
	 * with a few convenient additions:
	 * <ul>
	 * <li>A numeric reference selects that row index on a <code>UIData</code> source</li>
	 * <li>__row&lt;id&gt; - selects the row with the given id on an <code>IExtendedTable</code> source</li>
	 * </ul>
	 * @return Returns the UIComponent instance found. If none is found, null is returned.
	 */
	public static UIComponent findComponent(FacesContext context, UIComponent source, String reference) {
		return findComponent(context, source, reference, false);
	}
	
	/**
	 * Find a UIComponent based on JSF component naming rules. Plain ids are searched in the subtree of the
	 * source and then in the sibling subtrees of each of its ancestors.
	 * @param context The context.
	 * @param source The starting point you wish to search from.
	 * @param reference The reference to use to find the object. Follows JSF reference naming semantics,
	 * with a few convenient additions:
	 * <ul>
	 * <li>A numeric reference selects that row index on a <code>UIData</code> source</li>
	 * <li>__row&lt;id&gt; - selects the row with the given id on an <code>IExtendedTable</code> source</li>
	 * </ul>
	 * @param reset Passed on to nested lookups of the naming container path.
	 * @return Returns the UIComponent instance found. If none is found, null is returned.
	 */
	private static UIComponent findComponent(FacesContext context, UIComponent source, String reference, boolean reset) {
		// Assume the view root
		if (source == null) {
			source = context.getViewRoot();
		}
		if (source == null) {
			// Nothing to return
			return null;
		}
		
		if (ConvertUtils.isEmpty(reference)) {
			return null;
		}
		
		int colon = reference.indexOf(':');
		// A leading colon is an absolute reference and is resolved by the standard JSF lookup from
		// the view root.
		if (colon == 0) {
			return source.findComponent(reference);
		}
		
		// If the reference is a numeric index, and the component is a UIData, then select the row
		// and return the component.
		if (RE_TABLE_ROW_INDEX.matcher(reference).matches()) {
			if (source instanceof UIData) {
				UIData data = (UIData)source;
				
				int rowIndex = Integer.parseInt(reference);
				data.setRowIndex(rowIndex);

				return source;
			}
			return null;
		}
		
		// A row id reference selects the row on an extended table; other sources give no match.
		Matcher tableRowIdMatcher = RE_TABLE_ROW_ID.matcher(reference);
		// A whole reference of the form __row followed by an id sets that row on the table and
		// returns the table.
		if (tableRowIdMatcher.matches()) {
			if (source instanceof IExtendedTable) {
				IExtendedTable table = (IExtendedTable)source;
				
				String rowId = tableRowIdMatcher.group(1);
				rowId = HTMLUtils.decodeClientId(rowId);
				table.setRowById(rowId);
				
				return source;
			}
			return null;
		}
		
		// For "a:b" the part before the first colon is found as a naming container and the rest is
		// resolved inside it, one colon at a time.
		if (colon != -1) {
			String containerId = reference.substring(0, colon);
			String subreference = reference.substring(colon + 1);
			
			// Discover the naming container
			UIComponent container = null;
			Matcher containerRowIdMatcher = RE_TABLE_ROW_ID.matcher(containerId);
			// When the container part is a row id on an extended table, the row is set first so
			// the later lookup sees that row's context.
			if (containerRowIdMatcher.matches() && source instanceof IExtendedTable) {
				// Setup the row
				IExtendedTable table = (IExtendedTable)source;
				
				String rowId = containerRowIdMatcher.group(1);
				rowId = HTMLUtils.decodeClientId(rowId);
				
				table.setRowById(rowId);
			}
			// Find the contained component
			container = findComponent(context, source, containerId, reset);
			// A container part that is not a naming container makes the whole reference fail.
			if (!(container instanceof NamingContainer)) {
				return null;
			}
			return findComponent(context, container, subreference, reset);
		}
		
		// Attempt one: if the id can be found in the subtree from which we are currently rendering, return it.
		UIComponent target = findComponentInSubtreeById(context, source, reference);
		if (target != null) {
			return target;
		}
		// Attempt two: iterate from the source upwards, searching the subtree at each level for the given id.
		for (UIComponent ancestor = source; ancestor != null; ancestor = ancestor.getParent()) {
			target = findComponentInSiblingSubtreeById(context, ancestor, reference);
			if (target != null) {
				return target;
			}
		}
		
		// The cached map may be stale.  Clear the shadow map and try again.
		clearShadowComponentMap(context, source);
		target = findComponentInSubtreeById(context, source, reference);
		if (target != null) {
			return target;
		}
		for (UIComponent ancestor = source; ancestor != null; ancestor = ancestor.getParent()) {
			target = findComponentInSiblingSubtreeById(context, ancestor, reference);
			if (target != null) {
				return target;
			}
		}
		
		return null;
	}
	
	/**
	 * Find an id in a single component tree.
	 * @param context The FacesContext
	 * @param source The current component to search.
	 * @param reference The id to match.
	 * @return Return a node, if found. Returns null if no match is found.
	 */
	protected static UIComponent findComponentInSubtreeById(FacesContext context, UIComponent source, String reference) {
		// Test the source itself.
		if (reference.equals(source.getId())) {
			return source;
		}
		
		// Install the node for easier navigation.
		ShadowComponentNode node = getShadowComponentNode(context, source);
		if (node == null) {
			return null;
		}
		
		// Check every node in the subtree for a match.
		for (
		Iterator<List<ShadowComponentNode>> i = node.descendantsAtDepth.iterator();
		i.hasNext();
		) {
			List<ShadowComponentNode> descendantsAtDepth = i.next();
			for (
			Iterator<ShadowComponentNode> j = descendantsAtDepth.iterator();
			j.hasNext();
			) {
				node = j.next();
				if (reference.equals(node.id)) {
					return node.component;
				}
			}
		}
		
		// Didn't find it here.  Leave it to the caller to decide what to do with this.
		return null;
	}
	
	/**
	 * Find an id in a sibiling component tree.
	 * @param context The FacesContext
	 * @param source The component to search.
	 * @param reference The id to match.
	 * @return Return a node, if found. Returns null if no match is found.
	 */
	protected static UIComponent findComponentInSiblingSubtreeById(FacesContext context, UIComponent source, String reference) {
		// Test the source itself.
		if (reference.equals(source.getId())) {
			return source;
		}
		// Must have a parent to search the siblings, so
		// get parent.
		UIComponent parent = source.getParent();
		if (parent == null) {
			return null;
		}
		
		// Search each sibling for the id, skipping the original node.
		for (Iterator<UIComponent> i = parent.getFacetsAndChildren(); i.hasNext();) {
			UIComponent sibling = i.next();
			// The source is skipped because the caller has already searched its subtree.
			if (sibling != source) {
				UIComponent component = findComponentInSubtreeById(context, sibling, reference);
				
				if (component != null) {
					return component;
				}
			}
		}
		
		// Didn't find it here.  Leave it to the caller to decide what to do with this.
		return null;
	}
	
	/**
	 * Used to lay out the component names and their absolute child IDs.
	 */
	protected static class ShadowComponentNode {
		public String id;
		public UIComponent component;
		public List<List<ShadowComponentNode>> descendantsAtDepth = new ArrayList();
	}
	
	/**
	 * Remove the shadowcomponent data from the tree.
	 * @param component The component that marks the beginning of the tree.
	 */
	public static void clearShadowComponentMap(FacesContext context, UIComponent component) {
		// Walks to the root, since the cached map belongs to the whole tree and its entry is keyed
		// by the root's id.
		for (; component.getParent() != null; component = component.getParent());
		
		// The session entry is removed even when it belongs to another root; only a matching map
		// has its nodes emptied.
		ShadowComponentMapCacheEntry entry = (ShadowComponentMapCacheEntry)context
			   		.getExternalContext()
			   		.getSessionMap()
			   		.remove(ATTR_SHADOW_COMPONENT_MAP);
		Map<UIComponent, ShadowComponentNode> map = null;
		if (entry != null && entry.getComponentId().equals(component.getId())) {
			map = entry.getMap();
		}
		if (map == null) {
			return;
		}
		
		// Every node is emptied as well as the map itself, since nodes reference one another
		// through their depth lists.
		for (ShadowComponentNode node: map.values()) {
			node.id = null;
			node.component = null;
			for (List<ShadowComponentNode> nodes: node.descendantsAtDepth) {
				nodes.clear();
			}
			node.descendantsAtDepth.clear();
		}
		map.clear();
	}
	
	/**
	 * For a component, install a map of all the descendants from this component in a
	 * quick-access format. This is used to provide quick lookups based on id, performance enhancements,
	 * and may be removed in place when the view is about to be re-organized. The descendants are arranged by
	 * map so that traversals might happen on other, ruder or as unneeded components are culled out.
	 * @param component The component (discovering the id at the root of the tree) to search for the given map.
	 */
	protected static ShadowComponentNode getShadowComponentNode(FacesContext context, UIComponent component) {
		// A component missing from the cached map means the tree has changed since the map was
		// built, so the map is cleared and rebuilt once; null is still possible if the component
		// is not in its root's tree.
		Map<UIComponent, ShadowComponentNode> shadowComponentMap = getShadowComponentMap(context, component);
		ShadowComponentNode node = shadowComponentMap.get(component);
		if (node != null) {
			return node;
		}
		// Clear and rebuild the tree...
		clearShadowComponentMap(context, component);
		shadowComponentMap = getShadowComponentMap(context, component);
		return shadowComponentMap.get(component);
	}
	
	/**
	 * For a component, install a map of all the descendants from this component in a
	 * quick-access format. This is used to provide quick lookups based on id, performance enhancements,
	 * and may be removed in place when the view is about to be re-organized. The descendants are arranged by
	 * map so that traversals might happen on other, ruder or as unneeded components are culled out.
	 * @param component The component (discovering the id at the root of the tree) to search for the given map.
	 */
	protected static Map<UIComponent, ShadowComponentNode> getShadowComponentMap(FacesContext context, UIComponent component) {
		// Walks to the root, so there is one map per tree, keyed in the session by the root's id.
		for (; component.getParent() != null; component = component.getParent());
		
		// Look for it.
		ShadowComponentMapCacheEntry entry = (ShadowComponentMapCacheEntry)context
		   		.getExternalContext()
		   		.getSessionMap()
		   		.get(ATTR_SHADOW_COMPONENT_MAP);
		Map<UIComponent, ShadowComponentNode> map = null;
		if (entry != null) {
			// If it matches the map, return it.
			if (entry.getMap() != null && entry.getComponentId().equals(component.getId())) {
				return entry.getMap();
			}
			// Kill the orphaned map settings.
			context
	   		.getExternalContext()
	   		.getSessionMap()
	   		.remove(ATTR_SHADOW_COMPONENT_MAP);
		}
		// Need to build it!
		map = new HashMap(64);
		buildShadowComponentMap(map, component, new ArrayList(16));
		
		// Wrap it.
		context
		   		.getExternalContext()
		   		.getSessionMap()
		   		.put(ATTR_SHADOW_COMPONENT_MAP, new ShadowComponentMapCacheEntry(component.getId(), map));
		return map;
	}
	
	/**
	 * For a component, install a map of all the descendants from this component in a
	 * quick-access format. This is used to provide quick lookups based on id, performance enhancements,
	 * and may be removed in place when the view is about to be re-organized. The descendants are arranged by
	 * map so that traversals might happen on other, ruder or as unneeded components are culled out.
	 * @param component The component (discovering the id at the root of the tree) to search for the given map.
	 */
	protected static void buildShadowComponentMap(Map<UIComponent, ShadowComponentNode> map, UIComponent component, List<ShadowComponentNode> ancestors) {
		ShadowComponentNode node = new ShadowComponentNode();
		// Put it in the component map.
		node.component = component;
		node.id = component.getId();
		if (node.id == null) {
			// A missing id is stored as an empty string so lookups can compare ids without a null
			// check.
			node.id = "";
		}
		
		// Now, for our ancestors, we need to install ourself.
		for (int i = 0, l = ancestors.size(); i < l; i++) {
			// The depth is important, so start with the bottom.
			int depth = l - i;
			
			ShadowComponentNode ancestor = ancestors.get(i);
			// Pads the ancestor's depth list so that index depth exists; index 0 is never filled,
			// so a direct child sits at index 1.
			while (ancestor.descendantsAtDepth.size() <= depth) {
				ancestor.descendantsAtDepth.add(new ArrayList(8));
			}
			ancestor.descendantsAtDepth.get(depth).add(node);
		}
		
		// Descend.
		ancestors.add(node);
		for (Iterator<UIComponent> i = component.getFacetsAndChildren(); i.hasNext();) {
			buildShadowComponentMap(map, i.next(), ancestors);
		}
		// Pops this node so siblings visited later do not treat it as an ancestor.
		ancestors.remove(ancestors.size() - 1);
		
		// Go back and put it into the map.
		map.put(component, node);
	}
	
	/**
	 * Given a component, create a client, rendered id reference to the component.
	 * @param context The context.
	 * @param source The starting point you wish to search from.
	 * @param reference The reference to use to find the object. Follows JSF reference naming semantics,
	 * with a few convenient additions:
	 * <ul>
	 * <li value="4">$ - Ignore the naming container addition, take the rest of the string as the literal id</li>
	 * </ul>
	 * @return Returns the ID, if one is found. Returns null if no ID is found.
	 */
	public static String createClientId(FacesContext context, UIComponent source, String reference) {
		// Assume the view root
		if (source == null) {
			source = context.getViewRoot();
		}
		if (ConvertUtils.isEmpty(reference)) {
			return null;
		}
		
		// Shortcut if found
		if (reference.startsWith("$")) {
			// Just shave off the dollar sign
			return reference.substring(1);
		}
		
		// Portal enabling =)
		IPortletProvider pp = (IPortletProvider)context.getExternalContext().getRequestMap().get("portletProvider");
		if (pp != null) {
			// With a portlet provider, "portlet#id" is made into a client id using the portlet's
			// namespace; an unknown portlet falls through to the normal lookup.
			int pound = reference.indexOf('#');
			if (pound != -1) {
				String portlet = reference.substring(0, pound);
				String ns = pp.getPortletNamespace(portlet);
				if (ns != null) {
					// OK, we have a match, convert the id to a true client id and we are done!
					String id = new StringBuffer(reference.length() + 8)
						.append("jsf")
						.append(ns)
						.append(":")
						.append(reference.substring((pound + 1)))
					.toString();
					
					// Encode!
					id = HTMLUtils.encodeClientId(id);
					return id;
				}
			}
		}
		
		UIComponent target = findComponent(context, source, reference);
		if (target != null) {
			return target.getClientId(context);
		} else {
			return null;
		}
	}
	
	/**
	 * Given a set of components, create the client IDs from them.
	 * @param context The context.
	 * @param source The starting point you wish to search from.
	 * @param references The references to use to find the object, separated with commas. Follows JSF reference naming semantics,
	 * with a few convenient additions:
	 * <ul>
	 * <li value="4">$ - Ignore the naming container addition, take the rest of the string as the literal id</li>
	 * </ul>
	 * @return Returns the list of IDs found. References that resolve to no ID are skipped.
	 */
	public static List<String> createClientIdsList(FacesContext context, UIComponent source, String references) {
		// Find all the target components for this object
		if (ConvertUtils.isEmpty(references)) {
			return new ArrayList(0);
		}
		// Pieces first.
		List<String> refs = ListTools.stringToList(references);
		List<String> clientIds = new ArrayList(refs.size());
		for (String ref: refs) {
			String clientId = ComponentUtils.createClientId(context, source, ref);
			if (clientId != null) {
				clientIds.add(clientId);
			}
		}
		return clientIds;
	}
	
	/**
	 * @return Returns true if the current request is an Ajax request.
	 */
	public static boolean isAsyncRequest(FacesContext context){
		return context.getPartialViewContext().isAjaxRequest();
	}

	/**
	 * Find the current view fragment. If there was a refresh/selectLink/etc, this should return the fragment.
	 * @param context The current context.
	 * @return Returns the fragment component, or null if one can not be discovered.
	 */
	@Deprecated
	public static UIComponent getCurrentViewFragment(FacesContext context) {
		// Did we already do this?  If so, jam it out right quick.
		UIComponent fragment = (UIComponent)context.getExternalContext().getRequestMap().get("__vf");
		// The fragment is worked out at most once per request; the flag marks that a lookup found
		// none.
		if (fragment != null) {
			return fragment;
		}
		// Already computed without finding a fragment.
		if (ConvertUtils.isTrue(context.getExternalContext().getRequestMap().get(VIEW_FRAGMENT_SET))) {
			return null;
		}
		// Do it!
		if (context.getPartialViewContext().isAjaxRequest() ) {
			Collection<String> renderIds = context.getPartialViewContext().getRenderIds();
			// On an Ajax request the first render id that resolves to a component becomes the
			// fragment.
			if(renderIds != null && !renderIds.isEmpty()){
				String[] ids = renderIds.toArray(new String[renderIds.size()]);
				List<UIComponent> toRender = new ArrayList<>();
				for (String string : ids) {
					UIComponent c = ComponentUtils.findComponent(context, context.getViewRoot(), string);
					if(c != null) {
						toRender.add(c);
					}
				}
				if(!toRender.isEmpty()){
					ComponentUtils.setCurrentViewFragment(context, toRender.get(0));
				}
			}
		}
		// Flag that we already did this calculation.
		context.getExternalContext().getRequestMap().put(VIEW_FRAGMENT_SET, Boolean.TRUE);
		// This returns the stored fragment, including one just set by this calculation.
		return (UIComponent)context.getExternalContext().getRequestMap().get("__vf");
	}
	
	/**
	 * Find the current view fragment. If there was a refresh/selectLink/etc, this should return the fragment.
	 * @param context The current context.
	 * @return Returns the fragment component, or null if one can not be discovered.
	 */
	@Deprecated
	public static UIComponent getCurrentViewFragmentReinitialized(FacesContext context) {
		// Did we already do this?  If so, jam it out right quick.
		UIComponent fragment = getCurrentViewFragment(context);
		if (fragment == null) {
			return null;
		}
		// Look it up again from the request parameter.
		String vf = ConvertUtils.toString(context.getExternalContext().getRequestParameterMap().get("__vf"));
		return findComponent(context, context.getViewRoot(), vf, true);
	}
	
	/**
	 * Set the current view fragment.
	 * @param context The current context.
	 * @param component The component to use for rendering.
	 */
	public static void setCurrentViewFragment(FacesContext context, UIComponent component) {
		if (component == null) {
			// Reset
			context.getExternalContext().getRequestMap().remove("__vf");
			context.getExternalContext().getRequestMap().remove("__vfid");
		} else {
			context.getExternalContext().getRequestMap().put("__vf", component);
			// The client id is stored next to the component so both request entries are set and
			// removed together.
			context.getExternalContext().getRequestMap().put("__vfid", component.getClientId(context));
		}
	}
	
	private static void applyAnnotations(FacesContext ctx, String rendererType, UIComponent c){
		if((c == null) || (ctx == null)) {
			return;
		}
		ApplicationAssociate associate = ApplicationAssociate.getCurrentInstance();
		associate.getAnnotationManager().applyComponentAnnotations(ctx, c);
		
		if(rendererType != null) {
			RenderKit rk = ctx.getRenderKit();
			Renderer r = null;
			if (rk != null) {
				// The renderer type is set and its annotations applied only when the render kit
				// has a renderer for the component's family; otherwise a message is logged when
				// that log level is on.
				r = rk.getRenderer(c.getFamily(), rendererType);
				if (r != null) {
					c.setRendererType(rendererType);
					associate.getAnnotationManager().applyRendererAnnotations(ctx, r, c);
				}
			}
			if ((rk == null) || (r == null)) {
				if (LogUtils.isLogLevelEnabled(LogUtils.LEVEL_TRACE)) {
					LogUtils.log(LogUtils.LEVEL_TRACE,
							MessageFormat.format("Unable to create Renderer with rendererType {0} for component with component type of {1}",
							rendererType,
							c.getFamily())
					);
				}
			}
		}
	}
	
	/**
	 * This is a helper class that applies the AnnotationManager annotations
	 * to the component and its renderer, and optionally to all of its facets and children.
	 * @param context the FacesContext.
	 * @param component the UIComponent instance to apply the annotations
	 * @param deep if true, the annotations are also applied to all facets and children
	 */
	public static void applyAnnotations(FacesContext context, UIComponent component, boolean deep){
		//Apply the annotations configured for the component and renderer on this class to the component and renderer
		applyAnnotations(context, component.getRendererType(), component);
		//Check if we've been asked to do the same for the childs and anotations
		if(deep){
			Iterator<UIComponent> facetsAndChildren = component.getFacetsAndChildren();
			if(facetsAndChildren != null){
				while (facetsAndChildren.hasNext()) {
					UIComponent next = facetsAndChildren.next();
					applyAnnotations(context, next, deep);
				}
			}
		}
	}
	
	/**
	 * Make a copy of a component. This version does a deep copy, and uses state and annotations.
	 * @param context The current FacesContext.
	 * @param sourceComponent the component to copy.
	 * @return Copy of the source component
	 * @throws InstantiationException thrown if the copied component cannot be instantiated.
	 * @throws IllegalAccessException thrown if the copied component cannot be accessed.
	 */
	public static UIComponent copyComponent(FacesContext context, UIComponent sourceComponent)
	throws InstantiationException, IllegalAccessException {
		UIComponent copiedComponent = null;
		
		copiedComponent = (UIComponent)sourceComponent.getClass().newInstance();
		ComponentUtils.applyAnnotations(context, sourceComponent.getRendererType(),copiedComponent);
		
		Map<String, Object> sourceComponentAttributes;
		sourceComponentAttributes = sourceComponent.getAttributes();
		// The facelets mark id and dynamic-component attributes are taken off the source before
		// its state is saved, so the copy does not carry them, and they are put back in the
		// finally block whether or not saving succeeds.
		Object faceletsMarkId = sourceComponentAttributes.remove("com.sun.faces.facelets.MARK_ID");
		Object dynamicComponent = sourceComponentAttributes.remove("com.sun.faces.DynamicComponent");
		boolean initialStateWasMarked = sourceComponent.initialStateMarked();
		Object savedState = null;
		Object transientState = null; // restoreTransientState just requires an empty object
		
		try{
			// Clearing the initial-state mark makes saveState return the full state rather than a
			// delta, which restoreState on a fresh instance needs; the mark is restored afterwards
			// only if it was set before.
			sourceComponent.clearInitialState();
			savedState = sourceComponent.saveState(context);
			sourceComponent.saveTransientState(context);
		} finally {
			if (faceletsMarkId != null) {
				sourceComponentAttributes.put("com.sun.faces.facelets.MARK_ID", faceletsMarkId);
			}
			if (dynamicComponent != null) {
				sourceComponentAttributes.put("com.sun.faces.DynamicComponent", dynamicComponent);
			}
			if (initialStateWasMarked) {
				sourceComponent.markInitialState();
			}
		}
		
		copiedComponent.restoreState(context, savedState);
		copiedComponent.restoreTransientState(context, transientState);
		
		StateContext stateCtx = StateContext.getStateContext(FacesContext.getCurrentInstance());
		boolean originalTrackViewModifications = stateCtx.trackViewModifications();
		try {
			// Child and facet edits on the copy are made with view-modification tracking off, so
			// they are not recorded as dynamic changes to the view; the previous setting is
			// restored in the finally block.
			stateCtx.setTrackViewModifications(false);
			// The children and facets of the copy are cleared before the recursive copies are
			// added, so nothing that restoreState or annotations put there is kept alongside them.
			copiedComponent.getChildren().clear();
			for (int i = 0, size = sourceComponent.getChildCount(); i < size; i++) {
				UIComponent child = copyComponent(context, sourceComponent.getChildren().get(i));
				copiedComponent.getChildren().add(child);
			}
			copiedComponent.getFacets().clear();
			Map<String, UIComponent> facets = sourceComponent.getFacets();
			for (
					Iterator<Map.Entry<String, UIComponent>> it = facets.entrySet().iterator();
					it.hasNext();
			) {
				Map.Entry<String, UIComponent> entry = it.next();
				String key = entry.getKey();
				UIComponent child = copyComponent(context, entry.getValue());
				copiedComponent.getFacets().put(key, child);
			}
		} finally {
			stateCtx.setTrackViewModifications(originalTrackViewModifications);
		}
		
		return copiedComponent;
	}
	
	/**
	 * Find the default command for this form. First looks for a command marked by the defaultCommand attribute,
	 * then the first rendered command in the chain.
	 * @param context The current context.
	 * @param component The component to inspect for command links and buttons.
	 * @return Return the default command, if one is discovered. If not, return null.
	 */
	public static UICommand findDefaultCommand(FacesContext context, UIComponent component) {
		if (component == null) {
			return null;
		}
		String defaultCommand = ConvertUtils.toString(component.getAttributes().get("defaultCommand"));
		// The value "_none" turns off the default command entirely; a reference that does not
		// resolve to a command falls back to the first rendered command.
		if ("_none".equals(defaultCommand)) {
			return null;
		}
		UIComponent theDefault = findComponent(context, component, defaultCommand);
		UICommand command = null;
		if (theDefault instanceof UICommand) {
			command = (UICommand)theDefault;
		} else {
			command = findFirstCommand(context, component);
		}
		return command;
	}
	
	/**
	 * Find the first command in this chain. Components that are not rendered are skipped.
	 * @param context The current context.
	 * @param component The component to inspect.
	 * @return Returns the first command object discovered, if any. Returns null if no command is found.
	 */
	protected static UICommand findFirstCommand(FacesContext context, UIComponent component) {
		// Push valiables, recorded in a list, afterwards to pop them before leaving this context.
		Map<String, Object> scopedVariables = null;
		try {
			if (component instanceof IScopedVariableComponent) {
				// Scoped variables of a scoped-variable component are pushed before its subtree is
				// searched and popped in the finally block on every path.
				scopedVariables = pushScopedVariables(Collections.singletonList((IScopedVariableComponent)component));
			}
			
			// Skip components that are not rendered.
			if (component == null || !component.isRendered()) {
				return null;
			}
			
			if (component instanceof UICommand) {
				return (UICommand)component;
			}
			
			// For tables, only the facets are searched.
			for (
			Iterator<UIComponent> i = (component instanceof UIData ? component.getFacets().values().iterator() : component.getFacetsAndChildren());
			i.hasNext();
			) {
				UICommand command = findFirstCommand(context, i.next());
				if (command != null) {
					return command;
				}
			}
			
			// No children have a command, no command for you!
			return null;
		} finally {
			if (scopedVariables != null) {
				popScopedVariables(scopedVariables);
			}
		}
	}
	
	/**
	 * Finds the form component for this portlet component.
	 * @param context The FacesContext
	 * @param component The component that is to be searched.
	 * @return The form for this component, or null if none is found.
	 */
	public static UIForm getForm(FacesContext context, UIComponent component) {
		while (component != null) {
			if (component instanceof UIForm) {
				return (UIForm)component;
			}
			component = component.getParent();
		}
		return null;
	}
	
	/**
	 * Get the root component for this component subtree.
	 * @param component The component to use.
	 * @return Returns the root view component.
	 */
	public static UIViewRoot getViewRootForComponent(UIComponent component) {
		UIViewRoot viewRoot = null;
		for(UIComponent c = component; c != null; c = c.getParent()) {
			if (c instanceof UIViewRoot) {
				viewRoot = (UIViewRoot)c;
				break;
			}
		}
		
		return viewRoot;
	}
	
	/**
	 * Reparent all children from one component to another. This is a quick and easy way to copy the
	 * child hierarchy from one component tree to another, for example.
	 * @param source The source component to reparent the components from.
	 * @param destination The destination branch to recieve the children.
	 */
	public static void reparentChildren(UIComponent source, UIComponent destination) {
		List<UIComponent> childrenList = source.getChildren();
		int size = childrenList.size();
		for (int i = 0; i < size; i++) {
			// Always takes index 0 because adding a child to the destination removes it from the
			// source list, so the list shrinks by one each pass; the size is captured before the
			// loop for the same reason.
			UIComponent child = childrenList.get(0);
			destination.getChildren().add(child);
		}
		// The source subtree has changed shape, so any cached shadow map for its tree no longer
		// matches and is dropped.
		clearShadowComponentMap(FacesContext.getCurrentInstance(), source);
	}
	
	/**
	 * Dump a component's attributes into the attributes declaration on another component.
	 * @param source The source component.
	 * @param destination The destination component to recieve the attributes.
	 */
	public static void copyAttributes(UIComponent source, UIComponent destination) {
		for (
		Iterator<Map.Entry<String, Object>> i = source.getAttributes().entrySet().iterator();
		i.hasNext();
		) {
			Map.Entry<String, Object> entry = i.next();
			destination.getAttributes().put(entry.getKey(), entry.getValue());
		}
	}
	
	/**
	 * purge submitted values from the entire component heirarchy
	 * @param form the component to walk
	 */
	public static void clearSubmittedValues(UIComponent form) {
		Iterator<UIComponent> facetsAndChildren = form.getFacetsAndChildren();
		while (facetsAndChildren.hasNext()) {
			UIComponent component = facetsAndChildren.next();
			if (component instanceof EditableValueHolder) {
				((EditableValueHolder)component).setSubmittedValue(null);
			}
			clearSubmittedValues(component);
		}
	}
	
	/**
	 * Strips all <code>UIForm</code> instances from a component tree and replaces them with
	 * <code>UINamingContainer</code> instances.  Especially for templates, the <code>UIForm</code> type
	 * declares too many naming collisions and restrictions; wiping every form instance and replacing
	 * it with a <code>UINamingContainer</code> is the cleanest way to inject a component into the tree
	 * safely.
	 * @param component The component to use as the root for the full search.
	 * The children of the component will also be searched for forms.
	 */
	public static void stripForms(UIComponent component) {
		stripForms(component, true);
	}
	
	/**
	 * Strips all <code>UIForm</code> instances from a component tree and replaces them with
	 * <code>UINamingContainer</code> instances.  Especially for templates, the <code>UIForm</code> type
	 * declares too many naming collisions and restrictions; wiping every form instance and replacing
	 * it with a <code>UINamingContainer</code> is the cleanest way to inject a component into the tree
	 * safely.
	 * @param component The component to use as the root for the full search.
	 * The children of the component will also be searched for forms.
	 */
	public static void stripForms(UIComponent component, boolean skipDisjointForms) {
		// Forms are replaced before their children are visited, so the loop walks the children of
		// the new naming container, which now holds them.
		if (component instanceof UIForm && (!skipDisjointForms || !(component instanceof DisjointForm))) {
			replaceWithNamingContainer(component, component);
		}
		for (Iterator<UIComponent> i = component.getFacetsAndChildren(); i.hasNext();) {
			stripForms(i.next(), skipDisjointForms);
		}
		
	}
	
	/**
	 * Swap out a component with a <code>UINamingContainer</code> instance.  This is most useful so
	 * as to shed <code>UIForm</code> instances to clean up a component tree.
	 * @param original The component to remove.
	 * @param replacement The child component to replace with the container.  Can be null, and in this case
	 * will be the original component, the normal case.  In some cases, you may wish to redirect the
	 * components to a sub component.
	 * @return Returns the naming container inserted.
	 */
	public static UINamingContainer replaceWithNamingContainer(UIComponent original, UIComponent replacement) {
		if (replacement == null) {
			replacement = original;
		}
		
		UINamingContainer namingContainer = new UINamingContainer();
		ComponentUtils.copyAttributes(original, namingContainer);
		namingContainer.setId(original.getId());
		ComponentUtils.reparentChildren(replacement, namingContainer);
		
		UIComponent parent = original.getParent();
		if (parent != null) {
			int index = parent.getChildren().indexOf(original);
			// A component not among the children is looked up in the facets and swapped under the
			// same facet name.
			if (index == -1) {
				Map<String, UIComponent> facets = parent.getFacets();
				if (facets != null) {
					Set<Map.Entry<String,UIComponent>> entrySet = facets.entrySet();
					for(Map.Entry<String, UIComponent> entry: entrySet) {
						if(original.equals(entry.getValue())){
							facets.put(entry.getKey(), namingContainer);
						}
					}
				}
			} else {
				parent.getChildren().remove(index);
				parent.getChildren().add(index, namingContainer);
			}
		}
		return namingContainer;
	}
	
	public static void replaceFormsWithDisjointForms(UIComponent component) {
		if (component instanceof UIForm && !(component instanceof DisjointForm)) {
			replaceWithDisjointForm(component, component);
		}
		for (Iterator<?> i = component.getFacetsAndChildren(); i.hasNext();) {
			replaceFormsWithDisjointForms((UIComponent)i.next());
		}
	}
	
	public static DisjointForm replaceWithDisjointForm(UIComponent original, UIComponent replacement) {
		if (replacement == null) {
			replacement = original;
		}
		
		DisjointForm namingContainer = new DisjointForm();
		ComponentUtils.copyAttributes(original, namingContainer);
		namingContainer.setId(original.getId());
		ComponentUtils.reparentChildren(replacement, namingContainer);
		
		UIComponent parent = original.getParent();
		if (parent != null) {
			int index = parent.getChildren().indexOf(original);
			if (index == -1) {
				Map<String, UIComponent> facets = parent.getFacets();
				if (facets != null) {
					Set<Map.Entry<String,UIComponent>> entrySet = facets.entrySet();
					for(Map.Entry<String, UIComponent> entry: entrySet) {
						if(original.equals(entry.getValue())){
							facets.put(entry.getKey(), namingContainer);
						}
					}
				}
			} else {
				parent.getChildren().remove(index);
				parent.getChildren().add(index, namingContainer);
			}
		}
		return namingContainer;
	}
	
	/**
	 * For a given component, rummage up the component tree looking for IScopedVariableComponent instances.
	 * @param control Control component to begin searching for scoped variable components.
	 * @return list of scoped variable components, outermost ancestor first and the control itself last.
	 */
	public static List<IScopedVariableComponent> getAncestorScopedVariableComponents(UIComponent control) {
		List<IScopedVariableComponent> ancestorTemplates = new ArrayList();
		if (control instanceof IScopedVariableComponent) {
			ancestorTemplates.add((IScopedVariableComponent)control);
		}
		UIComponent component = control.getParent();
		while (component != null) {
			if (component instanceof IScopedVariableComponent) {
				// Ancestors are inserted at the front, giving outermost first and the control
				// last.
				ancestorTemplates.add(0, (IScopedVariableComponent)component);
			}
			component = component.getParent();
		}
		return ancestorTemplates;
	}
	
	/**
	 * For a list of components, press the scoped variables into their storage scope and return a map
	 * for popping the variables afterwords.
	 * @param components List of components to traverse.
	 * @return Map of variables to pop.
	 */
	public static Map<String, Object> pushScopedVariables(List<IScopedVariableComponent> components) {
		FacesContext context = FacesContext.getCurrentInstance();
		Map<String, Object> oldValuesMap = new HashMap();
		for (IScopedVariableComponent importTemplate: components) {
			String var = importTemplate.getScopedVariableName();
			if (!StringTools.isEmpty(var)) {
				// Only the first old value per name is recorded, so when nested components share a
				// name, popping restores the value that was there before any push.
				if (!oldValuesMap.containsKey(var)) {
					Object oldValue = getStoredPageBeanValue(context, var);
					oldValuesMap.put(var, oldValue);
				}
				Object newValue = importTemplate.getScopedVariable();
				setStoredPageBeanValue(context, var, newValue);
			}
		}
		return oldValuesMap;
	}
	
	/**
	 * Pop a set of scoped variables (map of variable names to objects). This map will be restored to
	 * the session, view or request as the old variables were found. This allows for mangaged beans to
	 * be made visible to expressions, but also made invisible when the objects are removed.
	 * @param oldVariablesMap The map of old variable values.
	 */
	public static void popScopedVariables(Map<String, Object> oldVariablesMap) {
		FacesContext context = FacesContext.getCurrentInstance();
		Set<Map.Entry<String,Object>> entrySet = oldVariablesMap.entrySet();
		for(Map.Entry<String, Object> entry: entrySet) {
			String var = entry.getKey();
			setStoredPageBeanValue(context, var, entry.getValue());
		}
	}
	
	/**
	 * Find an object from a stored location. This somewhat mimics the VariableResolver,
	 * which is ostensibly used internally for resolving managed beans, but we need to know
	 * if objects exist in a request/session/view context location to handle our bizzare
	 * object rebinding semantics.
	 * @param facesContext The FacesContext in which to find the managed bean.
	 * @param variableName The name of the managed bean variable to find in Session, View or Request.
	 * @return The managed bean associated with the given name.
	 */
	public static Object getStoredPageBeanValue(FacesContext facesContext, String variableName) {
		ApplicationAssociate applicationAssociate = ApplicationAssociate.getInstance(facesContext.getExternalContext());
		if (applicationAssociate != null) {
			BeanManager beanManager = applicationAssociate.getBeanManager();
			if (beanManager != null) {
				BeanBuilder builder = beanManager.getBuilder(variableName);
				if (builder != null) {
					String scope = builder.getScope();
					// For a session bean in a portlet context, a bean marked to expire with the
					// page flow, by annotation or by a managed property set to "true", is read
					// from page-flow storage instead of the session.
					if ("session".equals(scope)) {
						// Here we make changes for portlet pageflow support.
						boolean isPortletContext = "com.talrero.caf.faces.portlet.PortletFacesContext".equals(facesContext.getClass().getName());
						if (isPortletContext) {
							Class<?> beanClass = builder.getBeanClass();
							boolean expireWithPageFlow = false;
							if (beanClass.getAnnotation(ExpireWithPageFlow.class) != null) {
								expireWithPageFlow = true;
							} else {
								List<ManagedBeanInfo.ManagedProperty> managedProperties = builder.getManagedBeanInfo().getManagedProperties();
								if (managedProperties != null) {
									for (ManagedBeanInfo.ManagedProperty managedProperty : managedProperties) {
										if ("expireWithPageFlow".equals(managedProperty.getPropertyName())) {
											if ("true".equals(managedProperty.getPropertyValue())) {
												expireWithPageFlow = true;
												break;
											}
										}
									}
								}
							}
							if (expireWithPageFlow) {
								return getPageFlowStorage(facesContext).getBean(variableName);
							} else {
								return beanManager.getBeanFromScope(variableName, facesContext);
							}
						} else {
							return beanManager.getBeanFromScope(variableName, facesContext);
						}
					} else {
						return beanManager.getBeanFromScope(variableName, facesContext);
					}
				}
			}
		}
		
		// May be data of some kind...
		Map vars = facesContext.getExternalContext().getRequestMap();
		return vars.get(variableName);
	}
	
	/**
	 * Store an object to the location matching the scope of its managed bean, or to the request
	 * map if no managed bean is declared under that name.
	 * @param facesContext The FacesContext
	 * @param variableName The name of the variable to put into the Session, View or Request scope.
	 * @param newValue The new variable value to set.
	 */
	public static void setStoredPageBeanValue(FacesContext facesContext, String variableName, Object newValue) {
		ApplicationAssociate applicationAssociate = ApplicationAssociate.getInstance(facesContext.getExternalContext());
		if (applicationAssociate != null) {
			BeanManager beanManager = applicationAssociate.getBeanManager();
			if (beanManager != null) {
				BeanBuilder builder = beanManager.getBuilder(variableName);
				if (builder != null) {
					String scope = builder.getScope();
					// Beans with scope none are never stored.
					if ("none".equals(scope)) {
						return;
					}
					if ("application".equals(scope)) {
						facesContext.getExternalContext().getApplicationMap().put(variableName, newValue);
						return;
					}
					if ("session".equals(scope)) {
						// Here we make changes for portlet pageflow support.
						boolean isPortletContext = "com.talrero.caf.faces.portlet.PortletFacesContext".equals(facesContext.getClass().getName());
						if (isPortletContext) {
							Class<?> beanClass = builder.getBeanClass();
							boolean expireWithPageFlow = false;
							if (beanClass.getAnnotation(ExpireWithPageFlow.class) != null) {
								// Annotation used!
								expireWithPageFlow = true;
							} else {
								List<ManagedBeanInfo.ManagedProperty> managedProperties = builder.getManagedBeanInfo().getManagedProperties();
								if (managedProperties != null) {
									for (ManagedBeanInfo.ManagedProperty managedProperty : managedProperties) {
										if ("expireWithPageFlow".equals(managedProperty.getPropertyName())) {
											if ("true".equals(managedProperty.getPropertyValue())) {
												expireWithPageFlow = true;
												break;
											}
										}
									}
								}
							}
							if (expireWithPageFlow) {
								getPageFlowStorage(facesContext).setBean(variableName, newValue);
								return;
							} else {
								facesContext.getExternalContext().getSessionMap().put(variableName, newValue);
								return;
							}
						} else {
							facesContext.getExternalContext().getSessionMap().put(variableName, newValue);
							return;
						}
					}
					if ("view".equals(scope)) {
						facesContext.getViewRoot().getViewMap(true).put(variableName, newValue);
						return;
					}
					if ("request".equals(scope)) {
						facesContext.getExternalContext().getRequestMap().put(variableName, newValue);
						return;
					}
					// A scope given as an expression is evaluated to a map and the value is put
					// there.
					if (scope != null && scope.startsWith("#{")) {
						ExpressionFactory factory = facesContext.getApplication().getExpressionFactory();
						ValueExpression ve = factory.createValueExpression(facesContext.getELContext(), scope, Map.class);
						Map scopeMap = (Map) ve.getValue(facesContext.getELContext());
						scopeMap.put(variableName, newValue);
						return;
					}
				}
			}
		}
		
		// May be data of some kind...
		Map vars = facesContext.getExternalContext().getRequestMap();
		vars.put(variableName, newValue);
	}
	
	public static PageFlowScopeStorage getPageFlowStorage(FacesContext facesContext){
		Map sessionMap = facesContext.getExternalContext().getSessionMap();
		PageFlowScopeStorage pageFlowScopeStorage = (PageFlowScopeStorage)sessionMap.get(PageFlowScopeStorage.SESSION_ATTR);
		if (pageFlowScopeStorage == null) {
			pageFlowScopeStorage = new PageFlowScopeStorage(facesContext);
			sessionMap.put(PageFlowScopeStorage.SESSION_ATTR, pageFlowScopeStorage);
		} else {
			// Existing storage is touched only when its expire check returns true.
			if (pageFlowScopeStorage.expire(facesContext)) {
				pageFlowScopeStorage.touch(facesContext);
			}
		}
		return pageFlowScopeStorage;
	}
	
	/**
	 * Finds the current label for a component through a predictable dance. The label is used
	 * in conversion errors.  If the "label" attribute is set, it is used. Failing this, if the
	 * "label" is bound to a value, the binding is used.  Failing THIS... the client ID is used.
	 * @param context The current faces context.
	 * @param component The component to inspect to decide an appropriate label.
	 * @return Returns the calculated label.
	 */
	public static Object getLabel(FacesContext context, UIComponent component) {
		Object o = component.getAttributes().get("label");
		// An empty string label counts as unset; the label binding itself is returned, not its
		// value, and the client id is the last fallback.
		if (o == null || (o instanceof String && ((String)o).length() == 0)) {
			o = component.getValueExpression("label");
		}
		if (o == null) {
			o = component.getClientId(context);
		}
		return o;
	}
	
	/**
	 * Takes a <code>ValueExpression</code> instance and converts it to a <code>ValueBinding</code>
	 * instance, if a workable instance is discovered.  If an instance is not discovered, then
	 * null is returned.
	 * @param ve The value expression to convert into a value binding for backward compatibility.
	 * @return Returns a <code>ValueBinding</code> instance, if possible.
	 * @deprecated Do your best to do this with ValueExpressions!  Use this if all else fails!
	 */
	@Deprecated
	public static javax.faces.el.ValueBinding wrapExpression(javax.el.ValueExpression ve) {
		Object o = null;
		if (null != ve) {
			// An adapter that already wraps a binding is unwrapped rather than wrapped again; a
			// null expression gives null.
			if (ve.getClass().equals(com.sun.faces.application.ValueExpressionValueBindingAdapter.class)) {
				o = ((com.sun.faces.application.ValueExpressionValueBindingAdapter)ve).getWrapped();
			} else {
				o = new com.sun.faces.application.ValueBindingValueExpressionAdapter(ve);
			}
		}
		return (ValueBinding)o;
	}
	
	/**
	 * Takes a <code>MethodExpression</code> instance and converts it to a <code>MethodBinding</code>
	 * instance, if a workable instance is discovered.  If an instance is not discovered, then
	 * null is returned.
	 * @param me The method expression to convert into a method binding for backward compatibility.
	 * @return Returns a <code>MethodBinding</code> instance, if possible.
	 * @deprecated Do your best to do this with MethodExpressions!  Use this if all else fails!
	 */
	@Deprecated
	public static javax.faces.el.MethodBinding wrapExpression(javax.el.MethodExpression me) {
		Object o = null;
		if (null != me) {
			if (me.getClass().equals(com.sun.faces.application.MethodExpressionMethodBindingAdapter.class)) {
				o = ((com.sun.faces.application.MethodExpressionMethodBindingAdapter)me).getWrapped();
			} else {
				o = new com.sun.faces.application.MethodBindingMethodExpressionAdapter(me);
			}
		}
		return (MethodBinding)o;
	}
}
