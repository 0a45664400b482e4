package com.talrero.caf.faces.render.html.output;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.context.ContextUtils;

import java.io.IOException;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UIParameter;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;

/**
 * Renderer for message output with parameters.
 * 
 */
@ClientSideModel(function = "CAF.Output.Model")
public class ParameterizedTextRenderer extends BaseHtmlOutputRenderer
{

  /**
   * Override to pick up the parameters when getting the string value.
   * 
   * @param context
   * @param component
   * @param value
   * @return the value formatted with the parameter values
   * @throws ConverterException
   */
  @Override
  protected String getStringValue(FacesContext context, UIComponent component, Object value)
      throws ConverterException
  {
    // Parameter values are used as arguments to a message format, in child order; with no
    // parameters the text is returned unformatted.
    String msg = super.getStringValue(context, component, value);

    List<UIParameter> params = getParameters(context, component);
    if (!params.isEmpty())
    {
      Object[] args = new Object[params.size()];
      int l = args.length;

      for (int i = 0; i < l; i++)
        args[i] = params.get(i).getValue();

      msg = ContextUtils.formatMessage(context, msg, args);
    }

    return msg;
  }

  /**
   * Rendering children here lets encodeChildren keep UIParameter children, which only supply
   * format arguments, out of the output.
   */
  @Override
  public boolean getRendersChildren()
  {
    return true;
  }

  /**
   * Reimplemented to prevent encoding of the UIParameter children.
   * 
   * @param context
   * @param component
   */
  @Override
  public void encodeChildren(FacesContext context, UIComponent component) throws IOException
  {
    // Matches the JSF contract that encodeChildren throws NullPointerException on a null context
    // or component.
    if ((context == null) || (component == null)) throw new NullPointerException();

    List<UIComponent> children = component.getChildren();
    for (int i = 0; i < children.size(); i++)
    {
      UIComponent object = children.get(i);
      if (!(object instanceof UIParameter))
        renderComponent(context, object);
    }
  }

}
