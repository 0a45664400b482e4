/*
 * Backs an attachments list view and holds its display settings. Each setting keeps a field that
 * is null until set, and its getter passes that field to getPropertyOrBindingValue along with a
 * fallback default. Before rendering, it copies the inherited upload limits onto the file
 * validators of three known components. The add actions turn submitted file parts into attachments
 * on the attachments provider, and the remove action changes that provider.
 * getAttachmentsTableContentProvider builds the table's row provider once and refills its list on
 * every call, while small actions toggle the flags for the first file input and its remove link.
 */
package com.talrero.caf.faces.component.attachments.view;

import com.talrero.caf.common.ObjectUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.component.panel.StaticCell;
import com.talrero.caf.faces.component.panel.StaticRow;
import com.talrero.caf.faces.data.attachments.IAttachmentsProvider;
import com.talrero.caf.faces.data.attachments.IWebDavAwareAttachmentsProvider;
import com.talrero.caf.faces.data.object.SelectableListTableContentProvider;
import com.talrero.caf.faces.render.util.JSUtils;
import com.talrero.caf.faces.render.util.URLUtils;
import com.talrero.caf.faces.servlet.MultipartWrapper;
import com.talrero.caf.faces.validator.FileValidator;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.faces.FacesException;
import javax.faces.application.FacesMessage;
import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.PreRenderViewEvent;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import org.apache.commons.fileupload.FileItem;
import org.eclipse.jetty.util.MultiPartInputStreamParser;

/**
 * The backing bean to the attachmentslist component
 */
public class AttachmentsListPage extends AttachmentsPage {
	private static final long serialVersionUID = -6507193947629673847L;
	protected static final String IMG_MENU = "/ui/img/controls/AttachmentsList/Icon_Menu.gif";
	protected static final String SKIN_MENU = "Icon_Menu.gif";
	protected static final String IMG_SKIN_MENU = "/skin/images/Icon_Menu.gif";
	/**
	 * Transient, so the pending upload item and encoding are not serialized with the bean.
	 */
	protected transient FileItem fAddFileItem = null;
	protected transient String fAddEncoding = null;
	/**
	 * Null in any of these fields means not set here, and the matching getter then falls back to
	 * the binding or the default.
	 */
	protected Boolean fUseWebDAVURLs = null;
	protected Boolean fSpecifyEncoding = null;
	protected Boolean fDragNDropAvailable = null;
	protected Integer fRows = null;
	protected String fDirection = null;
	/**
	 * Created on first use by getFiles.
	 */
	private java.util.ArrayList<FileItem> files = null;
	/**
	 * An empty binding table, passed to resolveDataBinding each time getFiles runs.
	 */
	private static final String[][] FILES_PROPERTY_BINDINGS = new String[0][0];

	private Boolean firstInputVisibile;
	private Boolean firstRemoveVisible;

	protected transient List<Part> uploadedFiles = null;
	private String portletThingID;
	private String dbID;

	@Override
	public void preRenderResponse(PreRenderViewEvent e) {
		super.preRenderResponse(e);

		UIComponent uploadFiles = findComponentInRoot("uploadFiles");
		copyFileValidatorProperties(uploadFiles);

		UIComponent updateFile1 = findComponentInRoot("updateFile1");
		copyFileValidatorProperties(updateFile1);

		UIComponent dropTarget = findComponentInRoot("dropTarget");
		copyFileValidatorProperties(dropTarget);
	}

