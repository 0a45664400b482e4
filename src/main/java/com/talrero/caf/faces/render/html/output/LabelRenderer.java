package com.talrero.caf.faces.render.html.output;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.util.HTMLUtils;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * LabelRenderer HTML renderer 
 */
@ClientSideModel(function="CAF.Output.Model")
public class LabelRenderer extends BaseHtmlOutputRenderer
{
	/**<br>UIComponent: javax.faces.Output, com.talrero.caf.faces.Label<br>UIComponent-related attributes passed through to HTML*/
	public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES = {
			"accesskey", "dir", "lang",
			"onblur", "onclick", "ondblclick", "onfocus",
			"onkeydown", "onkeypress", "onkeyup",
			"onmousedown", "onmousemove", "onmouseout",
			"onmouseover", "onmouseup",
			"style", "tabindex", "title"};

	/** <br>UIComponent: com.talrero.caf.faces.Label<br>UIComponent boolean attributes passed through to HTML */
	public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES = {
		};

	/**
	 * Render the 'caf-required' class if the labelled component is required
	 * @see com.talrero.caf.faces.render.html.output.BaseHtmlOutputRenderer#writeCSSClasses(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
	 */
	@Override
	protected void writeCSSClasses(FacesContext context, UIComponent component)
		throws IOException
	{
		// The required marker replaces the base class handling and joins the styleClass with
		// "caf-required".
		UIComponent _for = getFor(context,component);
		if ((_for instanceof UIInput) && ((UIInput)_for).isRequired())
		{
			Object styleClass = component.getAttributes().get("styleClass");
			styleClass = (styleClass != null) ?
					styleClass + " caf-required" : "caf-required";
			context.getResponseWriter().writeAttribute("class", styleClass, null);
		}
		else
		{
			super.writeCSSClasses(context, component);
		}
	}

	/**
	 * Write the <label> start element 
	 */
	@Override
	protected void writeStartElement(FacesContext context, UIComponent component) throws IOException
	{
		ResponseWriter writer = context.getResponseWriter();
		writer.startElement("label", component);
	}

	/**
	 * Write the </label> end element
	 */
	@Override
	protected void writeEndElement(FacesContext context, UIComponent component) throws IOException
	{
		ResponseWriter writer = context.getResponseWriter();
		// The separator span always sits just before the closing label, even when the separator
		// attribute is empty.
		writeLabelSeparator(context, component);
		writer.endElement("label");
	}

	/**
	 * Write the attributes of the <label> element 
	 */
	@Override
	protected void writeAttributes(FacesContext context, UIComponent component) throws IOException
	{
		ResponseWriter writer = context.getResponseWriter();

		// The id is written only for an explicit id.
		String id = component.getId();
		if (!ConvertUtils.isEmpty(id))
		{
			writer.writeAttribute("id", component.getClientId(context), null);
		}

		UIComponent _for = getFor(context, component);
		if (_for != null)
		{
			// "for" holds the target's resolved client id, not the raw attribute value.
			writer.writeAttribute("for",_for.getClientId(context),null);
		}

		writeCSSClasses(context, component);
		writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
		writeBooleanAttributes(context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);
	}

	/**
	 * Adds caf-label-text class to the span that wraps the label value
	 * @see com.talrero.caf.faces.render.html.output.BaseHtmlOutputRenderer#writeValue(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
	 */
	@Override
	public void writeValue(FacesContext context, UIComponent component) throws IOException
	{
		ResponseWriter writer = context.getResponseWriter();
		// The value is wrapped in a caf-label-text span, so the text and the separator can be
		// styled separately.
		writer.startElement("span",component);
		writer.writeAttribute("class","caf-label-text", null);
		super.writeValue(context, component);
		writer.endElement("span");

	}

	/**
	 * Render the separator when required
	 */
	protected void writeLabelSeparator(FacesContext context, UIComponent component) throws IOException
	{
		ResponseWriter writer = context.getResponseWriter();
		writer.startElement("span",component);
		writer.writeAttribute("class","caf-label-separator", null);
		String separator = ConvertUtils.toString(component.getAttributes().get("separator"));
		writer.writeText(separator,null);
		writer.endElement("span");
	}

	/**
	 * Obtain the component that this label is for
	 */
	protected UIComponent getFor(FacesContext context, UIComponent component)
	{
		String forId = ConvertUtils.toString(component.getAttributes().get("for"));
		if (ConvertUtils.isEmpty(forId))
			return null;

		// First try finding the client id
		UIComponent _for = ComponentUtils.findComponent(context, component, forId);
		if (_for != null)
			return _for;

		// Then try finding the decoded client id
		String decodedId = HTMLUtils.decodeClientId(forId);
		return ComponentUtils.findComponent(context, null, decodedId);
	}
}
