package com.talrero.caf.faces.portlet;

import com.talrero.caf.faces.bean.BasePortletPageBean;
import com.talrero.caf.faces.context.BaseFacesContext;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.util.LogUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.FactoryFinder;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.Portlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.WindowState;

/**
 * This class is a portlet that provides JSF support for Portlet development.
 * <p>
 * It implements the portlet methods <code>processAction</code> and
 * <code>render</code> so that the Faces lifecycle can be executed.
 * <p>
 * The developer should create a custom portlet that extends this FacesPortlet
 * class to define their custom <code>init</code>, <code>renderJSF</code> and
 * <code>processJSFAction</code> methods. These methods are called by the
 * <code>render</code> and <code>processAction</code> methods, respectively. If a
 * value-add is to be performed outside of the Faces lifecycle, the developer
 * should explicitly choose to override the <code>render</code> or
 * <code>processAction</code> methods.
 */
public class FacesPortlet implements Portlet {

	/**
	 * This id must be registered with the LifecycleFactory, or getLifecycle fails.
	 */
	private static final String PORTLET_LIFECYCLE_ID = "PORTLET";
	/**
	 * When this request attribute holds a String, the action runs workspace navigation instead of
	 * processJSFAction.
	 */
	private static final String NAV_PARAMETER = "wmp_nav";

	/** life cycle used by the portlet */
	private Lifecycle lifecycle = null;
	/** holds portlet config */
	private PortletConfig portletConfig = null;
	/** controls how to create FacesContext */
	private Boolean m_usePortletConfig = null;
	
	/**
	 * Portlet modes whose minimized render still runs the full render. It is filled only in init,
	 * only with true; a missing mode counts as false.
	 */
	private Map<PortletMode, Boolean> canRenderMinimized = new HashMap<PortletMode,Boolean>();

	public FacesPortlet() {
		super();
	}

	// ---------------------------------------------------------- Public Methods

	public void init(PortletConfig config) throws PortletException {
		if (LogUtils.isLogLevelEnabled(LogUtils.LEVEL_TRACE)) {
			LogUtils.log(LogUtils.LEVEL_TRACE, "Begin FacesPortlet.init(), portlet = " + config.getPortletName());//$NON-NLS-1$
		}

		portletConfig = config;
		
		
		// Check if minimized can be rendered and if so, which PortletModes minimized is handled by
		Pattern pattern = Pattern.compile("com.talrero.caf.faces.portlet.INIT_(\\w*)_" + WindowState.MINIMIZED.toString().toUpperCase());
		
		for(Enumeration<?> en = config.getInitParameterNames();en.hasMoreElements();) {
			String initParamName = en.nextElement().toString();
			Matcher matcher = pattern.matcher(initParamName);
			if(matcher.matches()) {
				String mode = matcher.group(1);
				PortletMode portletMode = new PortletMode(mode);
				canRenderMinimized.put(portletMode, true);
			} 
		}
		// EDIT is added whenever its INIT_EDIT parameter exists, whether or not a minimized
		// variant is set.
		if (config.getInitParameter("com.talrero.caf.faces.portlet.INIT_"+PortletMode.EDIT.toString().toUpperCase()) != null) {
			canRenderMinimized.put(PortletMode.EDIT, true);
		}
		

		if (LogUtils.isLogLevelEnabled(LogUtils.LEVEL_TRACE)) {
			LogUtils.log(LogUtils.LEVEL_TRACE, "End FacesPortlet.init() ");//$NON-NLS-1$
		}
	}
	
	public void destroy() {
		if (LogUtils.isLogLevelEnabled(LogUtils.LEVEL_TRACE)) {
			LogUtils.log(LogUtils.LEVEL_TRACE, "Begin FacesPortlet.destory() ");//$NON-NLS-1$
		}

		lifecycle = null;
		portletConfig = null;

		if (LogUtils.isLogLevelEnabled(LogUtils.LEVEL_TRACE)) {
			LogUtils.log(LogUtils.LEVEL_TRACE, "End FacesPortlet.destory() ");//$NON-NLS-1$
		}
	}

	public FacesContextFactory getFacesContextFactory() throws PortletException {
		return ((FacesContextFactory) FactoryFinder.getFactory(FactoryFinder.FACES_CONTEXT_FACTORY));
	}
	