	// copy this bean's file validation properties to each FileValidator of the component
	protected void copyFileValidatorProperties(UIComponent uploadFiles) {
		// A component that findComponentInRoot did not find, or that holds no value, fails this
		// test and is skipped.
		if (uploadFiles instanceof EditableValueHolder) {
			Validator validators[] = ((EditableValueHolder) uploadFiles)
					.getValidators();
			if (validators != null) {
				for (Validator validator : validators) {
					if (validator instanceof FileValidator) {
						FileValidator fileValidator = (FileValidator) validator;
						// Every FileValidator found gets the same limits and messages from the
						// inherited getters, so one validator is never left with stale values.
						fileValidator
								.setAcceptContentTypes(getAcceptContentTypes());
						fileValidator
								.setAcceptContentTypesMessage(getAcceptContentTypesMessage());
						fileValidator
								.setAcceptFileExtensions(getAcceptFileExtensions());
						fileValidator
								.setAcceptFileExtensionsMessage(getAcceptFileExtensionsMessage());
						fileValidator.setMaxFileSize(getMaxFileSize());
						fileValidator
								.setMaxFileSizeMessage(getMaxFileSizeMessage());
					}
				}
			}
		}
	}

	public List<Part> getUploadedFiles() {
		return uploadedFiles;
	}

	public void setUploadedFiles(List<Part> uploadedFiles) {
		this.uploadedFiles = uploadedFiles;
	}

	public String getAddEncoding() {
		// If neither the field nor the binding yields a value, the default encoding is returned,
		// so this getter can still return a value when nothing was set.
		Object addEncoding = getPropertyOrBindingValue("addEncoding",
				String.class, fAddEncoding, null);
		if (addEncoding == null)
			return getDefaultEncoding();
		return (String) addEncoding;
	}

	public void setAddEncoding(String fAddEncoding) {
		this.fAddEncoding = fAddEncoding;
	}

	public FileItem getFileItem() {
		return (FileItem) getPropertyOrBindingValue("fAddFileItem",
				FileItem.class, fAddFileItem, null);
	}

	public void setFileItem(FileItem fileItem) {
		fAddFileItem = fileItem;
	}

	public boolean isUseWebDAVURLs() {
		// The key here is "useWebDavURLs", and it defaults to false.
		return (Boolean) getPropertyOrBindingValue("useWebDavURLs",
				Boolean.class, fUseWebDAVURLs, Boolean.FALSE);
	}

	public IWebDavAwareAttachmentsProvider getWebDavAwareAttachmentsProvider() {
		IAttachmentsProvider p = getAttachmentsProvider();
		if (p instanceof IWebDavAwareAttachmentsProvider) {
			return (IWebDavAwareAttachmentsProvider) p;
		}
		return null;
	}

	/**
	 * Also pushes the flag to the provider when that provider is WebDAV-aware, so the next table
	 * build uses the new setting.
	 */
	public void setUseWebDAVURLs(boolean useWebDAVURLs) {
		fUseWebDAVURLs = useWebDAVURLs;
		if (getWebDavAwareAttachmentsProvider() != null) {
			getWebDavAwareAttachmentsProvider().setUseWebDav(useWebDAVURLs);
		}
	}

	public boolean isSpecifyEncoding() {
		return (Boolean) getPropertyOrBindingValue("specifyEncoding",
				Boolean.class, fSpecifyEncoding, Boolean.FALSE);
	}

	public void setSpecifyEncoding(boolean specifyEncoding) {
		fSpecifyEncoding = specifyEncoding;
	}

	public boolean isDragNDropAvailable() {
		return (Boolean) getPropertyOrBindingValue("dragNDropAvailable",
				Boolean.class, fDragNDropAvailable, Boolean.TRUE);
	}

	public Integer getRows() {
		// A zero from the field or the binding is treated as unset. For example, rows=0 gives 10,
		// and rows=25 gives 25.
		Integer returnValue = (Integer) getPropertyOrBindingValue("rows",
				Integer.class, fRows, 10);
		if (returnValue == 0) {
			returnValue = 10;
		}
		return returnValue;
	}

	public void setRows(Integer rows) {
		fRows = rows;
	}

	public String getDirection() {
		// Reads the key "dir"; getDirectionality turns the value into "rtl" or "ltr".
		return (String) getPropertyOrBindingValue("dir", String.class,
				fDirection, null);
	}

	public void setDirection(String direction) {
		fDirection = direction;
	}

	public void setDragNDropAvailable(boolean dragNDropAvailable) {
		fDragNDropAvailable = dragNDropAvailable;
	}

