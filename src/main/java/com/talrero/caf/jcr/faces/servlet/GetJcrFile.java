/*
 * Streams a file stored in a JCR repository over HTTP, taking the node from the request path info
 * relative to the repository root. A FacesContext is built by hand so that the EL expression in
 * the getSessionExpression init parameter can be evaluated to get the javax.jcr.Session. The node
 * is then wrapped in an export bean and passed to ExportActionHelper. The context is released in
 * the finally block on every path, including failures.
 */
package com.talrero.caf.jcr.faces.servlet;

import com.talrero.caf.faces.bean.IFileExportBean;
import com.talrero.caf.faces.data.export.ExportActionHelper;
import com.talrero.caf.jcr.faces.bean.JcrFileExportBean;
import com.talrero.caf.jcr.faces.bean.JcrFileVersionExportBean;

import java.io.IOException;
import java.util.Iterator;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.FactoryFinder;
import javax.faces.application.Application;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetJcrFile extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		// get the node path from the Request; the container has already decoded it
		String nodePath = req.getPathInfo();

		// Only the exact string "true" turns on forced download. Any other value, or a missing
		// parameter, leaves it off.
		boolean forceDownload = "true".equals(req
				.getParameter("forceDownload"));

		// get EL expression for retrieving javax.jcr.Session
		String sessionExpression = getInitParameter("getSessionExpression");

		// set up FacesContext
		FacesContextFactory contextFactory = (FacesContextFactory) FactoryFinder
				.getFactory(FactoryFinder.FACES_CONTEXT_FACTORY);
		LifecycleFactory lifecycleFactory = (LifecycleFactory) FactoryFinder
				.getFactory(FactoryFinder.LIFECYCLE_FACTORY);
		Lifecycle lifecycle = lifecycleFactory
				.getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);
		// A FacesContext bound to this request is created here, because the EL evaluation below
		// needs one and this servlet sets it up itself.
		FacesContext facesContext = contextFactory.getFacesContext(
				getServletContext(), req, resp, lifecycle);
		try {
			// try to get JCR Session from the current context
			ELContext elContext = facesContext.getELContext();
			Application application = facesContext.getApplication();
			ExpressionFactory expressionFactory = application
					.getExpressionFactory();

			ValueExpression expression = expressionFactory
					.createValueExpression(elContext, sessionExpression,
							Session.class);
			Session repoSession = (Session) expression.getValue(elContext);
			// A null session is reported with the summary of the first error-level FacesMessage,
			// if one was queued while the expression was evaluated; otherwise a generic message is
			// used.
			if (repoSession == null) {
				// Look for a FacesMessage indicating something wrong
				for (Iterator<FacesMessage> it = facesContext.getMessages(); it
						.hasNext();) {
					FacesMessage next = it.next();
					if (FacesMessage.SEVERITY_ERROR.equals(next.getSeverity())) {
						throw new ServletException(
								"Failed to aquire JCR Session: "
										+ next.getSummary());
					}
				}
				throw new ServletException("Failed to aquire JCR Session");
			}

			// Path info starts with a slash, for example "/docs/a.pdf". Dropping it gives
			// "docs/a.pdf", a path relative to the root node, which is what getNode expects here.
			Node fileNode = repoSession.getRootNode().getNode(
					nodePath.substring(1));

			IFileExportBean jcrFileExportBean = null;
			// Version nodes get their own export bean, and all other nodes use the plain file
			// export bean.
			if (fileNode.isNodeType("nt:version")) {
				jcrFileExportBean = new JcrFileVersionExportBean(fileNode,
						forceDownload);
			} else {
				jcrFileExportBean = new JcrFileExportBean(fileNode,
						forceDownload);
			}
			ExportActionHelper.exportFile(facesContext, jcrFileExportBean);
		} catch (RepositoryException e) {
			throw new ServletException(e);
		} finally {
			facesContext.release();
		}

	}
}
