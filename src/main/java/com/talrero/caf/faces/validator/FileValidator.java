package com.talrero.caf.faces.validator;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.annotations.ClientSideValidator;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.FormattedFileSizeConverter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.ValidatorException;
import javax.servlet.http.Part;

import org.apache.commons.fileupload.FileItem;

/**
 * Validates that an uploaded file is in one of the content types or has one of the file extensions
 * specified, or that it has a size less than or equal to the value specified. Can validate against
 * one or more of these restrictions.
 *
 */
@ClientSideValidator(
  function = "CAF.Validator.file",
  base = "wm_cafshared",
  scripts = @ClientSideScript(resource = "/dyn/j/ui/js/validators/standard/standard.js", library = "validators/standard/standard"))
public class FileValidator extends BaseValidator
{
  /**
   * The content types that are accepted when uploaded
   */
  protected String acceptContentTypes = null;

  /**
   * The message to convey the content types acceptable
   */
  protected String acceptContentTypesMessage = null;

  /**
   * The file extensions for which this component can validate
   */
  protected String acceptFileExtensions = null;

  /**
   * The message to convey the file extensions acceptable
   */
  protected String acceptFileExtensionsMessage = null;

  /**
   * The maximum size in bytes that the file can be
   */
  protected Long maxFileSize = null;

  /**
   * The message to convey the maximum file size
   */
  protected String maxFileSizeMessage = null;