	public String getUniqueID() {
		// Turns the naming container's client id into an ASCII identifier with JSUtils.
		return (JSUtils.asciiIdentifier(getCompositeViewNamingContainer()
				.getClientId(getFacesContext())));
	}

	public String getAppSessionId() {
		// Prefers the portal's current request when that class can be loaded, and otherwise uses
		// the JSF session. Errors go to error(), and the method returns null.
		Class<?> portalServletClass = null;
		// Try to see portal servlet is available
		try {
			// A ClassNotFoundException here just means the code is not running in the portal, so
			// the lookup is skipped quietly.
			portalServletClass = ObjectUtil
					.getClass("com.talrero.portal.framework.impl.PortalServlet");

		} catch (ClassNotFoundException e) {
			// ignore
		} catch (Throwable e) {
			error(e);
		}
		try {
			if (portalServletClass != null) {
				Method method = portalServletClass
						.getMethod("getCurrentRequest");
				// invoke(null) works only because getCurrentRequest is called as a static method.
				Object request = method.invoke(null);
				if (request instanceof HttpServletRequest) {
					return ((HttpServletRequest) request).getSession().getId();
				}
			}
			// If not in portal or portal did not return request, use session from the ExternalContext.
			Object session = (getFacesContext().getExternalContext().getSession(
					true));
            return (String) ObjectUtil.getPropertyValue(session, "id");
		} catch (Throwable e) {
			error(e);
		}
		return null;
	}

	@Override
	public SelectableListTableContentProvider getAttachmentsTableContentProvider() {
		// The row provider is built only once, with the row variable "row", so "#{row.id}" gives
		// each table row its attachment id.
		if (fAttachmentsTableContentProvider == null) {
			fAttachmentsTableContentProvider = new SelectableListTableContentProvider();
			fAttachmentsTableContentProvider.setRowVariable("row");
			// Set the expression for retrieving an ID to use as a row ID for each row in the table
			fAttachmentsTableContentProvider.setRowIdExpression(getFacesContext().getApplication().getExpressionFactory().createValueExpression(getFacesContext().getELContext(), "#{row.id}", Object.class));
		}
		// With no attachments provider, the list set on an earlier call stays in place.
		IAttachmentsProvider attachmentsProvider = getAttachmentsProvider();
		if (attachmentsProvider != null) {
			IWebDavAwareAttachmentsProvider webDavProvider = getWebDavAwareAttachmentsProvider();
			// A WebDAV-aware provider is refreshed and given the current URL flag before its list
			// is read.
			if (webDavProvider != null) {
				webDavProvider.refresh();
				webDavProvider.setUseWebDav(isUseWebDAVURLs());
			}
			fAttachmentsTableContentProvider.setList(attachmentsProvider
					.listAttachments());
		}
		return fAttachmentsTableContentProvider;
	}

	public static Method getGetMethodForObject(String className,
			String methodName, Class<?>[] arguments) throws NoSuchMethodException,
			ClassNotFoundException {

		// Uses the thread's context class loader when one is present and falls back to
		// Class.forName. getMethod finds only public methods, and a missing class or method is
		// thrown to the caller.
		ClassLoader contextClassLoader = Thread.currentThread()
				.getContextClassLoader();
		Class<?> cls = null;
		if (contextClassLoader != null) {
			// try with the contextClassLoad first
			cls = contextClassLoader.loadClass(className);
		} else {
			// if not use the Class.forName
			cls = Class.forName(className);
		}

		return cls.getMethod(methodName, arguments);
	}

	public String getPortletThingID() {
		return portletThingID;
	}

	public String getDbID() {
		return dbID;
	}

