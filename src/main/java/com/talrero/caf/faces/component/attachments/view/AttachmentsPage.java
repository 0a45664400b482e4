/*
 * Backs a JSF attachments control: it lists attachments from a pluggable IAttachmentsProvider in a
 * selectable table, adds up to three uploaded files at once, replaces one attachment by URI,
 * removes selected rows, and validates uploaded files. Each getter resolves its value through
 * getPropertyOrBindingValue from a property name, the field filled by the matching setter, and a
 * fallback default. The table content provider is cached in a field and set to null whenever the
 * attachments could have changed, so the next read rebuilds it from listAttachments. Upload fields
 * are cleared after invoke application, and the cached table is also dropped right before render
 * response.
 */
package com.talrero.caf.faces.component.attachments.view;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.bean.BaseCompositeViewControlPageBean;
import com.talrero.caf.faces.component.IPostPageComponentPhaseListener;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.FormattedFileSizeConverter;
import com.talrero.caf.faces.data.ISelectItemGroupProvider;
import com.talrero.caf.faces.data.attachments.IAttachmentsProvider;
import com.talrero.caf.faces.data.encoding.CharacterEncodingSelectItemGroupProvider;
import com.talrero.caf.faces.data.object.SelectableListTableContentProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.faces.FacesException;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

import org.apache.commons.fileupload.FileItem;

/**
 * Registers as a post-page phase listener so the cached table can be dropped just before the
 * response is rendered.
 */
