/*
 * Renders a component as a single img element, taking its src either from a named resource through
 * the JSF ResourceHandler or from the component value. encodeEnd writes the img and
 * writeImageAttributes fills in id, src, alt, class, align and the pass-through attributes listed
 * in the two arrays. The align attribute is read twice: writeCSSClasses turns left and right into
 * float classes, and writeAlignmentAttribute writes every other non-empty value as a plain HTML
 * attribute, so the two checks must stay in step.
 */
package com.talrero.caf.faces.render.html.output;

import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;

import javax.faces.application.FacesMessage;
import javax.faces.application.ProjectStage;
import javax.faces.application.Resource;
import javax.faces.application.ResourceHandler;
import javax.faces.component.UIComponent;
import javax.faces.component.UIGraphic;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * ImageRenderer HTML renderer for the image type of output component.
 */
public class ImageRenderer extends BaseHtmlRenderer
{
	/**<br>UIComponent: javax.faces.Output, com.talrero.caf.faces.Image<br>UIComponent-related attributes passed through to HTML*/
	public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES = {
		"dir", "height", "lang", "longdesc",
		"onclick", "ondblclick", "onkeydown", "onkeypress", 
		"onkeyup", "onmousedown", "onmousemove", "onmouseout", "onmouseover", 
		"onmouseup", "style", "title",
		"usemap", "width"};

	/** UIComponent: com.talrero.caf.faces.Image<br>UIComponent boolean attributes passed through to HTML */
	public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES = {
		"ismap",
	};

	/**
	 * @see javax.faces.render.Renderer#encodeEnd(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
	 */
	@Override
	public void encodeEnd(FacesContext context, UIComponent component)
		throws IOException
	{
		// don't render anything if the component is not visible
		if (!component.isRendered())
		{
			return;
		}

		// The inherited end output is written before the img element.
		super.encodeEnd(context, component);
		ResponseWriter writer = context.getResponseWriter();
		writer.startElement("img", component);
		writeImageAttributes(context, component);
		writer.endElement("img");
	}

	/**
	 * @see com.talrero.caf.faces.render.html.BaseHtmlRenderer#getValue(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
	 */
	@Override
	protected Object getValue(FacesContext context, UIComponent component)
	{
		// Image is a UIGraphic component
		if (component instanceof UIGraphic)
		{
			// A UIGraphic holds its image URL as its value, so the value is read directly instead
			// of through the inherited lookup.
			return ((UIGraphic)component).getValue();
		}
		else
			{
			return super.getValue(context, component);
			}
	}

	/**
	 * @see com.talrero.caf.faces.render.html.BaseHtmlRenderer#writeCSSClasses(javax.faces.context.FacesContext, javax.faces.component.UIComponent)
	 */
	@Override
	protected void writeCSSClasses(FacesContext context, UIComponent component)
		throws IOException
	{
		// Translate align=left and right into CSS float:start/end
		StringBuilder b = null;
		String align = ConvertUtils.toString(component.getAttributes().get("align"));
		if ("left".equals(align))
		{
			// For example align "left" with styleClass "thumb" yields class "caf-float-start
			// thumb".
			b = new StringBuilder(64);
			b.append("caf-float-start");
		}
		else 
			if ("right".equals(align))
		{
			b = new StringBuilder(64);
			b.append("caf-float-end");
		}

		// Add any styleClass that also exists
		String styleClass = ConvertUtils.toString(component.getAttributes().get("styleClass"));
		if (!ConvertUtils.isEmpty(styleClass))
		{
			if (b == null)
			{
				// Without a float class the styleClass is written alone, with no leading space.
				b = new StringBuilder(styleClass);
			}
			else
			{
				b.append(" ").append(styleClass);
			}
		}
		// When align is neither left nor right and there is no styleClass, no class attribute is
		// written.
		if (b != null)
		{
			context.getResponseWriter().writeAttribute("class", b.toString(), null);
		}
	}

	/**
	 * Output the attributes of the <img> element.
	 */
	protected void writeImageAttributes(FacesContext context, UIComponent component)
		throws IOException
	{
		ResponseWriter writer = context.getResponseWriter();

		String id = component.getId();
		// The id attribute appears only when the component reports a non-empty id.
		if (!ConvertUtils.isEmpty(id))
		{
			writer.writeAttribute("id", component.getClientId(context), null);
		}

		String url = getUrl(context, component);
		// A URL that fails the scheme check leaves the img without src; alt is still written,
		// empty when unset.
		if (URLUtils.isSafeURLScheme(url))
		{
			writer.writeAttribute("src", url, null);
		}
		String alt = (String) component.getAttributes().get("alt");
		if (alt == null)
			alt = "";
		writer.writeAttribute("alt", alt, null);
		writeCSSClasses(context,component);

		writeAlignmentAttribute(context, component);
		writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
		writeBooleanAttributes(context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);
	}

	/**
	 * Ensure the 'align' attribute is correct
	 */
	protected void writeAlignmentAttribute(FacesContext context, UIComponent component)
		throws IOException
	{
		// left and right are rendered as CSS float classes instead
		String align = ConvertUtils.toString(component.getAttributes().get("align"));
		// For example align "middle" is written here as align="middle", while "left" and "right"
		// are skipped because writeCSSClasses already turned them into classes.
		if (!ConvertUtils.isEmpty(align) && !"left".equals(align) && !"right".equals(align))
		{
			context.getResponseWriter().writeAttribute("align", align, null);
		}
	}

	/**
	 * Get the url of the image, adapted to the application.
	 */
	protected String getUrl(FacesContext context, UIComponent component)
	{
		String resName = (String) component.getAttributes().get("name");
		ResourceHandler handler = context.getApplication().getResourceHandler();
		// A name attribute takes priority over the value; library may be null and is passed to
		// createResource as it is.
		if (resName != null)
		{
			String libName = (String) component.getAttributes().get("library");
			Resource res = handler.createResource(resName,libName);
			if (res == null)
			{
				// In the Development project stage a missing resource also adds an error message
				// tied to the component client id; in every stage the marker string below is
				// returned as the URL.
				if(context.isProjectStage(ProjectStage.Development))
				{
					String msg = "Unable to find resource " + resName;
					context.addMessage(component.getClientId(context),new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, msg));
				}
				return "RES_NOT_FOUND";
				
			}
			else
			{
				String requestPath = res.getRequestPath();
				return context.getExternalContext().encodeResourceURL(requestPath);
			}
		}
		Object value = getValue(context, component);
		String url = getStringValue(context, component, value);
		// A null or empty value gives an empty URL.
		if (url == null || url.length() == 0)
			return "";
		// A URL the resource handler already recognises as a resource URL is returned unchanged;
		// any other URL goes through the image URL encoding.
		if (handler.isResourceURL(url))
		{
			return url;
		}
		url = URLUtils.encodeImageURL(context, url);
		return url;
	}
}