	public String removeSingleAttachment_action() {
		// The id comes from the "selectedId" request parameter.
		String rowId = getFacesContext().getExternalContext()
				.getRequestParameterMap().get("selectedId");
		IAttachmentsProvider attachmentsProvider = getAttachmentsProvider();
		if (attachmentsProvider == null) {
			throw new FacesException("Attachments Provider is not set");
		}
		// Clearing the cached row provider makes the next getAttachmentsTableContentProvider call
		// build it anew.
		fAttachmentsTableContentProvider = null;
		try {
			// A failed removal is reported through error() and not thrown, and the action still
			// returns null.
			attachmentsProvider.removeAttachment(rowId);
		} catch (Throwable e) {
			error(e);
		}
		return null;
	}

	public String link_action() throws Exception {
		// Uses getFiles, so the list is created if it does not exist yet.
		FileItem item = getFileItem();
		if (item != null) {
			// Clearing the item after adding it stops a second call from adding it again.
			getFiles().add(item);
			setFileItem(null);
		}
		return null;
	}

	public ArrayList<FileItem> getFiles() {
		if (files == null) {
			files = new ArrayList<FileItem>();
		}
		// Runs on every call, not only the first.
		resolveDataBinding(FILES_PROPERTY_BINDINGS, files, "files", false, false);
		return files;
	}

	/**
	 * This method only supported the old way to get uploaded files as part of the POST handling
	 */
	@Deprecated
	public String button1_action() throws Exception {

		IAttachmentsProvider attachmentsProvider = getAttachmentsProvider();
		if (attachmentsProvider == null) {
			throw new FacesException("Attachments Provider is not set");
		}

		Object request = getFacesContext().getExternalContext().getRequest();
		HttpServletRequest httpRequest = (HttpServletRequest) request;

		// Reads every part of the current request, which must be an HttpServletRequest.
		Collection<Part> parts = httpRequest.getParts();
		if (parts != null) {
			for (Part part : parts) {
				// Only Jetty multipart parts that have a non-empty submitted file name are wrapped
				// and added.
				if (part instanceof MultiPartInputStreamParser.MultiPart
						&& StringTools.notEmpty(part.getSubmittedFileName())) {
					MultipartWrapper object = new MultipartWrapper(
							(MultiPartInputStreamParser.MultiPart) part);
					try {
						// Run the validators before the file is added to the attachments provider.
						fileContentTypeValidator(getFacesContext(), getCompositeViewNamingContainer(), object);
						attachmentsProvider.addAttachment(object,
								getAddEncoding1());
					} catch (ValidatorException ex) {
						// If the exception is due to validation failure, push it to the client.
						FacesMessage message = ex.getFacesMessage();
						// The message goes to the naming container's client id, and the loop goes
						// on with the next part.
						getFacesContext().addMessage(
								getCompositeViewNamingContainer().getClientId(getFacesContext()),
								message);
					}
				}
			}
		}
		return null;
	}

	public String addUploadedFiles() throws Exception {

		IAttachmentsProvider attachmentsProvider = getAttachmentsProvider();
		if (attachmentsProvider == null) {
			throw new FacesException("Attachments Provider is not set");
		}
		UIComponent nc = getCompositeViewNamingContainer();
		if (nc == null) {
			error("Unable to determine the attachments container control");
			return null;
		}

		// The local list hides the files field. The parts come from setUploadedFiles.
		List<Part> files = getUploadedFiles();
		if (files != null) {
			for (Part part : files) {
				try {
					FileItem fileItem = null;
					// Parts that are already FileItems are used as they are, and Jetty parts are
					// wrapped. Any other part adds nothing but is still deleted below.
					if (part instanceof FileItem) {
						fileItem = (FileItem) part;
					} else if (part instanceof MultiPartInputStreamParser.MultiPart
							&& part.getSubmittedFileName() != null) {
						fileItem = new MultipartWrapper(
								(MultiPartInputStreamParser.MultiPart) part);
					}

					if (fileItem != null) {
						// determine specified encoding
						String encoding = null;
						if (isSpecifyEncoding()) {
							encoding = getAddEncoding();
						} else {
							// try to get encoding from mime type
							String contentType = fileItem.getContentType();
							if (contentType != null) {
								// For example, in "text/plain; charset=UTF-8" the match is at
								// index 10, and adding the 10 characters of "; charset=" gives
								// "UTF-8". Without a match the encoding stays null.
								int i = contentType.indexOf("; charset=");
								if (i >= 0) {
									encoding = contentType.substring(i + 10);
								}
							}
						}
						attachmentsProvider.addAttachment(fileItem, encoding);

					}
				} finally {
					// cleanup
					if (part != null) {
						// Runs even if addAttachment throws. An exception still ends the loop, so
						// the remaining parts are not added.
						part.delete();
					}

				}
			}
		}

		return null;
	}