	/** 
	 * Obtain the Lifecycle registered under the portlet lifecycle ID, caching it.
	 */
	public Lifecycle getLifecycle() throws PortletException {
		
		// The lifecycle is cached after the first lookup and cleared again by destroy.
		if(lifecycle != null)
			return lifecycle;
		
		
		try {
			LifecycleFactory lifecycleFactory = (LifecycleFactory) FactoryFinder
					.getFactory(FactoryFinder.LIFECYCLE_FACTORY);
			lifecycle = lifecycleFactory.getLifecycle(PORTLET_LIFECYCLE_ID);
		} catch (FacesException e) {
			// A FacesException with a cause is rethrown as a PortletException around that cause.
			// One without a cause propagates unchanged.
			Throwable rootCause = e.getCause();
			if (rootCause == null) {
				throw e;
			} else {
				throw new PortletException(e.getMessage(), rootCause);
			}
		}
		
		// Return an instance of the lifecycle
		return lifecycle;
	}

	public PortletConfig getPortletConfig() {
		return portletConfig;
	}

	public FacesContext getFacesContext(PortletRequest req, PortletResponse res)
			throws PortletException {

		FacesContext faces = null;

		FacesContextFactory factory = (FacesContextFactory) FactoryFinder
				.getFactory(FactoryFinder.FACES_CONTEXT_FACTORY);
		// This is a three-state flag: null means untried, TRUE means the PortletConfig variant
		// works and FALSE means it failed once. After one failure it is never retried, and every
		// later request uses the PortletContext.
		if (m_usePortletConfig == null || m_usePortletConfig) {
			try {
				faces = factory.getFacesContext(portletConfig, req, res,
						getLifecycle());
				m_usePortletConfig = Boolean.TRUE;
			} catch (Exception ex) {
				m_usePortletConfig = Boolean.FALSE;
				LogUtils
						.log(
								LogUtils.LEVEL_ERROR,
								"Failed to use portletConfig as context", ex); //$NON-NLS-1$
			}
		}

		// This fallback runs both after the PortletConfig attempt fails and when that attempt was
		// skipped.
		if (faces == null) {
			faces = factory.getFacesContext(portletConfig.getPortletContext(),
					req, res, getLifecycle());
		}
		// A factory that returns null is turned into an explicit failure here, so callers never
		// get a null context.
		if (faces == null) {
			throw new PortletException("Cannot obtain FacesContext"); //$NON-NLS-1$
		}
		return faces;
	}

