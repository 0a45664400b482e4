/*
 * Renders a standard file input and, on postback, turns the multipart parts named by the
 * component's client id into its submitted value. decode first takes any plain request parameter
 * under that id. It then replaces it with the result of decodeValue: a MultipartWrapper in single
 * mode, a list of them in multiple mode, or an empty string when no file name was submitted.
 * decodeValue returns null when the request is not multipart or has no matching part, and the
 * earlier value then stays. getConvertedValue hands the submitted object back unchanged, so the
 * wrapper is not run through a converter.
 */
package com.talrero.caf.faces.render.html.input;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.input.FileInput;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.servlet.MultipartWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.faces.FacesException;
import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.ConverterException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import org.eclipse.jetty.util.MultiPartInputStreamParser;

/**
 * Renderer for HTML file input tag.
 */
@ClientSideModel(
  function = "CAF.Input.File.Model",
  base = "wm_cafshared",
  scripts = {
    @ClientSideScript(
      resource = "/dyn/j/ui/js/controls/standard/standard.js",
      library = "controls/standard/standard"
    )
  }
)
public class FileInputRenderer extends BaseHtmlInputRenderer {

  public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES = {
    "accept",
    "accesskey",
    "alt",
    "dir",
    "lang",
    "onblur",
    "onchange",
    "onclick",
    "ondblclick",
    "onfocus",
    "onkeydown",
    "onkeypress",
    "onkeyup",
    "onmousedown",
    "onmousemove",
    "onmouseout",
    "onmouseover",
    "onmouseup",
    "onselect",
    "style",
    "tabindex",
    "title"
  };

  public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES = {
    "disabled",
    "readonly",
    "multiple"
  };

  @Override
  public void decode(FacesContext context, UIComponent component) {
    if (!(component instanceof EditableValueHolder)) {
      return;
    }

    if (!component.isRendered()) {
      return;
    }

    // Check for AJAX behaviors.
    String clientId =decodeBehaviors(context, component);
    if(clientId == null) {
      clientId = component.getClientId(context);
    }

    ExternalContext externalContext = context.getExternalContext();
    Map<String, String> requestMap = externalContext.getRequestParameterMap();
    // A plain form parameter under that id is only a first candidate; a decoded upload overwrites
    // it below.
    if (requestMap.containsKey(clientId)) {
      setSubmittedValue(context, component, requestMap.get(clientId));
    }

    // Handle the real uploaded file.
    Object value = decodeValue(context, component);
    if (value != null) {
      setSubmittedValue(context, component, value);
    }
  }

  @Override
  public void encodeEnd(FacesContext context, UIComponent component)
      throws IOException {

    if (!component.isRendered()) {
      return;
    }

    // The parent's encodeEnd runs before the input element is written.
    super.encodeEnd(context, component);

    ResponseWriter writer = context.getResponseWriter();
    writer.startElement("input", component);
    writeInputAttributes(context, component);
    writeModelAttribute(context, component);
    writer.endElement("input");

    // Unless the "Clear" button was explicitly turned off, write it now.
    if(!ConvertUtils.isFalse(component.getAttributes().get("showClearButton"))) {
      writer.startElement("script", component);
      writer.writeText("CAF.Input.File.addClearButton('", null);
      writer.writeText(component.getClientId(context), null);
      writer.writeText("');", null);
      writer.endElement("script");
    }
  }

  @Override
  public Object getConvertedValue(FacesContext context,
      UIComponent component, Object submittedValue) throws ConverterException {
    // No conversion is done, so the submitted object reaches the model as it is.
    return submittedValue;
  }

  protected void writeInputAttributes(FacesContext context,
      UIComponent component) throws IOException {
    ResponseWriter writer = context.getResponseWriter();
    String id = component.getClientId(context);
    writer.writeAttribute("id", id, null);
    // The name is the client id, which is what getUploadedFile and getUploadedFiles match against
    // part names.
    writer.writeAttribute("name", id, null);
    writer.writeAttribute("type", "file", null);

    writeCSSClasses(context, component);

    writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
    writeBooleanAttributes(context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);
  }

  // Returns the first part whose name equals the client id. It returns null for a non-multipart
  // content type or when no part matches, and wraps IOException and ServletException from getParts
  // in a FacesException.
  protected Part getUploadedFile(FacesContext context, UIComponent component) {
    String clientId = component.getClientId(context);
    assert (clientId != null);

    ExternalContext externalContext = context.getExternalContext();
    HttpServletRequest request = (HttpServletRequest) externalContext.getRequest();

    String contentType = request.getContentType();
    if (contentType == null || !contentType.startsWith("multipart/form-data")) {
      return null;
    }

    try {
      Collection<Part> parts = request.getParts();
      for (Part cur : parts) {
        if (clientId.equals(cur.getName())) {
          return cur;
        }
      }

      return null;
    } catch (IOException ioe) {
      throw new FacesException(ioe);
    } catch (ServletException se) {
      throw new FacesException(se);
    }
  }

  // Like getUploadedFile but collects every matching part. It returns null rather than an empty
  // list when none match.
  protected List<Part> getUploadedFiles(FacesContext context, UIComponent component) {
    String clientId = component.getClientId(context);
    assert (clientId != null);

    ExternalContext externalContext = context.getExternalContext();
    HttpServletRequest request = (HttpServletRequest) externalContext.getRequest();

    String contentType = request.getContentType();
    if (contentType == null || !contentType.startsWith("multipart/form-data")) {
      return null;
    }

    List<Part> foundParts = null;

    try {
      Collection<Part> parts = request.getParts();
      for (Part cur : parts) {
        if (clientId.equals(cur.getName())) {
          if(foundParts == null) {
            foundParts = new ArrayList<Part>();
          }
          foundParts.add(cur);
        }
      }

      return foundParts;
    } catch (IOException ioe) {
      throw new FacesException(ioe);
    } catch (ServletException se) {
      throw new FacesException(se);
    }
  }

  protected Object decodeValue(FacesContext context, UIComponent component) {

    boolean multiple = false;
    // The multiple flag is only read from FileInput components; any other component is decoded in
    // single mode.
    if(component instanceof FileInput) {
      multiple = ((FileInput)component).isMultiple();
    }

    if(multiple) {
      List<Part> files = getUploadedFiles(context, component);
      if(files == null) {
        return null;
      }

      List<MultipartWrapper> wrappedFiles = new ArrayList<MultipartWrapper>();

      for(Part part : files) {

        // The cast requires the container's Part objects to be Jetty MultiPart instances.
        MultiPartInputStreamParser.MultiPart mp = (MultiPartInputStreamParser.MultiPart) part;
        // Parts with an empty submitted file name, such as a field left blank, are skipped. For
        // example, parts "a.txt" and "" give a list with one wrapper; if every part is skipped, ""
        // is returned.
        if(StringTools.notEmpty(mp.getSubmittedFileName())) {
          MultipartWrapper wrapper = new MultipartWrapper(mp);
          wrappedFiles.add(wrapper);
        }
      }

      if(wrappedFiles.isEmpty()) {
        return "";
      }

      return wrappedFiles;

    }
    else{

      Part file = getUploadedFile(context, component);
      if (file == null) {
        return null;
      }

      MultiPartInputStreamParser.MultiPart mp = (MultiPartInputStreamParser.MultiPart) file;
      // An empty file name yields "", which sets a submitted value. A missing part yields null,
      // which leaves the value alone.
      if(StringTools.isEmpty(mp.getSubmittedFileName())) {
        return "";
      }

      MultipartWrapper wrapper = new MultipartWrapper(mp);
      return wrapper;
    }
  }

}