	public StaticCell getStaticCell4() {
		// Looks up the cell by the fixed id "htmlForm:staticCell4".
		return (StaticCell) findComponentInRoot("htmlForm:staticCell4");
	}

	public String remove_action() {
		// The "removeID" parameter is compared to each row id without regard to case. Every child
		// is cast to StaticRow.
		String id = getFacesContext().getExternalContext()
				.getRequestParameterMap().get("removeID");

		List<UIComponent> l = getStaticCell4().getChildren();
		Iterator<UIComponent> iterator = l.iterator();
		while (iterator.hasNext()) {
			StaticRow row = (StaticRow) iterator.next();
			if (row.getId().equalsIgnoreCase(id)) {
				// Leaving the loop right after the removal keeps the iterator from being advanced
				// over the changed child list.
				getStaticCell4().getChildren().remove(row);
				break;
			}
		}

		return null;
	}

	public String removeFirstFileInput() {

		// Hides both the first file input and its remove link.
		setFirstInputVisibile(false);
		setFirstRemoveVisible(false);
		return null;
	}

	public Boolean getFirstInputVisibile() {
		// Defaults to true on first read and stores that value.
		if (firstInputVisibile == null)
			firstInputVisibile = true;
		return firstInputVisibile;
	}

	public void setFirstInputVisibile(Boolean firstInputVisibile) {

		this.firstInputVisibile = firstInputVisibile;
	}

	public Boolean getFirstRemoveVisible() {
		// Defaults to false on first read and stores that value.
		if (firstRemoveVisible == null)
			firstRemoveVisible = false;
		return firstRemoveVisible;
	}

	public void setFirstRemoveVisible(Boolean firstRemoveVisible) {

		this.firstRemoveVisible = firstRemoveVisible;
	}

	public String attachAnotherFile_action() {
		// The remove link appears only while the first input is visible.
		if (getFirstInputVisibile()) {
			setFirstRemoveVisible(true);
		}
		return null;
	}

	public String addFileCancel() {
		// Restores the starting state: the input is shown and the remove link is hidden.
		setFirstInputVisibile(true);
		setFirstRemoveVisible(false);
		return null;
	}

	public String getDirectionality() throws Exception {
		String directionality = getDirection();
		// Matches "rtl" at the end of the value or just before a "?". So "rtl" and "a/rtl?x=1"
		// give rtl, while "rtlx" and null give ltr.
		boolean rtl = directionality != null
				&& directionality.matches(".*rtl(\\?.*|$)");
		return rtl ? "rtl" : "ltr";
	}

	public String getToolsIconUrl() {
		String url;
		FacesContext context = getFacesContext();
		// Uses the skinned image when the skin has one, and otherwise the shared resource image.
		if (URLUtils.isImageSkinned(context, SKIN_MENU)) {
			url = URLUtils.encodeImageURL(context, IMG_SKIN_MENU);
		} else {
			url = URLUtils.createSharedResourceURL(context, IMG_MENU);
		}
        // A root-relative URL gets the "fe:" prefix, so "/a.gif" becomes "fe:/a.gif".
        if (url.startsWith("/")) {
            url = String.format("fe:%s", url);
        }
		return url;
	}

	public void doCustomValidator(FacesContext context, UIComponent component, Object value) {
		// Does nothing when no custom validator is set. Otherwise, a ValidatorException from
		// validate goes to the caller.
		Validator customValidator = getCustomValidator();
		if (customValidator != null) {
			customValidator.validate(context, component, value);
		}
	}
}
