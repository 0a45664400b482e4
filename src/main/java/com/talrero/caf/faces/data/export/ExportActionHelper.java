/*
 * Sends an exported table or file to the client. exportControl fills empty parameters from
 * attributes of an optional settings component, builds a CSV or Atom export bean over a UIData
 * target, and passes it to exportFile. exportFile asks the handlers in the shared static list, in
 * order, and lets the first one whose canHandle accepts the context write the response. The
 * built-in servlet handler sets the download headers, commits them, streams the body as bytes or
 * text, and marks the JSF response complete.
 */
package com.talrero.caf.faces.data.export;

import com.talrero.caf.faces.bean.IFileExportBean;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.IContentProvider;
import com.talrero.caf.faces.data.ITableContentProvider;
import com.talrero.rtl.encode.URLEncoder;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletResponse;

public class ExportActionHelper {
	/** Export parameter: view. */
	public static final String PARAM_VIEW = "view";

	/** Export parameter: target component. */
	public static final String PARAM_TARGET = "target";

	/** Export parameter: settings component. */
	public static final String PARAM_SETTINGS = "settings";

	/** Export parameter: export type. */
	public static final String PARAM_TYPE = "type";

	/** Export parameter: character encoding. */
	public static final String PARAM_CHARACTER_ENCODING = "characterEncoding";

	/** Export parameter: export file name. */
	public static final String PARAM_FILE_NAME = "fileName";

	/** Export parameter: forces download dialog. */
	public static final String PARAM_FORCE_DOWNLOAD = "forceDownload";