public class AttachmentsPage
        extends BaseCompositeViewControlPageBean
        implements
            IPostPageComponentPhaseListener
{
    private static final long serialVersionUID = 1L;

    /**
     * Cached table model. Null means getAttachmentsTableContentProvider rebuilds it from the
     * provider on the next read.
     */
    protected SelectableListTableContentProvider    fAttachmentsTableContentProvider  = null;

    /**
     * Built lazily by getAvailableCharacterEncodings. Being transient, it is null again after
     * deserialization and is then recreated on demand.
     */
    protected transient CharacterEncodingSelectItemGroupProvider    fCharacterEncodingSelectItemGroupProvider = null;

    /**
     * Three independent upload slots, each paired with its own encoding. All are transient and are
     * reset in afterInvokeApplication, so they hold data for one request only.
     */
    protected transient FileItem                                    fAddFileItem1                    = null;
    protected transient String                                      fAddEncoding1                    = null;

    protected transient FileItem                                    fAddFileItem2                    = null;
    protected transient String                                      fAddEncoding2                    = null;

    protected transient FileItem                                    fAddFileItem3                    = null;
    protected transient String                                      fAddEncoding3                    = null;

    /**
     * Target URI, replacement file and encoding used by updateAttachmentButton_action.
     */
    protected transient String                                      fUpdateURI                       = null;
    protected transient FileItem                                    fUpdateFileItem                  = null;
    protected transient String                                      fUpdateEncoding                  = null;

    /**
     * Validation settings read by fileContentTypeValidator. A null or empty value switches off
     * that check.
     */
    protected String                                                fAcceptContentTypes              = null;
    protected String                                                fAcceptContentTypesMessage       = null;
    protected String                                                fAcceptFileExtensions            = null;
    protected String                                                fAcceptFileExtensionsMessage     = null;
    /**
     * Upper size limit compared with FileItem.getSize(); null means no limit.
     */
    protected Long                                                  fMaxFileSize                     = null;
    protected String                                                fMaxFileSizeMessage              = null;
    protected Validator                                             fCustomValidator                 = null;

    protected String                                                fDefaultEncoding                 = null;
    protected IAttachmentsProvider                                  fAttachmentsProvider             = null;
    /**
     * Boxed so that null can mean unset, in which case isReadOnly falls back to false.
     */
    protected Boolean                                               fReadOnly                        = null;
    protected String                                                fDownloadTargetWindow            = null;


    @Override
    protected void afterInvokeApplication()
    {
        // The superclass runs its own post-invoke work before this bean clears its per-request
        // state.
        super.afterInvokeApplication();
        // Prevent caching of data.
        fAttachmentsTableContentProvider = null;
        // Clearing every upload slot and its encoding means a file submitted in this request is
        // not added again by a later request.
        setAddFileItem1(null);
        setAddEncoding1(null);
        setAddFileItem2(null);
        setAddEncoding2(null);
        setAddFileItem3(null);
        setAddEncoding3(null);
        setUpdateEncoding(null);
        setUpdateFileItem(null);
    }


    //
    // Implementation of IPostPageComponentPhaseListener
    //

    public PhaseId getPostPagePhaseId()
    {
        // Ties this listener to the render response phase, the only phase postPageBeforePhase acts
        // on.
        return PhaseId.RENDER_RESPONSE;
    }


    public void postPageAfterPhase(PhaseEvent e)
    {
        // Do nothing.
    }


    public void postPageBeforePhase(PhaseEvent e)
    {
        // Only render response drops the cache, so the rendered table reflects adds, updates and
        // removals made earlier in the same request.
        if (PhaseId.RENDER_RESPONSE.equals(e.getPhaseId()))
        {
            // Reset available list.
            fAttachmentsTableContentProvider = null;
        }
    }
    
    
    
    
    
    /**
     * Same as the target attribute in the HTML specification for anchors. This is an EL expression.
     * Suggested allowable values:
     * _blank, _parent, _self (default), _top or any <frame name />
     * @return how to display the link
     */    
    public String getDownloadTargetWindow() {
       // When nothing is set or bound, links open in the same window ("_self").
       return (String)getPropertyOrBindingValue("downloadTargetWindow", String.class, fDownloadTargetWindow, "_self");
    }
    /**
     * Same as the target attribute in the HTML specification for anchors. This is an EL expression.
     * Suggested allowable values:
     * _blank, _parent, _self (default), _top or any <frame name />
     * @param downloadTargetWindow how to display the link
     */
    public void setDownloadTargetWindow(String downloadTargetWindow) {
        this.fDownloadTargetWindow = downloadTargetWindow;
    }








    //
    // Custom property accessors
    //

    public IAttachmentsProvider getAttachmentsProvider()
    {
        // No default. With a null provider the table stays empty and every add, update or remove
        // action throws a FacesException.
        return (IAttachmentsProvider)getPropertyOrBindingValue("attachmentsProvider", IAttachmentsProvider.class, fAttachmentsProvider, null);
    }


    public void setAttachmentsProvider(IAttachmentsProvider attachmentsProvider)
    {
        // This is an identity comparison, so setting the same provider instance again keeps the
        // cached table and its row selection.
        if (attachmentsProvider != fAttachmentsProvider)
            fAttachmentsTableContentProvider = null;        // reset on value change.
        fAttachmentsProvider = attachmentsProvider;
    }


    public SelectableListTableContentProvider getAttachmentsTableContentProvider()
    {
        // Lazily builds the table model once and reuses it until one of the resets sets the field
        // back to null.
        if (fAttachmentsTableContentProvider == null)
        {
            fAttachmentsTableContentProvider = new SelectableListTableContentProvider();
            // The row variable name must match the "row" used in the #{row.id} expression below.
            // That expression supplies each row's id, which is the key used for row selection.
            fAttachmentsTableContentProvider.setRowVariable("row");
            fAttachmentsTableContentProvider.setRowIdExpression(getFacesContext().getApplication().getExpressionFactory().createValueExpression(getFacesContext().getELContext(),
                                                                                                                                                "#{row.id}",
                                                                                                                                                Object.class ));

            // Get list of data.
            IAttachmentsProvider attachmentsProvider = getAttachmentsProvider();
            // With no provider the list is never set, and the table has no rows to show.
            if (attachmentsProvider != null) {
                fAttachmentsTableContentProvider.setList(attachmentsProvider.listAttachments());
            }
        }

        return fAttachmentsTableContentProvider;
    }


    public String removeSelectedAttachments_action()
    {
        // The selection is read from the current cached table before the cache is cleared below.
        // Clearing it first would build a new table and lose the user's selection.
        Collection selectedIds = getAttachmentsTableContentProvider().getRowSelectedIds();
        // An empty selection returns at once, without even needing a provider.
        if (selectedIds.isEmpty())
            return null;

        IAttachmentsProvider attachmentsProvider = getAttachmentsProvider();
        if (attachmentsProvider == null)
            throw new FacesException("Attachments Provider is not set");

        // Force recreate of Attachments List
        fAttachmentsTableContentProvider = null;

        // Removals run one by one. If one fails, the ones before it stay removed, the rest are
        // skipped, and the failure is reported through error(e) instead of being thrown.
        try
        {
            for (Iterator iter = selectedIds.iterator(); iter.hasNext();)
            {
                // Row ids must be Strings. Any other type throws a ClassCastException, which the
                // catch below reports.
                String rowId = (String)iter.next();
                attachmentsProvider.removeAttachment(rowId);
            }
        }
        catch (Throwable e)
        {
            error(e);
        }

        // A null outcome keeps JSF on the same view, so the rebuilt table is shown again.
        return null;
    }



    public String getDefaultEncoding()
    {
        return (String)getPropertyOrBindingValue("defaultEncoding", String.class, fDefaultEncoding, null);
    }


    public void setDefaultEncoding(String defaultEncoding)
    {
        this.fDefaultEncoding = defaultEncoding;
    }


    public String getUpdateEncoding()
    {
        // The chain is: an explicit or bound updateEncoding, else defaultEncoding, else null. For
        // example, with no updateEncoding and a defaultEncoding of "UTF-8", the result is "UTF-8".
        Object updateEncoding = getPropertyOrBindingValue("updateEncoding", String.class, fUpdateEncoding, null);
        if (updateEncoding == null)
            return getDefaultEncoding();
        else
            return (String)updateEncoding;
    }


    public void setUpdateEncoding(String updateEncoding)
    {
        this.fUpdateEncoding = updateEncoding;
    }


    public FileItem getUpdateFileItem()
    {
        return (FileItem)getPropertyOrBindingValue("updateFileItem", FileItem.class, fUpdateFileItem, null);
    }


    public void setUpdateFileItem(org.apache.commons.fileupload.FileItem updateFileItem)
    {
        this.fUpdateFileItem = updateFileItem;
    }


    public String getUpdateURI()
    {
        return (String)getPropertyOrBindingValue("updateURI", String.class, fUpdateURI, null);
    }


    public void setUpdateURI(String updateURI)
    {
        this.fUpdateURI = updateURI;
    }


    public String getAddEncoding1()
    {
        // Uses the same fallback to defaultEncoding as the other encoding getters, so each slot
        // can override the shared default on its own.
        Object addEncoding1 = getPropertyOrBindingValue("addEncoding1", String.class, fAddEncoding1, null);
        if (addEncoding1 == null)
            return getDefaultEncoding();
        else
            return (String)addEncoding1;
    }


    public void setAddEncoding1(String addEncoding1)
    {
        this.fAddEncoding1 = addEncoding1;
    }


    public String getAddEncoding2()
    {
        Object addEncoding2 = getPropertyOrBindingValue("addEncoding2", String.class, fAddEncoding2, null);
        if (addEncoding2 == null)
            return getDefaultEncoding();
        else
            return (String)addEncoding2;
    }


    public void setAddEncoding2(String addEncoding2)
    {
        this.fAddEncoding2 = addEncoding2;
    }


    public String getAddEncoding3()
    {
        Object addEncoding3 = getPropertyOrBindingValue("addEncoding3", String.class, fAddEncoding3, null);
        if (addEncoding3 == null)
            return getDefaultEncoding();
        else
            return (String)addEncoding3;
    }


    public void setAddEncoding3(String addEncoding3)
    {
        this.fAddEncoding3 = addEncoding3;
    }


    public FileItem getAddFileItem1()
    {
        return (FileItem)getPropertyOrBindingValue("addFileItem1", FileItem.class, fAddFileItem1, null);
    }


    public void setAddFileItem1(org.apache.commons.fileupload.FileItem addFileItem1)
    {
        this.fAddFileItem1 = addFileItem1;
    }


    public FileItem getAddFileItem2()
    {
        return (FileItem)getPropertyOrBindingValue("addFileItem2", FileItem.class, fAddFileItem2, null);
    }


    public void setAddFileItem2(org.apache.commons.fileupload.FileItem addFileItem2)
    {
        this.fAddFileItem2 = addFileItem2;
    }


    public FileItem getAddFileItem3()
    {
        return (FileItem)getPropertyOrBindingValue("addFileItem3", FileItem.class, fAddFileItem3, null);
    }


    public void setAddFileItem3(org.apache.commons.fileupload.FileItem addFileItem3)
    {
        this.fAddFileItem3 = addFileItem3;
    }


    public boolean isReadOnly()
    {
        // The result is unboxed to a primitive. Boolean.FALSE is the fallback used when readOnly
        // has no value.
        return (Boolean)getPropertyOrBindingValue("readOnly", Boolean.class, fReadOnly, Boolean.FALSE);
    }


    public void setReadOnly(boolean readOnly)
    {
        // Autoboxed, so after any call to this setter fReadOnly is no longer null.
        this.fReadOnly = readOnly;
    }


    public ISelectItemGroupProvider getAvailableCharacterEncodings()
    {
        // Lazily created once and then reused for every later call while the bean lives.
        if (fCharacterEncodingSelectItemGroupProvider == null)
            fCharacterEncodingSelectItemGroupProvider = new CharacterEncodingSelectItemGroupProvider();
        return fCharacterEncodingSelectItemGroupProvider;
    }


    //
    // Button ActionListeners
    //


    public String addAttachmentsButton_action()
    {
        // The provider is checked before the cache is reset, so a missing provider leaves the
        // current table as it is.
        IAttachmentsProvider attachmentsProvider = getAttachmentsProvider();
        if (attachmentsProvider == null)
            throw new FacesException("Attachments Provider is not set");

        // Force recreate of Attachments List
        fAttachmentsTableContentProvider = null;

        // Slots are handled in order 1, 2, 3, and each file's temporary storage is deleted only
        // after it has been added. If slot 2 fails, slot 1 is already stored, slot 2's item is not
        // deleted, slot 3 is skipped, and the error is reported.
        try
        {
            FileItem fileItem = getAddFileItem1();
            if (fileItem != null)
            {
                attachmentsProvider.addAttachment(fileItem, getAddEncoding1());
                fileItem.delete();
            }

            fileItem = getAddFileItem2();
            if (fileItem != null)
            {
                attachmentsProvider.addAttachment(fileItem, getAddEncoding2());
                fileItem.delete();
            }

            fileItem = getAddFileItem3();
            if (fileItem != null)
            {
                attachmentsProvider.addAttachment(fileItem, getAddEncoding3());
                fileItem.delete();
            }
        }
        catch (Throwable e)
        {
            error(e);
        }

        return null;
    }


    public String updateAttachmentButton_action()
    {
        IAttachmentsProvider attachmentsProvider = getAttachmentsProvider();
        if (attachmentsProvider == null)
            throw new FacesException("Attachments Provider is not set");

        FileItem fileItem = getUpdateFileItem();
        // A missing file produces a user message instead of an exception and leaves the cached
        // table untouched.
        if (fileItem == null)
        {
            error("No file was submitted");
            return null;
        }

        // Force recreate of Attachments List
        fAttachmentsTableContentProvider = null;

        try
        {
            // The URI comes from getUpdateURI and may be null if it was never set or bound. It is
            // passed through as is.
            attachmentsProvider.updateAttachment(getUpdateURI(), fileItem, getUpdateEncoding());
        }
        catch (Throwable e)
        {
            error(e);
        }

        return null;
    }


    //
    // Validators
    //

    public String getAcceptContentTypes()
    {
        return (String)getPropertyOrBindingValue("acceptContentTypes", String.class, fAcceptContentTypes, null);
    }


    /**
     * This setter is named setAccept, but it fills the same field that getAcceptContentTypes
     * reads.
     */
    public void setAccept(String value)
    {
        this.fAcceptContentTypes = value;
    }


    public String getAcceptContentTypesMessage()
    {
        return (String)getPropertyOrBindingValue("acceptContentTypesMessage", String.class, fAcceptContentTypesMessage, null);
    }


    public void setAcceptContentTypesMessage(String acceptMessage)
    {
        this.fAcceptContentTypesMessage = acceptMessage;
    }


    public String getAcceptFileExtensions()
    {
        return (String)getPropertyOrBindingValue("acceptFileExtensions", String.class, fAcceptFileExtensions, null);
    }


    public void setAcceptFileExtensions(String value)
    {
        this.fAcceptFileExtensions = value;
    }


    public String getAcceptFileExtensionsMessage()
    {
        return (String)getPropertyOrBindingValue("acceptFileExtensionsMessage", String.class, fAcceptFileExtensionsMessage, null);
    }


    public void setAcceptFileExtensionsMessage(String acceptMessage)
    {
        this.fAcceptFileExtensionsMessage = acceptMessage;
    }


    public Long getMaxFileSize()
    {
        return (Long)getPropertyOrBindingValue("maxFileSize", Long.class, fMaxFileSize, null);
    }


    public void setMaxFileSize(Long maxFileSize)
    {
        this.fMaxFileSize = maxFileSize;
    }


    public String getMaxFileSizeMessage()
    {
        return (String)getPropertyOrBindingValue("maxFileSizeMessage", String.class, fMaxFileSizeMessage, null);
    }


    public void setMaxFileSizeMessage(String maxFileSizeMessage)
    {
        this.fMaxFileSizeMessage = maxFileSizeMessage;
    }


    public Validator getCustomValidator()
    {
        return (Validator)getPropertyOrBindingValue("customValidator", Validator.class, fCustomValidator, null);
    }


    public void setCustomValidator(Validator custom)
    {
        this.fCustomValidator = custom;
    }


    /**
     * Has the JSF validator-method signature. Values that are not a FileItem pass with no checks.
     * Otherwise the checks run in order: content type, extension, size, then the custom validator,
     * and the first failure throws a ValidatorException.
     */
    public void fileContentTypeValidator(FacesContext context,
                                         UIComponent component,
                                         Object value)
    {
        if (value instanceof FileItem)
        {
            // content-type values
            String acceptContentTypes = getAcceptContentTypes();
            if (StringTools.notEmpty(acceptContentTypes))
            {
                // The allowed content types come from the configured text, split by
                // StringTools.getDelimitedList with the ", " delimiter argument.
                ArrayList allowedContentTypes = StringTools.getDelimitedList(acceptContentTypes, ", ", false);
                FileItem fileItem   = (FileItem)value;
                String contentType = fileItem.getContentType();
                if (contentType != null)
                {
                    // Removes a charset parameter before comparing. For example, "text/plain;
                    // charset=UTF-8" becomes "text/plain". The match is an exact List.contains
                    // check, and a null content type is looked up as null.
                    int i= contentType.indexOf("; charset=");
                    if (i >= 0)
                        contentType = contentType.substring(0, i);
                }
                if (!allowedContentTypes.contains(contentType))
                {
                    String msg = getAcceptContentTypesMessage();
                    if (msg == null)
                        msg = ContextUtils.localizeMessage("POP.016.0053", null, true);

                    // The summary is the configured or localized message. The detail names the
                    // file and its content type, for example "a.txt (text/plain)".
                    throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, String.format("%s (%s)", fileItem.getName(), contentType)));
                }
            }

            // extensions values
            String acceptFileExtensions = getAcceptFileExtensions();
            if (StringTools.notEmpty(acceptFileExtensions))
            {
                ArrayList allowedFileExtensions = StringTools.getDelimitedList(acceptFileExtensions, ", ", false);
                FileItem fileItem   = (FileItem)value;
                // The extension is whatever StringTools.getLastSegment returns for the file name
                // split on "." It is compared with the allowed list by exact match.
                String fileExtension = StringTools.getLastSegment(fileItem.getName(), ".", false);
                if (!allowedFileExtensions.contains(fileExtension))
                {
                    String msg = getAcceptFileExtensionsMessage();
                    if (msg == null)
                        msg = ContextUtils.localizeMessage("POP.016.0054", new Object[] { acceptFileExtensions }, true);

                    throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, fileItem.getName()));
                }
            }
            
            
            // maxFileSize values
            Long maxFileSize = getMaxFileSize();
            if (maxFileSize != null)
            {
                FileItem fileItem = (FileItem)value;
                // Compares sizes in bytes, and a file equal to the limit is accepted. With a limit
                // of 1024, a 1024-byte file passes and a 1025-byte file fails.
                if (fileItem.getSize() > maxFileSize)
                {
                    String msg = getMaxFileSizeMessage();
                    if (msg == null)
                    {
                        FormattedFileSizeConverter fileSizeConverter = new FormattedFileSizeConverter();
                        // Only the default message needs the readable form, so the limit is
                        // formatted with FormattedFileSizeConverter before being passed as the
                        // message parameter.
                        String maxFileSizeStr = fileSizeConverter.getAsString(getFacesContext(), getCompositeViewNamingContainer(), maxFileSize);
                        msg = ContextUtils.localizeMessage("POP.016.0055", new Object[] { maxFileSizeStr }, true);
                    }

                    throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, fileItem.getName()));
                }
            }
            
            
            // Custom validator
            Validator customValidator = getCustomValidator();
            if (customValidator != null) {
                // The custom validator runs last, and only after every configured built-in check
                // has passed. Any ValidatorException it throws propagates unchanged.
                customValidator.validate(context, component, value);
            }
        }
    }
}