  /*
   * (non-Javadoc)
   * 
   * @see
   * javax.faces.validator.Validator#validate(javax.faces.context.FacesContext
   * , javax.faces.component.UIComponent, java.lang.Object)
   */
  @Override
  public void validate(FacesContext context, UIComponent component, Object value) throws ValidatorException
  {
    super.validate(context, component, value);

    // Check if it is a list or not
    List<?> list;
    // Accepts a single upload or a list of them; each entry must be a servlet Part or a
    // commons-fileupload FileItem.
    if (value instanceof List)
    {
      list = (List<?>) value;
      for (Object object : list)
      {
        if (!(object instanceof Part) && !(object instanceof FileItem))
          throw getBadInputTypeMsg("value", value.getClass().getName(), Part.class.getSimpleName());
      }
    }
    else
    {
      if (!(value instanceof Part) && !(value instanceof FileItem))
        throw getBadInputTypeMsg("value", value.getClass().getName(), Part.class.getSimpleName());
      // Wrapped so single and multiple uploads share the loop below.
      list = Collections.singletonList(value);
    }

    List<String> msgs = new ArrayList<>();
    // Each flag stops a rule once it has failed, so each rule adds at most one message however
    // many files break it.
    boolean hadContentTypeError = false;
    boolean hadFileExtensionError = false;
    boolean hadFileSizeError = false;

    for (Object object : list)
    {
      // Accept content types.
      if (!hadContentTypeError)
      {
        String acceptContentTypes = getAcceptContentTypes();
        if (StringTools.notEmpty(acceptContentTypes))
        {
          // Split on comma and space; entries are compared exactly, so case and spacing must match
          // what the client sends.
          ArrayList<?> allowedContentTypes = StringTools.getDelimitedList(acceptContentTypes, ", ", false);
          String contentType = (object instanceof Part) ? ( (Part) object).getContentType() : ( (FileItem) object).getContentType();

          if (contentType != null)
          {
            // Contnet type may have a charset provided by a browser for some types.
            // We don't want it in this case, so eliminate it.
            int i = contentType.indexOf("; charset=");
            // Only a "; charset=" suffix is removed, so "text/plain; charset=UTF-8" becomes
            // "text/plain"; other parameters stay and will not match.
            if (i >= 0)
            {
              contentType = contentType.substring(0, i);
            }
          }

          // A null content type is rejected unless the list itself contains a null entry.
          if (!allowedContentTypes.contains(contentType))
          {
            String msg = getAcceptContentTypesMessage();
            if (msg == null)
            {
              msg = ContextUtils.localizeMessage("POP.016.0053", new Object[] { acceptContentTypes });
            }
            else
            {
              // A custom message may use {0} for the configured list; MessageFormat treats single
              // quotes as escapes.
              msg = MessageFormat.format(msg, acceptContentTypes);
            }

            hadContentTypeError = true;
            msgs.add(msg);
          }
        }
      }

      // Accept file extensions.
      if (!hadFileExtensionError)
      {
        String acceptFileExtensions = getAcceptFileExtensions();
        if (StringTools.notEmpty(acceptFileExtensions))
        {
          ArrayList<?> allowedFileExtensions = StringTools.getDelimitedList(acceptFileExtensions, ", ", false);
          String name = (object instanceof Part) ? ( (Part) object).getSubmittedFileName() : ( (FileItem) object).getName();
          // For "report.tar.gz" this yields "gz"; comparison is exact, so "PDF" does not match
          // "pdf".
          String fileExtension = StringTools.getLastSegment(name, ".", false);
          if (!allowedFileExtensions.contains(fileExtension))
          {
            String msg = getAcceptFileExtensionsMessage();
            if (msg == null)
            {
              msg = ContextUtils.localizeMessage("POP.016.0054", new Object[] { acceptFileExtensions });
            }
            else
            {
              msg = MessageFormat.format(msg, acceptFileExtensions);
            }

            hadFileExtensionError = true;
            msgs.add(msg);
          }
        }
      }

      // Max file size.
      if (!hadFileSizeError)
      {
        Long maxFileSize = getMaxFileSize();
        if (maxFileSize != null)
        {
          long size = (object instanceof Part) ? ( (Part) object).getSize() : ( (FileItem) object).getSize();
          // The limit is inclusive: a file of exactly maxFileSize bytes passes.
          if (size > maxFileSize)
          {
            FormattedFileSizeConverter fileSizeConverter = new FormattedFileSizeConverter();
            // The limit is shown in a formatted size form rather than raw bytes.
            String maxFileSizeStr = fileSizeConverter.getAsString(context, component, maxFileSize);

            String msg = getMaxFileSizeMessage();
            if (msg == null)
            {
              msg = ContextUtils.localizeMessage("POP.016.0055", new Object[] { maxFileSizeStr });
            }
            else
            {
              msg = MessageFormat.format(msg, maxFileSizeStr);
            }

            hadFileSizeError = true;
            msgs.add(msg);
          }
        }
      }
    }

    // All failed rules are reported together in one error message, joined by HTML line breaks.
    if (!msgs.isEmpty())
    {
      String msg = StringTools.toString(msgs, "<br/>");
      throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, msg));
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.faces.component.StateHolder#restoreState(javax.faces.context.
   * FacesContext, java.lang.Object)
   */
  @Override
  public void restoreState(FacesContext p_context, Object p_oState)
  {
    Object[] ao_values = (Object[]) p_oState;

    int i_index = 0;
    // Slots are read in the exact order saveState writes them; adding a field means changing both.
    super.restoreState(p_context, ao_values[i_index++]);

    this.acceptContentTypes = (String) ao_values[i_index++];
    this.acceptContentTypesMessage = (String) ao_values[i_index++];
    this.acceptFileExtensions = (String) ao_values[i_index++];
    this.acceptFileExtensionsMessage = (String) ao_values[i_index++];
    this.maxFileSize = (Long) ao_values[i_index++];
    this.maxFileSizeMessage = (String) ao_values[i_index++];
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.faces.component.StateHolder#saveState(javax.
   * faces.context.FacesContext)
   */
  @Override
  public Object saveState(FacesContext context)
  {
    // The order here must match restoreState.
    return new Object[] { super.saveState(context), this.acceptContentTypes, this.acceptContentTypesMessage, this.acceptFileExtensions, this.acceptFileExtensionsMessage,
        this.maxFileSize, this.maxFileSizeMessage, };
  }

  /**
   * Returns a comma-delimited list of acceptable content types.
   * 
   * @return - a comma-delimited list of acceptable content types.
   */
  public String getAcceptContentTypes()
  {
    return acceptContentTypes;
  }

  /**
   * Sets a comma-delimited list of acceptable content types.
   * 
   * @param acceptContentTypes - a comma-delimited list of acceptable content types.
   */
  public void setAcceptContentTypes(String acceptContentTypes)
  {
    this.acceptContentTypes = acceptContentTypes;
  }

  /**
   * Returns the message to be displayed when an error is encountered due to an unsupported content
   * type. If null, a default message will be presented.
   * 
   * @return - the message to be displayed when an error is encountered due to an unsupported
   *         content type.
   */
  public String getAcceptContentTypesMessage()
  {
    return acceptContentTypesMessage;
  }

  /**
   * Sets the message to be displayed when an error is encountered due to an unsupported content
   * type. If null, a default message will be presented.
   * 
   * @param acceptContentTypesMessage - the message to be sent when a content type is unsupported.
   */
  public void setAcceptContentTypesMessage(String acceptContentTypesMessage)
  {
    this.acceptContentTypesMessage = acceptContentTypesMessage;
  }

  /**
   * Returns a comma-delimited list of acceptable file extensions.
   * 
   * @return - a comma-delimited list of acceptable file extensions.
   */
  public String getAcceptFileExtensions()
  {
    return acceptFileExtensions;
  }

  /**
   * Sets a comma-delimited list of acceptable file extensions.
   * 
   * @param acceptFileExtensions - a comma-delimited list of acceptable file extensions.
   */
  public void setAcceptFileExtensions(String acceptFileExtensions)
  {
    this.acceptFileExtensions = acceptFileExtensions;
  }

  /**
   * Returns the message to be displayed when an error is encountered due to an unsupported file
   * extension. If null, a default message will be presented.
   * 
   * @return - the message to be displayed when an error is encountered due to an unsupported file
   *         extension.
   */
  public String getAcceptFileExtensionsMessage()
  {
    return acceptFileExtensionsMessage;
  }

  /**
   * Sets the message to be displayed when an error is encountered due to an unsupported file
   * extension. If null, a default message will be presented.
   * 
   * @param acceptFileExtensionsMessage - the message to be sent when a file extension is
   *          unsupported.
   */
  public void setAcceptFileExtensionsMessage(String acceptFileExtensionsMessage)
  {
    this.acceptFileExtensionsMessage = acceptFileExtensionsMessage;
  }

  /**
   * Returns the maximum number of bytes a file may contain.
   * 
   * @return - the maximum number of bytes a file may contain.
   */
  public Long getMaxFileSize()
  {
    return maxFileSize;
  }

  /**
   * Sets the maximum file size.
   * 
   * @param maxFileSize - the maximum number of bytes a file may contain.
   */
  public void setMaxFileSize(Long maxFileSize)
  {
    this.maxFileSize = maxFileSize;
  }

  /**
   * Returns the message to be displayed when an error is encountered due to a file size greater
   * than the max. If null, a default message will be presented.
   * 
   * @return - the message to be displayed when an error is encountered due to a file size greater
   *         than the max.
   */
  public String getMaxFileSizeMessage()
  {
    return maxFileSizeMessage;
  }

  /**
   * Sets the message to be displayed when an error is encountered due to a file size greater than
   * the max. If null, a default message will be presented.
   * 
   * @param maxFileSizeMessage - the message to be displayed when an error is encountered due to a
   *          file size greater than the max.
   */
  public void setMaxFileSizeMessage(String maxFileSizeMessage)
  {
    this.maxFileSizeMessage = maxFileSizeMessage;
  }

  /**
   * The maximum limit for the total size for all attachments.
   * 
   * @return the system-specific maximum allowable size of total file uploads. May be null if there
   *         is no limit set.
   */
  public Long getTotalMaxFileSize()
  {
    // The max file size is set with the JVM property rtl.util.MaxPublishSize.
    // For example, rtl.util.MaxPublishSize=1024 means the max size 1 gigabyte.
    String maxPublishSize = System.getProperty("rtl.util.MaxPublishSize", null);
    if (StringTools.isEmpty(maxPublishSize))
      return null;

    // The value is in megabytes.
    long mb = Long.parseLong(maxPublishSize);
    // Megabytes to bytes: 1024 becomes 1,073,741,824.
    return mb * 1024L * 1024L;
  }
}