	/** Reg. exp. for BOM adding. */
	public static Pattern RE_ADD_BOM = Pattern.compile("UTF-16LE|UTF-16BE",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Order matters: the first handler that accepts the context is the only one used.
	 * Registrations are not de-duplicated, so the same handler can appear more than once.
	 */
	private static List<IExportFileHandler> handlers = new LinkedList<IExportFileHandler>();

	static {
		// Added at the end, so any handler registered later with high priority is asked before it.
		// A later low-priority handler is reached only when this one declines.
		registerExportFileHandler(new ServletExportFileHandler(), false);
	}

	/**
	 * With highPriority the handler goes to index 0, so the most recent high-priority registration
	 * is asked first.
	 */
	public static void registerExportFileHandler(IExportFileHandler handler,
			boolean highPriority) {
		if (highPriority) {
			handlers.add(0, handler);
		} else {
			handlers.add(handler);
		}
	}

	/**
	 * exportFile is called only after canHandle returned true for the same context.
	 */
	public interface IExportFileHandler {
		/**
		 * Checks if the handler can handle the current request.
		 */
		public boolean canHandle(FacesContext context);

		/**
		 * Exports file.
		 */
		public void exportFile(FacesContext context, IFileExportBean exportBean);
	}

	/**
	 * Accepts only servlet responses.
	 */
	private static class ServletExportFileHandler implements IExportFileHandler {
		public boolean canHandle(FacesContext context) {
			return context.getExternalContext().getResponse() instanceof HttpServletResponse;
		}

		public void exportFile(FacesContext context, IFileExportBean exportBean) {
			HttpServletResponse response = (HttpServletResponse) context
					.getExternalContext().getResponse();

			// disposition
			StringBuffer disposition = new StringBuffer(256);
			// "attachment" makes the browser offer a save dialog, while "inline" lets it show the
			// content itself.
			if (exportBean.isDownloadForced()) {
				disposition.append("attachment");
			} else {
				disposition.append("inline");
			}
			Map reqHdrs = context.getExternalContext().getRequestHeaderMap();
			String ua = (String) reqHdrs.get("User-Agent");
			// A missing User-Agent header makes both flags false, so the extended filename* form
			// is used.
			boolean isIE = ua != null && ua.indexOf("MSIE") != -1;
			boolean isChrome = ua != null && ua.indexOf("Chrome") != -1;
			// IE and Chrome get a plain quoted filename, others the 'filename*' form
			if (isIE || isChrome) {
				disposition.append("; filename=\"");
				disposition.append(URLEncoder.encoder().encode(exportBean.getExportFileName()));
				disposition.append("\"");
			} else {
				// Builds the charset'language'value form, with the response locale as the language
				// part and the encoded file name as the value.
				disposition.append("; filename*=utf-8'");
				disposition.append(ContextUtils.getResponseLocale(context));
				disposition.append('\'');
				disposition.append(URLEncoder.encoder().encode(exportBean.getExportFileName()));
			}
			response.setHeader("Content-Disposition", disposition.toString());

			// The length is set only when the bean knows it; otherwise the container decides how
			// to send the body.
			if (exportBean.getExportContentLength() != IFileExportBean.UNKNOWN_CONTENT_LENGTH) {
				response.setContentLength(exportBean.getExportContentLength());
			}

			response.setHeader("Accept-Ranges", "bytes");
			// The tag comes from the current time, so each export response carries a different
			// ETag.
			response.setHeader("ETag", "\"" + System.currentTimeMillis() + "\"");

			// response contentType
			response.setContentType(exportBean.getExportContentType());
			// commit http headers
			try {
				// Commits the headers before any body is written; after this they can no longer be
				// changed.
				response.flushBuffer();

				// standard writer
				if (exportBean.isExportBinary()) {
					// Each branch obtains only one of the output stream and the writer, as a
					// servlet response allows just one of them.
					OutputStream ostr = response.getOutputStream();
					exportBean.writeExportBytes(ostr);
					ostr.flush();
				} else {
					// The encoding is read after setContentType, so a charset given in the bean's
					// content type is reflected here.
					String charEnc = response.getCharacterEncoding();
					// Installs a JSF ResponseWriter over the same writer, so anything rendered
					// through the context during writeExportText uses the response encoding.
					context.setResponseWriter(context.getRenderKit()
							.createResponseWriter(response.getWriter(),
									"text/html", charEnc));

					PrintWriter pw = response.getWriter();
					// force BOM for UTF-16
					if (RE_ADD_BOM.matcher(charEnc).matches()) {
						pw.write('\uFEFF');
					}

					exportBean.writeExportText(pw);
					pw.flush();
				}
			} catch (IOException e) {
				// Wraps the checked IOException so it propagates as an unchecked FacesException.
				throw new FacesException(e);
			}

			// Tells JSF to skip the remaining lifecycle, so the view is not rendered over the
			// exported body.
			context.responseComplete();
		}
	}

	/**
	 * Action listener for table export command.
	 * 
	 * @param target
	 *            target component
	 * @param settings
	 *            settings component
	 * @param type
	 *            export type ATOM/CSV
	 * @param characterEncoding
	 *            overrides characterEncoding from settings component
	 * @param fileName
	 *            overrides exportFileName from settings component
	 * @param forceDownload
	 *            overrides exportForceDownload from settings component
	 */
	public static void exportControl(FacesContext context, UIComponent target,
			UIComponent settings, String type, String characterEncoding,
			String fileName, String forceDownload) {
		// Only UIData targets are exported; anything else fails with a localized message that
		// names the client id and the class.
		if (!(target instanceof UIData)) {
			throw new FacesException(ContextUtils.localizeMessage("POP.016.0024",
					new Object[] { target.getClientId(context),
							target.getClass().getName() }));
		}

		// fill missing parameters from settings
		if (settings != null) {
			// Explicit arguments win; a settings attribute is used only when the argument is null
			// or empty.
			if (ConvertUtils.isEmpty(characterEncoding)) {
				characterEncoding = ConvertUtils.toString(settings
						.getAttributes().get("exportCharacterEncoding"));
			}
			if (ConvertUtils.isEmpty(fileName)) {
				fileName = ConvertUtils.toString(settings.getAttributes().get(
						"exportFileName"));
			}
			if (ConvertUtils.isEmpty(forceDownload)) {
				forceDownload = ConvertUtils.toString(settings.getAttributes()
						.get("exportForceDownload"));
			}
		}

		// create export file data
		IFileExportBean export = null;
		// The comparison is exact and case-sensitive, so any other value, including null, produces
		// an Atom export.
		if ("csv".equals(type)) {
			ITableContentProvider provider = null;
			if (settings != null) {
				// A provider placed in the exportProvider attribute replaces the default one built
				// from the target.
				provider = (ITableContentProvider) settings.getAttributes()
						.get("exportProvider");
			}
			if (provider == null) {
				provider = new CSVTableExportProvider((UIData) target);
			}
			CSVExportBean csvExport = new CSVExportBean(provider, fileName);
			csvExport.setExportCharacterEncoding(characterEncoding);
			// The string flag is converted with ConvertUtils.isTrue, and this applies whether it
			// came from the argument or from the settings.
			csvExport.setDownloadForced(ConvertUtils.isTrue(forceDownload));
			export = csvExport;
		} else {
			IContentProvider feedProvider = null;
			ITableContentProvider entriesProvider = null;
			if (settings != null) {
				feedProvider = (IContentProvider) settings.getAttributes().get(
						"feedProvider");
				entriesProvider = (ITableContentProvider) settings
						.getAttributes().get("entriesProvider");
			}
			// Each Atom provider falls back on its own, so settings may override the feed part,
			// the entries part, or both.
			if (feedProvider == null) {
				feedProvider = new AtomFeedTableExportProvider((UIData) target);
			}
			if (entriesProvider == null) {
				entriesProvider = new AtomEntriesTableExportProvider(
						(UIData) target);
			}

			AtomExportBean atomExport = new AtomExportBean(feedProvider,
					entriesProvider, fileName);
			atomExport.setExportCharacterEncoding(characterEncoding);
			atomExport.setDownloadForced(ConvertUtils.isTrue(forceDownload));
			export = atomExport;
		}
		exportFile(context, export);
	}

	public static void exportFile(FacesContext context,
			IFileExportBean exportBean) {
		Iterator<IExportFileHandler> it = handlers.iterator();
		while (it.hasNext()) {
			IExportFileHandler handler = it.next();
			if (handler.canHandle(context)) {
				handler.exportFile(context, exportBean);
				return;
			}
		}
		// Reached when no registered handler accepts the context.
		throw new FacesException(ContextUtils.localizeMessage("POP.016.0023"));
	}
}
