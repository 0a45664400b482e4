package com.talrero.caf.faces.render.html.output;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

@ClientSideModel(function = "CAF.Output.Model")
public class TruncateOutputTextRenderer extends BaseHtmlOutputRenderer
{

  /**
   * Write the text to the client.
   * 
   * @param context
   * @param component
   * @throws IOException
   */
  @Override
  public void writeValue(FacesContext context, UIComponent component) throws IOException
  {
    ResponseWriter writer = context.getResponseWriter();

    // Get the value of the component
    Object value = component.getAttributes().get("value");
    String stringValue = getStringValue(context, component, value);

    // Truncate if required
    boolean truncated = false;
    // A missing or non-positive truncateLen means no truncation; text no longer than the limit is
    // left whole.
    int truncate = ConvertUtils.intValue(component.getAttributes().get("truncateLen"), 0);
    if (truncate > 0 && truncate < stringValue.length())
    {
      // With truncateLen 5, "Hello world" becomes "Hello" followed by the localized ellipsis.
      stringValue = stringValue.substring(0, truncate);
      truncated = true;
    }

    // Write the response
    if (!ConvertUtils.isFalse(component.getAttributes().get("escape")))
      writer.writeText(stringValue, null);
    else
      writer.write(stringValue);

    // Write the ellipsis if required
    if (truncated) writer.writeText(ContextUtils.localizeMessage("truncate-with-ellipsis"), null);
  }
}