	public void processAction(ActionRequest request, ActionResponse response)
			throws IOException, PortletException {

		if (LogUtils.isLogLevelEnabled(LogUtils.LEVEL_TRACE)) {
			LogUtils
					.log(LogUtils.LEVEL_TRACE, "Begin FacesPortlet.processAction()");//$NON-NLS-1$
		}
		
		// 
		// create and retrieve a FacesContext 
		// 
		
		// Since a FacesContext may already be bound to the current thread, clear it
		// while we use our FacesContiext
		ContextUtils.FacesContextDetails oldFC = ContextUtils.clearFacesContextDetails();

		// Now use our FacesContext
		FacesContext faces = getFacesContext(request, response);

		// Execute the lifecycle 
		if (LogUtils.isLogLevelEnabled(LogUtils.LEVEL_TRACE)) {
			LogUtils.log(LogUtils.LEVEL_TRACE, "Begin Executing phases"); //$NON-NLS-1$
		}

		// The listener is added to the shared lifecycle for this request only and is always
		// removed in finally. Any other request executing meanwhile also sees it, but the listener
		// acts only on this request's own FacesContext.
		PhaseListener tempPhaseListener = null;
		try {
			// Check for some internal navigation 
			
			if (request.getAttribute(NAV_PARAMETER) instanceof String) {
				final FacesContext ownContext = faces;
				tempPhaseListener = new PhaseListener() {

					private static final long serialVersionUID = -7963175843752953826L;

					public PhaseId getPhaseId() {
						return PhaseId.INVOKE_APPLICATION;
					}

					public void afterPhase(PhaseEvent event) {
					}

					// This runs before INVOKE_APPLICATION. Marking the response complete stops the
					// lifecycle, so no application action runs after the workspace navigation.
					public void beforePhase(PhaseEvent ev) {
						FacesContext context = ev.getFacesContext();
						if (context != ownContext) {
							return;
						}
						ActionRequest request = (ActionRequest) context
								.getExternalContext().getRequest();
						ActionResponse response = (ActionResponse) context
								.getExternalContext().getResponse();
						String navigationType = (String) request.getAttribute(NAV_PARAMETER);
						beforeWorkspaceLoad(context, request, response, navigationType);
						context.responseComplete();
					}

				};
				getLifecycle().addPhaseListener(tempPhaseListener);
			} else
				processJSFAction(faces, request, response);
			
			// If we are injecting content directly into the response, we need to 
			// process a bit differently
			if (faces.getPartialViewContext().isAjaxRequest()) {
				// Ajax responses are sent as uncached XML.
				ExternalContext exContext = faces.getExternalContext();
				exContext.setResponseContentType("text/xml"); //$NON-NLS-1$
				exContext.addResponseHeader("Cache-Control", "no-cache"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			// Run JSF
			getLifecycle().execute(faces);
			if (LogUtils.isLogLevelEnabled(LogUtils.LEVEL_TRACE)) {
				LogUtils.log(LogUtils.LEVEL_TRACE, "End Executing phases"); //$NON-NLS-1$
			}
			// Tells the portal that JSF already completed the response, for example after a
			// redirect.
			if (faces.getResponseComplete()) {
			    response.addProperty("__responseComplete__", "true");
			}
		} catch (FacesException e) {
			// The cause is unwrapped so callers see the original PortletException or IOException
			// instead of the Faces wrapper.
			Throwable t = e.getCause();
			if (t == null)
				throw new PortletException(e.getMessage(), e);
			if (t instanceof PortletException)
				throw (PortletException) t;
			if (t instanceof IOException)
				throw (IOException) t;
			throw new PortletException(t.getMessage(), t);
		} finally {
			if (tempPhaseListener != null) {
				getLifecycle().removePhaseListener(tempPhaseListener);
				tempPhaseListener = null;
			}

			// Release the current FacesContext 
			faces.release();
			
			// The outer thread-bound context is restored only after our context is released, so
			// the caller gets its own context back.
			if(oldFC != null) {
				ContextUtils.restoreFacesContextDetails(oldFC);
			}
		}

		if (LogUtils.isLogLevelEnabled(LogUtils.LEVEL_TRACE)) {
			LogUtils
					.log(LogUtils.LEVEL_TRACE, "End FacesPortlet.processAction()");//$NON-NLS-1$
		}
	}

	public void render(final RenderRequest request,	RenderResponse response) throws IOException, PortletException {

		if (LogUtils.isLogLevelEnabled(LogUtils.LEVEL_TRACE)) {
			LogUtils.log(LogUtils.LEVEL_TRACE, "Begin FacesPortlet.render()");//$NON-NLS-1$
		}

		// 
		// create and retrieve a FacesContext 
		// 
		
		// Since a FacesContext may already be bound to the current thread, clear it
		// while we use our FacesContiext
		ContextUtils.FacesContextDetails oldFC = ContextUtils.clearFacesContextDetails();

		// Now use our FacesContext
		FacesContext faces = getFacesContext(request, response);

		try {
		    // Partial requests get an XHTML content type through the external context; full
		    // renders set text/html on the portlet response.
		    final boolean isPartial = faces.getPartialViewContext().isPartialRequest();
		    if (isPartial) {
		        faces.getExternalContext().setResponseContentType("application/xhtml+xml"); //$NON-NLS-1$
		    } else {
		        response.setContentType("text/html");  //$NON-NLS-1$
		    }

			renderJSF(faces, request, response);
			
			// Run JSF 
			if (LogUtils.isLogLevelEnabled(LogUtils.LEVEL_TRACE)) {
				LogUtils.log(LogUtils.LEVEL_TRACE,"Begin executing RenderResponse phase ");//$NON-NLS-1$
			}
			
			
			// If this is a minimized request, then we will just run through the lifecycle as a way to
			// tick the mtime of the pagebeans.
			
			if(WindowState.MINIMIZED.equals(request.getWindowState()) && !Boolean.TRUE.equals(canRenderMinimized.get(request.getPortletMode()))) {
				// This path is for a minimized window whose mode has not opted in. The context
				// parameter decides between a render with its output discarded and a mere touch of
				// page flow storage.
				String renderMinimized = faces.getExternalContext().getInitParameter("com.talrero.caf.faces.portlet.render.minimized");
				if(Boolean.valueOf(renderMinimized)) {
				// A minimized portlet still requires that the portlet runs through the render phase
					StringWriter sw = new StringWriter();
					ExternalContext externalContext = faces.getExternalContext();
					// The writer is swapped for a throwaway StringWriter and put back in finally,
					// even if rendering throws.
					Writer oldWriter = null;
					if (externalContext instanceof BaseFacesContext.BaseExternalContext) {
						oldWriter = externalContext.getResponseOutputWriter();
						((BaseFacesContext.BaseExternalContext) externalContext).setResponseOutputWriter(sw);
					} else {
						throw new IllegalArgumentException("externalContext must be an instanceof BaseExternalContext");
					}
					try {
						getLifecycle().attachWindow(faces);
						getLifecycle().render(faces);
					} finally {
						if (externalContext instanceof BaseFacesContext.BaseExternalContext) {
							((BaseFacesContext.BaseExternalContext) externalContext).setResponseOutputWriter(oldWriter);
						}
					}
				} else{
				    // Only touching the storage keeps its size check running without rendering
				    // anything.
				    Map<String, Object> sessionMap = faces.getExternalContext().getSessionMap();
	                PageFlowScopeStorage pfs = (PageFlowScopeStorage) sessionMap.get(PageFlowScopeStorage.SESSION_ATTR);
	                if (pfs != null) {
	                    //added touch so that size check triggers for portlet pages.
	                    pfs.touch(faces);
	                }
				}
			} else {
				// Render Window
				getLifecycle().attachWindow(faces);
				
				// Render the Window Contents 
				getLifecycle().render(faces);
			}
			if (LogUtils.isLogLevelEnabled(LogUtils.LEVEL_TRACE)) {
				LogUtils.log(LogUtils.LEVEL_TRACE,"End executing RenderResponse phase ");//$NON-NLS-1$
			}
			
		} catch (FacesException e) {
			LogUtils.log(LogUtils.LEVEL_ERROR, "Caught FacesException in FacesPortlet", e); //$NON-NLS-1$
			Throwable t = e.getCause();
			if (t == null)
				throw new PortletException(e.getMessage(), e);
			if (t instanceof PortletException)
				throw (PortletException) t;
			if (t instanceof IOException)
				throw (IOException) t;
			throw new PortletException(t.getMessage(), t);
		} finally {
			// Release the current FacesContext 
			faces.release();
			
			if(oldFC != null) {
				ContextUtils.restoreFacesContextDetails(oldFC);
			}
		}

		if (LogUtils.isLogLevelEnabled(LogUtils.LEVEL_TRACE)) {
			LogUtils.log(LogUtils.LEVEL_TRACE, "End FacesPortlet.render()");//$NON-NLS-1$
		}
	}

	public void processJSFAction(FacesContext faces, ActionRequest request,
			ActionResponse response) throws IOException, PortletException {
		// Do nothing
	}

	/**
	 * This method allows a custome portlet, derived from FacesPortlet, 
	 * to perform custom render imlementations before the Faces Lifecycle
	 * is executed.
	 * 
	 * It is invoked from the <code>render</code> method. 
	 * 
	 * @param faces
	 * @param req
	 * @param resp
	 * @throws IOException
	 * @throws PortletException
	 */
	public void renderJSF(FacesContext faces, RenderRequest req, RenderResponse resp) throws IOException, PortletException {
		// Do nothing
	}
	
	/**
	 * This method is called by the navigation listener if a navigation request
	 * occured that requires the current workspace to be reloaded.
	 * 
	 * @param faces
	 * @param request
	 * @param response
	 * @param navigationType
	 */
	public void beforeWorkspaceLoad(FacesContext faces,
			ActionRequest request, ActionResponse response,
			String navigationType) {
		
		// The bean is resolved from #{activePageBean}. A null result or any other type means
		// nothing is called.
		ELContext elContext  = faces.getELContext();
		ExpressionFactory eFactory = faces.getApplication().getExpressionFactory();
		ValueExpression ve = eFactory.createValueExpression(elContext, "#{activePageBean}", BasePortletPageBean.class);
		Object bean = ve.getValue(elContext);
		if (bean instanceof BasePortletPageBean) {
		    ((BasePortletPageBean)bean).beforeWorkspaceLoad(request, response, navigationType);
		}
	}
	
}
