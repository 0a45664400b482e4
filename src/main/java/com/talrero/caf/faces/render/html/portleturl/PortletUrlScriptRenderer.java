/*
 * Writes the body of a script that builds a portlet URL from the component's "portleturl" facet
 * and applies each child parameter to it. It then submits the URL as a form, navigates to it or
 * returns it, depending on the script context. The script declares a url variable, adds one
 * replaceQueryParams statement per child, and ends with a statement chosen by the context. Any
 * failure is logged and rethrown as IOException.
 */
package com.talrero.caf.faces.render.html.portleturl;

import com.talrero.caf.faces.component.portleturl.PortletUrl;
import com.talrero.caf.faces.component.portleturl.PortletUrlScript;
import com.talrero.caf.faces.component.portleturl.PortletUrlScriptParameter;
import com.talrero.caf.faces.render.html.script.BaseScriptRenderer;
import com.talrero.caf.faces.render.util.JSUtils;
import com.talrero.caf.portlet.IPortletURL;

import java.io.IOException;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class PortletUrlScriptRenderer
	extends BaseScriptRenderer {

	@Override
	protected void writeScriptContent(FacesContext context, UIComponent component)
		throws IOException {
	
		try {

			PortletUrlScript urlScript = (PortletUrlScript)component;
			String scriptContext = urlScript.getContext();
			ResponseWriter writer = context.getResponseWriter();
	
			// Obtain the portlet URL facet
			PortletUrl portletUrlComp = (PortletUrl)urlScript.getFacet("portleturl");
	
			IPortletURL portletUrl = null;
	
			if(portletUrlComp != null){
				// The form context always uses an action URL. A different requested type is only
				// logged, not rejected.
				if(scriptContext.equals("form")){
					if("action".equals(portletUrlComp.getType()) == false)
						context.getExternalContext().log("PortletUrl RENDER type may not be used from FORM context, changing to ACTION type");
					portletUrl = portletUrlComp.getPortletUrl("action");
				}
				else
					portletUrl = portletUrlComp.getPortletUrl();
			}
			
			// No facet, or a facet that yields no URL, produces an empty script body.
			if (portletUrl == null)
				return;
	
			writer.write("  var url = '");
			writer.write( JSUtils.quote( portletUrl.toString() ) );
			writer.write("';\r\n");
	
			// write script parameters
	
			List<UIComponent> children = component.getChildren();
	
			for(int i=0; i<children.size(); i++){
				// Every child is cast to PortletUrlScriptParameter, so a child of another type
				// ends in the catch block.
				PortletUrlScriptParameter param = (PortletUrlScriptParameter)children.get(i);
				writeParameter(context,param,null);
				String paramName = JSUtils.identifier(param.getName());
				String portlet = param.getPortlet();
				// Each query key is the target portlet's namespace followed by the parameter
				// identifier, and the value is the script expression with that identifier. For
				// example, namespace ns_ and name id give {'ns_id':id}.
				writer.write("  url = url.replaceQueryParams({'");
				writer.write(portletUrl.getPortletNamespace(portlet));
				writer.write(paramName);
				writer.write("':");
				writer.write(paramName);
				writer.write("});\r\n");
			}
	
			// output final statement
			if(scriptContext.equals("form")){
				// The query string is stripped from the URL and sent instead as form parameters,
				// with the configured target and method.
				writer.write("  new CAF.Request.Form(url.replace(/\\?.*/,''),{ target:'");
				writer.write(JSUtils.quote(urlScript.getFormTarget()));
				writer.write("', method:'");
				writer.write(JSUtils.quote(urlScript.getFormMethod()));
				writer.write("', parameters:url.toQueryParams() });\r\n");
			}
			else if(scriptContext.equals("link")){
				writer.write("  url.go();\r\n");
			}
			else if(scriptContext.equals("href")){
				// A context other than form, link or href leaves the script without a final
				// statement.
				writer.write("  return url;\r\n");
			}
			
		}
		catch (Exception ex){
			// The rethrown IOException carries only the message; the cause goes to the external
			// context log.
			context.getExternalContext().log(ex.getLocalizedMessage(), ex);
			throw new IOException(ex.getLocalizedMessage());
		}
	
	}

}
