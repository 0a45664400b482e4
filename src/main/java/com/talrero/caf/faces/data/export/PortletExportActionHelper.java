package com.talrero.caf.faces.data.export;

import com.talrero.caf.faces.bean.IFileExportBean;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.SecureRandom;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;
import javax.portlet.ActionRequest;
import javax.portlet.PortletSession;

/**
 * This class extends ExportActionHelper for Portlet-speciic export functionality.
 * The portal must provide a servlet, whose name must be Export Servlet, to actually
 * carry out the final step of providing the export output back to the user's browser.
 * This servlet must register itself to handle URLs called /ExportServlet/*, and
 * it must use the session attributes as the contents for the download.
 */
public class PortletExportActionHelper extends ExportActionHelper {

	static {
		// Register a PortletExportFileHandler with normal priority
		registerExportFileHandler(new PortletExportFileHandler(), false);
	}
	
	/**
	 *  This is the portlet export handler to handle exporting file for portlet-based application
	 */
	private static class PortletExportFileHandler implements IExportFileHandler {

		PortletExportFileHandler() {
		}

		/**
		 * Claims only requests that arrive as portlet action requests; other contexts are left to
		 * the other registered export handlers.
		 */
		public boolean canHandle(FacesContext context) {
			return context.getExternalContext().getRequest() instanceof ActionRequest;
		}

		public void exportFile(FacesContext context, IFileExportBean exportBean) {
			ActionRequest request = (ActionRequest)context.getExternalContext().getRequest();

			// Ensure that the portal has registered a Export Servlet
			if(request.getPortletSession().getPortletContext().getNamedDispatcher("Export Servlet") != null) {
				// Without a dispatcher named "Export Servlet" nothing is buffered or redirected,
				// and the method returns quietly. The whole export is buffered in memory, as
				// byte[] for binary exports and String for text, so the servlet can stream it
				// later.
				Object exportContent = null;

				if(exportBean.isExportBinary()) {
					ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
					try {
						exportBean.writeExportBytes(out);
					} catch(IOException e) {
						throw new FacesException(e);
					}
					exportContent = out.toByteArray();
				} else {
					StringWriter writer = new StringWriter(4096);
					exportBean.writeExportText(new PrintWriter(writer));
					exportContent = writer.toString();
				}

				// The id is both the session key and the URL path the servlet is mapped to. For
				// example, "0.5123" becomes "/ExportServlet/5123".
				String exportId = "/ExportServlet/" + String.valueOf(new SecureRandom().nextDouble()).substring(2);
				// Application scope is used so the servlet, which runs outside the portlet's
				// session namespace, can read the attribute.
				request.getPortletSession().setAttribute(exportId, exportContent, PortletSession.APPLICATION_SCOPE);

				// Query flags: b is binary, c is the content type, f is forced download, l is the
				// locale and n is the file name. Type and name are URI-encoded because they can
				// contain reserved characters.
				String url =
					new StringBuilder(256)
						.append(request.getContextPath())
						.append(exportId)
						.append("?b=")
						.append(exportBean.isExportBinary())
						.append("&c=")
						.append(URLUtils.encodeURIComponent(exportBean.getExportContentType()))
						.append("&f=")
						.append(exportBean.isDownloadForced())
						.append("&l=")
						.append(context.getViewRoot().getLocale())
						.append("&n=")
						.append(URLUtils.encodeURIComponent(exportBean.getExportFileName())).toString();

				try {
					context.getExternalContext().redirect(url);
				} catch(IOException e) {
					throw new FacesException(e);
				}
			}
		}

	}

}
