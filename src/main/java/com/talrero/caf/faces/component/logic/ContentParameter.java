package com.talrero.caf.faces.component.logic;

import com.talrero.caf.faces.component.util.ComponentUtils;

import java.io.IOException;
import java.io.StringWriter;

import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.component.UIParameter;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * This component is like the standard UIParameter component, except that its
 * value can contain nested content (if it is so configured) and may contain
 * markup. This can be used by parent components/templates that seek to expose a
 * content area, whilst providing a default value for that content.
 * 
 * 
 */
public class ContentParameter extends UIParameter
{

  /**
   * This is the class constructor.
   */
  public ContentParameter()
  {
    super();
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.faces.component.UIComponent#getRendersChildren()
   */
  @Override
  public boolean getRendersChildren()
  {
    return true;
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.faces.component.UIParameter#getValue()
   */
  @Override
  public Object getValue()
  {
    // With no children the plain parameter value is returned; otherwise the children are rendered
    // to text and that text replaces any configured value.
    if (getChildCount() < 1)
    {
      return super.getValue();
    }

    StringWriter buffer = new StringWriter(1024);
    FacesContext context = getFacesContext();
    // The current writer is swapped for a clone that writes into the buffer, and the finally block
    // always puts the original back, even when rendering throws, so later output is not lost into
    // the buffer.
    ResponseWriter oldWriter = context.getResponseWriter();
    ResponseWriter bufferedWriter = oldWriter.cloneWithWriter(buffer);
    context.setResponseWriter(bufferedWriter);
    try
    {
      for (Object child : getChildren())
      {
        ComponentUtils.renderComponent(getFacesContext(), (UIComponent)child);
      }
      // Flushing before the buffer is read ensures any output held by the cloned writer reaches
      // the buffer.
      bufferedWriter.flush();
      bufferedWriter.close();
    }
    catch (IOException e)
    {
      throw new FacesException(e);
    }
    finally
    {
      context.setResponseWriter(oldWriter);
    }

    return buffer.toString();
  }
}
