package com.talrero.caf.faces.portlet;

import com.sun.faces.application.ApplicationAssociate;
import com.sun.faces.context.StateContext;
import com.sun.faces.facelets.impl.DefaultFaceletFactory;
import com.sun.faces.facelets.tag.ui.UIDebug;
import com.sun.faces.util.DebugUtil;
import com.sun.faces.util.FacesLogger;
import com.sun.faces.util.RequestStateManager;
import com.sun.faces.util.Util;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.portlet.servlet.PortletServletRequest;
import com.talrero.caf.faces.util.LogUtils;
import com.talrero.rtl.error.GlobalErrorException;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.faces.FacesException;
import javax.faces.application.FacesMessage;
import javax.faces.application.ViewHandler;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;
import javax.faces.event.PreRenderViewEvent;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.view.ViewDeclarationLanguage;
import javax.faces.view.ViewMetadata;
import javax.faces.view.facelets.Facelet;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortletLifecycle extends Lifecycle {

	/**
	 * Transient state key on the view root. When it holds Boolean.TRUE, the view was
	 * restored from the cached portlet state and the render phase renders it directly
	 * instead of running the default render response processing.
	 */
	public static final String REQ_ATTR_FORCE_POSTBACK = "PortletRequest-forcePostback";
	
	/**
	 * The logger.
	 */
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	// keep track of deferred messages to handle message relocation	
	private static final String REQ_PARAM_DEFER_FACES_MSGS = "wms.__deferFacesMsgs" ;
	private static final String REQ_ATTR_PREV_FACESPORTLET_STATE = "__PREV_FACES_PORTLET_STATE" ;
	
	// constants
	/** The name of the request target view parameter */
	public static final String TARGET_VIEW_REQ_PARAM = "wmp_tv";

	/** The Lifecycle ID of the PortletLifecycle */
	public static final String PORTLET_LIFECYCLE_ID = "PORTLET" ;
	
	/** 
	 * The name of the request variable that contains the view id being processed
	 * Usage: ExternalContext.getRequestMap().get(<b>PORTLET_VIEW_ID</b>);
	 */
	public static final String PORTLET_VIEW_ID = "PORTLET_VIEW_ID" ;

	// When this request attribute is Boolean.TRUE, the current view is not stored
	// in the cached window state on save.
	public static final String PORTLET_SKIP_SAVE_WINDOW_STATE = "PORTLET_SKIP_SAVE_WINDOW_STATE" ;
	
	/** Prefix for the init parameter that directs
	 * 	<code>PortletLifecycle</code> to the initial view for the
	 *  portlet mode suffix. E.g. if this prefix plus the name of a portlet mode
	 * is defined, say for example <code>EDIT</code> is defined after the prefix
	 * <code>com.talrero.caf.faces.portlet.INIT_</code>, such that the init param
	 * <code>com.talrero.caf.faces.portlet.INIT_EDIT</code> is defined, the 
	 * lifecycle will direct to the view for the edit mode when it is switched to Edit.
	 * Furthermore, if the init param has the window state suffixed to the portlet mode, 
	 * then that takes precedence over the portlet mode-only init param.  E.g. if
	 * <code>com.talrero.caf.faces.portlet.INIT_EDIT_MAXIMIZED</code> is defined, then
	 * that will be used whenever the portlet is in EDIT mode and the window is maximized.
	 */
	public static final String INITIAL_VIEW_FOR_PORTLET_MODE_INIT_PARAM_PREFIX = "com.talrero.caf.faces.portlet.INIT_";

	/** init parameter that directs the portlet lifecycle to the initial view
	 * for the view mode. This is the same as setting the
	 * init param INITIAL_VIEW_FOR_PORTLET_MODE_INIT_PARAM_PREFIX_ and "VIEW"
	 * to the portlet mode.
	 */
	public static final String INIT_VIEW_PARAMETER =
			INITIAL_VIEW_FOR_PORTLET_MODE_INIT_PARAM_PREFIX +
			PortletMode.VIEW.toString().toUpperCase();

	/**
	 * Context parameter indicating whether the portlet will be rendered when the window
	 * state is minimized.
	 */
	public static final String RENDER_WHEN_MINIMIZED = "com.talrero.caf.faces.portlet.render.minimized";

	/**
	 * Context parameter indicating whether the portlet window state is cached in the
	 * portlet session. If set to "true", it is stored in the portlet session; otherwise
	 * it is stored in the page flow scope storage.
	 */
	public static final String VIEW_CACHE_SESSION = "com.talrero.caf.faces.portlet.view.cache.session";

	/**
	 * The attribute under which the portlet window state is stored.
	 */
	private static final String WINDOW_STATE_ATTR = "com.talrero.caf.faces.portlet.WINDOW_STATE";

	private List<PhaseListener> listeners = new ArrayList<PhaseListener>();

	/**
	 * The <code>Phase</code>s to execute, in order.
	 * The first element must be null.
	 */
	private Phase[] phases =
			{
					null, //PhaseId.ANY_PHASE
					new RestoreViewPhase(), //PhaseId.RESTORE_VIEW
					new ApplyRequestValuesPhase(), //PhaseId.APPLY_REQUEST_VALUES
					new ProcessValidationsPhase(), //PhaseId.PROCESS_VALIDATIONS
					new UpdateModelValuesPhase(), //PhaseId.UPDATE_MODEL_VALUES
					new InvokeApplicationPhase()//PhaseId.INVOKE_APPLICATION
			};

	private RenderResponsePhase response = new RenderResponsePhase();

	// cached constructor for the private DefaultFaceletContext class (used for instantiating
	// the Facelet context when required)
	private Constructor<?> defaultFaceletContextConstructor ;

	/**
	 * <p> Register a new <code>PhaseListener</code> for
	 * this instance, unless it is already registered.</p>
	 *
	 * @param listener The <code>PhaseListener</code> to be added
	 * @throws NullPointerException if <code>listener</code>
	 *                              is <code>null</code>
	 */
	public synchronized void addPhaseListener(PhaseListener listener) {
		if (listener == null) {
			throw new NullPointerException();
		}

		if (LogUtils.isLogLevelEnabled(LogUtils.LEVEL_TRACE)) {
			LogUtils.log(LogUtils.LEVEL_TRACE, "addPhaseListener(" +
					listener.getPhaseId().toString() +
					"," + listener);
		}

		if (!listeners.contains(listener)) {
			// Copy-on-write: a new list replaces the old one, so phase() can iterate the previous
			// list while a listener is added.
			ArrayList<PhaseListener> newlist = new ArrayList<PhaseListener>(listeners);
			newlist.add(listener);
			listeners = newlist;
		}
	}

	/**
	 * Restores the cached portlet state, runs the phases from Restore View to Invoke
	 * Application and, for Ajax requests, also renders the response. The portlet
	 * state is saved afterwards.
	 *
	 * @param context The {@link FacesContext} for the current request
	 * @throws NullPointerException if {@code context} is {@code null}.
	 */
	public void execute(FacesContext context) throws FacesException {
		PhaseId phaseId = null;

		try {
			if (context == null) {
				throw new NullPointerException();
			}

			if (LogUtils.isLogLevelEnabled(LogUtils.LEVEL_TRACE)) {
				LogUtils.log(LogUtils.LEVEL_TRACE, "execute(" + context + ")");
			}

			restore(context, true);

			// note we always execute the Restore View phase
			for (int i = 1; i < phases.length && !context.getRenderResponse()
					&& !context.getResponseComplete(); i++) {

				phaseId = PhaseId.VALUES.get(i);
				phase(phaseId, phases[i], context);
			}

			// Ajax requests get no separate render() call, so the response is rendered here inside
			// the action, and responseComplete() stops any later rendering of the same request.
			if (context.getPartialViewContext().isAjaxRequest()) {

				phase(PhaseId.RENDER_RESPONSE, response, context);
				context.responseComplete();

			}

		} catch (Throwable t) {
			// Errors are logged and reported through ContextUtils instead of being rethrown, so
			// the container still receives control and the finally block still saves the portlet
			// state.
			GlobalErrorException.handleGlobalErrorException(t);
			LogUtils.log(context, "com.talrero.caf.faces.resources.FacesResources", "lifecycle.execute.error",new Object[] { phaseId }, false, t);

			ContextUtils.error(t);

			// return control to the container

		} finally {

			// Saving runs even after a failure, so the view root and messages of a failed action
			// are still cached for the following render request.
			save(context, true);

			// release the state context
			if (null != context.getAttributes().get(StateContext.class.getName() + "_KEY")) {
				StateContext.release(context);
			}

		}

	}

	/**
	 * <p> Return an array of <code>PhaseListener</code> instances
	 * registered on this instance.</p>
	 *
	 */
	public PhaseListener[] getPhaseListeners() {
		PhaseListener[] results;

		// The lock is on the current list object, but add and remove replace the list instead of
		// changing it. A copy taken here is therefore always a consistent snapshot.
		synchronized (listeners) {
			results = new PhaseListener[listeners.size()];
			results = listeners.toArray(results);
		}

		return results;
	}

	public void render(FacesContext context) throws FacesException {
		try {

			if (context == null) {
				throw new NullPointerException();
			}

			if (LogUtils.isLogLevelEnabled(LogUtils.LEVEL_TRACE)) {
				LogUtils.log(LogUtils.LEVEL_TRACE, "render(" + context + ")");
			}

			// A render without a cached state creates the view here, and that runs execute() below
			// when no view root was created at all.
			restore(context, false);

			if (!context.getResponseComplete()) {
				if (context.getViewRoot() == null) {
					execute(context);
				}

				UIViewRoot root = context.getViewRoot();
				if (root != null) {
					// render under the view root lock
					synchronized (root) {
						phase(PhaseId.RENDER_RESPONSE, response, context);
					}
				} else {
					phase(PhaseId.RENDER_RESPONSE, response, context);
				}

			}

			save(context, false);

		} catch (Throwable t) {
			LogUtils.log(context, "com.talrero.caf.faces.resources.FacesResources", "lifecycle.render.error",
					null, false, t);

			// return control to the container
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}
			throw new FacesException(t);

		}
	}

	/**
	 * <p> Remove a <code>PhaseListener</code> instance from the
	 * list of listeners registered on this instance, if any.</p>
	 *
	 */
	public synchronized void removePhaseListener(PhaseListener listener) {

		if (listener == null) {
			throw new NullPointerException();
		}

		if (LogUtils.isLogLevelEnabled(LogUtils.LEVEL_TRACE)) {
			LogUtils.log(LogUtils.LEVEL_TRACE, "removePhaseListener(" +
					listener.getPhaseId().toString() +
					"," + listener);
		}

		// Copy-on-write, as in addPhaseListener. Removing a listener that is not registered leaves
		// an equal copy.
		ArrayList<PhaseListener> newlist = new ArrayList<PhaseListener>(listeners);
		newlist.remove(listener);
		listeners = newlist;
	}

	/**
	 * <p>Executes the given phase, notifying the {@link PhaseListener} instances
	 * that want to be notified of it.</p>
	 */
	private void phase(PhaseId phaseId, Phase phase, FacesContext context) throws FacesException {

		// Phases that extend the JSF implementation's Phase notify the listeners themselves
		// through doPhase. The branch below is only used for Phase objects that do not extend it.
		if (phase instanceof com.sun.faces.lifecycle.Phase) {
			((com.sun.faces.lifecycle.Phase)phase).doPhase(context, this, listeners.
					listIterator());
		} else {

			if (LogUtils.isLogLevelEnabled(LogUtils.LEVEL_TRACE)) {
				LogUtils.log(LogUtils.LEVEL_TRACE,"phase(" + phaseId.toString() + "," + context + ")");
			}

			if (listeners.size() > 0) {
				PhaseEvent event = new PhaseEvent(context, phaseId, this);
				for (int i = 0; i < listeners.size(); i++) {
					PhaseListener listener = listeners.get(i);
					if (phaseId.equals(listener.getPhaseId())
							|| PhaseId.ANY_PHASE.equals(listener.getPhaseId())) {
						listener.beforePhase(event);
					}
				}
			}


			phase.execute(context);

			if (listeners.size() > 0) {
				PhaseEvent event = new PhaseEvent(context, phaseId, this);
				// afterPhase runs in reverse registration order, so the listener notified first
				// before the phase is notified last after it.
				for (int i = listeners.size() -1; i >= 0 ; i--) {
					PhaseListener listener = listeners.get(i);
					if (phaseId.equals(listener.getPhaseId())
							|| PhaseId.ANY_PHASE.equals(listener.getPhaseId())) {
						listener.afterPhase(event);
					}
				}
			}


		}
	}

	/**
	 * If the cached <code>FacesPortletState</code> matches the portlet mode, window state and
	 * target view of the current request, restore the view root from it (or create a new one
	 * if it has none) and clear the cache. Otherwise set the view id for the FacesContext by
	 * checking for a target view request attribute, and if none, a portlet mode-specific
	 * init parameter. Deferred messages of the cached state are copied to the request.
	 */
	private void restore(FacesContext context, boolean action) {

		if (LogUtils.isLogLevelEnabled(LogUtils.LEVEL_TRACE)) {
			LogUtils.log(LogUtils.LEVEL_TRACE, "Begin restore()");
		}

		PortletRequest request = getPortletRequest(context);
		FacesPortletState state = getCachedPortletState(context);
		String reqTargetViewId = findTargetViewRequestParamValue(context);

		// the view id of the cached view root, or null if there is none
		String cachedViewRootId = (state != null && state.getViewRoot() != null ? state.getViewRoot().getViewId() : null);

		// previously cached view, portlet mode and window state must match the current
		// request in order to use the cached state.
		// Also, the target view of the current request must match the cached view
		if (state != null
			&& request.getPortletMode().equals(state.getLastPortletMode())
			&& request.getWindowState().equals(state.getLastWindowState())
			&& isSameRequestTargetViewAsLast(context, reqTargetViewId, cachedViewRootId) ) {

			// here we avoid rendering in design mode
			if (UIDebug.debugRequest(context)) {
				// In debug mode a bare root is created but not set on the context, and the cache
				// is neither cleared nor consumed.
				UIViewRoot root = (UIViewRoot) context.getApplication().createComponent("javax.faces.ViewRoot");
				root.setViewId(cachedViewRootId);
				return;
			}

			// remember the previous state, so that save() carries its deferred messages over
			request.setAttribute(REQ_ATTR_PREV_FACESPORTLET_STATE, state);

			// copy all the deferred messages to the current request (relocation support)
			copyDeferredMessages(context, action, request, state);

			// if the saved state had a viewRoot created from a previous request/session,
			// then set that viewroot as the current viewroot.  If that instance is
			// also marked as populated, set that property on the current viewRoot as well.
			if (state.getViewRoot() != null) {
				context.setViewRoot(state.getViewRoot());

				if (state.isViewPopulated()) {
					// This marks the root for RenderResponsePhase, which then renders it directly
					// and skips the default processing of a restored view.
					context.getViewRoot().getTransientStateHelper().
						putTransient(REQ_ATTR_FORCE_POSTBACK, Boolean.TRUE);
					// view populated must be set
					Util.setViewPopulated(context, context.getViewRoot());

					// non-CAF views need the Facelet context constructed for EL binding
					if (!ContextUtils.isCafView(context, context.getViewRoot().getViewId())) {
							// The Facelet factory is cached per request under the same key the JSF
							// implementation uses, so a second lookup reuses it.
							DefaultFaceletFactory faceletFactory = (DefaultFaceletFactory)RequestStateManager.get(context, "com.sun.faces.FACELET_FACTORY");
							if (faceletFactory == null) {
								ApplicationAssociate associate = ApplicationAssociate.getInstance(context.getExternalContext());
								faceletFactory = associate.getFaceletFactory();
								RequestStateManager.set(context, "com.sun.faces.FACELET_FACTORY", faceletFactory);
							}

							// create the Facelet context if it does not exist already
							if (context.getAttributes().get("javax.faces.FACELET_CONTEXT") == null) {
								try {
									Facelet f = faceletFactory.getFacelet(context, context.getViewRoot().getViewId());
									// The constructor is looked up once per lifecycle instance and
									// reused. Concurrent first calls may both resolve it, which
									// gives an equal result.
									if (defaultFaceletContextConstructor == null) {

										// reflection is used because the DefaultFaceletContext constructor is not accessible
										Class<?> defaultFaceletClass = Class.forName("com.sun.faces.facelets.impl.DefaultFacelet");
										Class<?> defaultFaceletContextClass = Class.forName("com.sun.faces.facelets.impl.DefaultFaceletContext");
										defaultFaceletContextConstructor = defaultFaceletContextClass.getDeclaredConstructor(FacesContext.class, defaultFaceletClass);
										defaultFaceletContextConstructor.setAccessible(true);

									}
									// The result is not kept here. The instance is created for its
									// side effects on the FacesContext, which the attribute check
									// above then detects.
									defaultFaceletContextConstructor.newInstance(new Object[] { context, f });
								} catch (Exception ioe) {
									throw new FacesException(ioe);
								}
							}
					}

				}
			}
			else {
				// otherwise, create a new view root
				setViewId(context);
			}

			// The cache is consumed once restored. save() stores a fresh state at the end of the
			// request.
			clearCachedPortletState(context);

			if (LogUtils.isLogLevelEnabled(LogUtils.LEVEL_TRACE)) {
				LogUtils.log(LogUtils.LEVEL_TRACE, "End restore()");
			}

			return;
		}

		// no usable cached state: create the view for the current request
		setViewId(context);

		// copy all the deferred messages to the current request (relocation support)
		if (null != state) {
			copyDeferredMessages(context, action, request, state);
		}

	}

	protected void copyDeferredMessages(FacesContext context, boolean action, PortletRequest request, FacesPortletState state) {
		// copy all the deferred messages to the current request (relocation support)
		if (!action) {
			for (Iterator<?> i = state.getClientIds(); i.hasNext(); ) {
				String clientId = (String) i.next();
				for (Iterator<?> j = state.getMessages(clientId); j.hasNext(); ) {
					FacesMessage message = (FacesMessage) j.next();
					context.addMessage(clientId, message);
				}
			}
		} else {
			boolean deferFacesMessages = "true".equals(request.getParameter(REQ_PARAM_DEFER_FACES_MSGS));

			if (!deferFacesMessages ) {
				// copy all the deferred messages to the current request (relocation support)
				for (Iterator<?> i = state.getDeferredClientIds(); i.hasNext(); ) {
					String clientId = (String) i.next();
					for (Iterator<?> j = state.getDeferredMessages(clientId); j.hasNext(); ) {
						FacesMessage message = (FacesMessage) j.next();
						context.addMessage(clientId, message);
					}
				}
			 	// Deferred messages are cleared after copying, so each is delivered to exactly one
			 	// action request.
			 	state.clearDeferredMessages();
			}
		}
	}

	/**
	 * Returns the target view, taken from the portlet request attribute if there is a portlet
	 * request, otherwise from the request map of the external context.
	 */
	protected String findTargetViewRequestParamValue(FacesContext context) {
		String reqTargetViewId;
		PortletRequest portletReq = getPortletRequest(context);
		// Outside a portlet request, for example through the servlet bridge without a wrapped
		// portlet request, the target view comes from the request map.
		if (portletReq != null) {
			reqTargetViewId = (String) portletReq.getAttribute(TARGET_VIEW_REQ_PARAM);
		} else {
			reqTargetViewId = (String) context.getExternalContext().getRequestMap().get(TARGET_VIEW_REQ_PARAM);
		}
		return reqTargetViewId;
	}

	private void save(FacesContext context, boolean action) {

		if (LogUtils.isLogLevelEnabled(LogUtils.LEVEL_TRACE)) {
			LogUtils.log(LogUtils.LEVEL_TRACE, "Beging save()");
		}

		// here we avoid saving in design mode
		if (UIDebug.debugRequest(context)) {
		    return;
		}

		FacesPortletState state = new FacesPortletState();
		PortletRequest request = getPortletRequest(context);

		// This is null unless restore() used a matching cached state in this request.
		FacesPortletState prevPortletState = (FacesPortletState) request.getAttribute(REQ_ATTR_PREV_FACESPORTLET_STATE);
		state.copyDeferredMessages(prevPortletState);

		// Only full (non-Ajax) action requests capture the current messages, because Ajax actions
		// already rendered them in execute().
		if (action && !context.getPartialViewContext().isAjaxRequest()) {

			// COPY MESSAGES OVER - extension to JSF specification in order to allow to defer message clearing.

			for (Iterator<?> i = context.getClientIdsWithMessages(); i.hasNext(); ) {
				String clientId = (String) i.next();
				for (Iterator<?> j = context.getMessages(clientId); j.hasNext(); ) {
					FacesMessage message = (FacesMessage) j.next();
					state.addMessage(clientId, message);
				}
			}

			// if the request asks for deferred messages, move all regular messages to the deferred set
			boolean deferFacesMessages =  "true".equals(request.getParameter(REQ_PARAM_DEFER_FACES_MSGS));
			// Deferring moves every captured message to the deferred set, so the next render does
			// not show them and the next action request picks them up.
			if (deferFacesMessages) {
				state.deferAllMessages();
			}
		}

		// When this attribute is TRUE, nothing is cached. The cache was already cleared if
		// restore() used it, so the next request builds a fresh view.
		if ( !Boolean.TRUE.equals(request.getAttribute(PORTLET_SKIP_SAVE_WINDOW_STATE)) ) {
			// then we save the current view root reference
			UIViewRoot viewRoot = context.getViewRoot();
			state.setViewRoot(viewRoot);

			// the view counts as populated if it is a CAF view or if it was populated
			boolean isCafView = ( viewRoot != null && ContextUtils.isCafView(context, viewRoot.getViewId()) );
			// CAF views always count as populated. viewRoot may be null here, and that result is
			// passed to Util.isViewPopulated unchanged.
			state.setViewPopulated(isCafView || Util.isViewPopulated(context, viewRoot));

			// save the portlet mode, window state and targeted view of the current request
			state.setLastPortletMode(request.getPortletMode());
			state.setLastWindowState(request.getWindowState());
			// this setting may be null
			String reqTargetViewId = findTargetViewRequestParamValue(context);
			// A null target view is stored as well. The restore check only compares the view id of
			// the cached root, not this value.
			state.setLastRequestTargetView(reqTargetViewId);

			// This is the heart of view restoration: here we cache the previous
			// view root
			setCachedPortletState(context, state);
		}

		if (LogUtils.isLogLevelEnabled(LogUtils.LEVEL_TRACE)) {
			LogUtils.log(LogUtils.LEVEL_TRACE, "End save()");
		}

	}

	/**
	 * Returns the cached portlet state, from the portlet session or from the page flow
	 * scope storage, depending on {@link #VIEW_CACHE_SESSION}.
	 *
	 * @param facesContext
	 * @return The cached state, or null if there is none or the page flow scope storage has expired.
	 */
	private FacesPortletState getCachedPortletState(FacesContext facesContext)
	{
		PortletRequest request = getPortletRequest(facesContext);
		PortletSession session = request.getPortletSession();

		if (useSessionCachedPortletState(facesContext)) {
			return (FacesPortletState) session.getAttribute(WINDOW_STATE_ATTR, PortletSession.PORTLET_SCOPE);
		}

		// read from the page flow scope storage instead
		PageFlowScopeStorage pfs = (PageFlowScopeStorage) session.getAttribute(PageFlowScopeStorage.SESSION_ATTR,
						PortletSession.PORTLET_SCOPE);
		// An expired page flow storage is treated as having no cache at all, so the next request
		// builds a fresh view.
		if (pfs == null || pfs.isExpired(facesContext)) {
			return null;
		}
		return (FacesPortletState) pfs.getBean(WINDOW_STATE_ATTR);

	}

	/**
	 * See {@link #getCachedPortletState(FacesContext)}
	 */
	private void clearCachedPortletState(FacesContext facesContext)
	{
		PortletRequest request = getPortletRequest(facesContext);
		PortletSession session = request.getPortletSession();

		if (useSessionCachedPortletState(facesContext)) {
			session.removeAttribute(WINDOW_STATE_ATTR, PortletSession.PORTLET_SCOPE);
		} else {
			// clear in the page flow scope storage instead
			PageFlowScopeStorage pfs = (PageFlowScopeStorage) session.getAttribute(PageFlowScopeStorage.SESSION_ATTR,
							PortletSession.PORTLET_SCOPE);
			if (pfs != null) {
				// Nulling the bean keeps the storage object itself in the session for later saves.
				pfs.setBean(WINDOW_STATE_ATTR, null);
			}
		}
	}

	/**
	 * See {@link #getCachedPortletState(FacesContext)}
	 *
	 * @param facesContext
	 * @param state
	 */
	private void setCachedPortletState(FacesContext facesContext, FacesPortletState state) {
		PortletRequest request = getPortletRequest(facesContext);
		PortletSession session = request.getPortletSession();
		try {
			if (useSessionCachedPortletState(facesContext)) {
				session.setAttribute(WINDOW_STATE_ATTR, state, PortletSession.PORTLET_SCOPE);
			} else {
				// store in the page flow scope storage instead
				PageFlowScopeStorage pfs = (PageFlowScopeStorage) session.getAttribute(PageFlowScopeStorage.SESSION_ATTR,
								PortletSession.PORTLET_SCOPE);
				// The page flow storage is created lazily on the first save and kept in portlet
				// scope.
				if (pfs == null) {
					pfs = new PageFlowScopeStorage(facesContext);
					session.setAttribute(PageFlowScopeStorage.SESSION_ATTR, pfs,
							PortletSession.PORTLET_SCOPE);
				}
				pfs.setBean(WINDOW_STATE_ATTR, state);
			}
		} catch(IllegalStateException e) {
			logger.info("Invalid session detected while storing the cached portlet state.");
		}
	}

	/**
	 * @return true if the {@link #VIEW_CACHE_SESSION} context parameter is set to "true"
	 */
	private boolean useSessionCachedPortletState(FacesContext facesContext) {
		ExternalContext externalContext = facesContext.getExternalContext();
		// Only a parameter equal to "true", ignoring case, selects session caching. A missing
		// value selects the page flow storage.
		return (Boolean.valueOf(externalContext.
				getInitParameter(PortletLifecycle.VIEW_CACHE_SESSION)));
	}


	/**
	 * If a target view is passed with the request, use that page, after checking that it
	 * exists.  Otherwise, get the default page from the init parameters for the portlet
	 * mode and window state.
	 * <p>
	 * The view root of the FacesContext is then created for that view id.
	 */
	private void setViewId(FacesContext context) {

		String viewId;

		// if a target view was found, use that value
		String reqTargetViewId = findTargetViewRequestParamValue(context);
		// An explicit target view has to exist as a resource. A missing or malformed path fails
		// the request instead of rendering an empty view.
		if (!StringTools.isEmpty(reqTargetViewId)) {
			// for any override, we make sure that the target page actually exists
			try {
				URL targetUrl = context.getExternalContext().getResource(reqTargetViewId);
				if (targetUrl == null) {
					throw new FacesException(ContextUtils.localizeMessage("POP.016.0061", null, true));
				}
			} catch (MalformedURLException e) {
				throw new FacesException(ContextUtils.localizeMessage("POP.016.0061", null, true));
			}
			viewId = reqTargetViewId;
		}
		else {
			// otherwise get the default view
			viewId = findDefaultView(context);
		}
		if (StringTools.isEmpty(viewId)) {
			throw new FacesException(ContextUtils.localizeMessage("POP.016.0060"));
		}

		// The id is trimmed after the emptiness check, so a value of only blanks passes that check
		// and becomes an empty id.
		viewId = viewId.trim();

		// set the PORTLET_VIEW_ID request attribute
		context.getExternalContext().getRequestMap().put(PORTLET_VIEW_ID, viewId);

		// set the view using the view declaration language API of JSF 2
		ViewHandler viewHandler = Util.getViewHandler(context);
		String derivedViewId = viewHandler.deriveLogicalViewId(context, viewId);
		ViewDeclarationLanguage vdl = viewHandler.getViewDeclarationLanguage(context, derivedViewId);

		UIViewRoot viewRoot = null;

		ViewMetadata metadata = null;
		if (vdl != null) {
			metadata = vdl.getViewMetadata(context, viewId);
			if (null != metadata) {
				// Set the current phaseId to RESTORE_VIEW around the creation of the metadata view
				PhaseId targetPhaseId;
				// Metadata view creation is run as if in Restore View, and the caller's phase is
				// restored in finally even if creation throws.
				targetPhaseId = PhaseId.RESTORE_VIEW;
		
				PhaseId currentPhaseId = context.getCurrentPhaseId();
				try {
					context.setCurrentPhaseId(targetPhaseId);
					viewRoot = metadata.createMetadataView(context);
				} finally {
					context.setCurrentPhaseId(currentPhaseId);
				}
		
				// If this isn't a metadata view, skip to rendering
				if (!ViewMetadata.hasMetadata(viewRoot)) {
					context.renderResponse();
				}
			}
		}

		// If there was no vdl, or there was no metadata
		if (null == vdl || null == metadata) {
			// Without a VDL or metadata the same skip applies, and the view is created directly
			// below.
			context.renderResponse();
		}

		// If createMetadataView() did not actually create the view
		if (null == viewRoot) {
			// Use public API to create the view.
			viewRoot = Util.getViewHandler(context).createView(context, viewId);
		}

		context.setViewRoot(viewRoot);
		assert (null != viewRoot);
	}

	/**
	 * Help method called by {@link #setViewId(FacesContext)}.
	 */
	private String findDefaultView(FacesContext context) {
		PortletRequest request = getPortletRequest(context);
		// For example, EDIT mode with a MAXIMIZED window first tries the parameter ending in
		// INIT_EDIT_MAXIMIZED and then the one ending in INIT_EDIT.
		String paramName = INITIAL_VIEW_FOR_PORTLET_MODE_INIT_PARAM_PREFIX + request.getPortletMode().toString().toUpperCase();
		// check the default view for the portlet mode and window state of the request
		String view = context.getExternalContext().getInitParameter(
				paramName + "_" + request.getWindowState().toString().toUpperCase() );
		if (view != null) {
			view = view.trim();
		}
		// A blank mode-and-window parameter counts as missing, so the mode-only parameter is used
		// instead.
		if (view == null || view.length() <= 0) {
			view = context.getExternalContext().getInitParameter( paramName );
			if (view != null) {
				view = view.trim();
			}
		}
		return view;
	}

	/**
	 * Returns true if the targetView is null or equals the lastRequestTargetView.
	 * If the lastRequestTargetView is null, then the default view is used as the comparison.
	 *
	 * @param context
	 * @param targetView
	 * @param lastRequestTargetView
	 * @return whether the target view is the same as the last one
	 */
	private boolean isSameRequestTargetViewAsLast(FacesContext context, String targetView, String lastRequestTargetView) {
		// A request without a target view always matches, which keeps the cached view across plain
		// re-renders.
		if (targetView == null)
			// no view is set
			return true;
		if (lastRequestTargetView == null) {
			lastRequestTargetView = findDefaultView(context);
		}
		return (targetView.equals(lastRequestTargetView));
	}

	/**
	 * Gets the portlet request whether the servlet filter has replaced it or not.
	 */
	private PortletRequest getPortletRequest(FacesContext context) {
		Object request = context.getExternalContext().getRequest();
		if (request instanceof PortletRequest) {
			return (PortletRequest) request;
		} else if (request instanceof PortletServletRequest) {
			return ((PortletServletRequest) request).getPortletRequest() ;
		}
		// Callers such as restore and save dereference the result without checking it, so they
		// assume a portlet request is present.
		return null;
	}

	interface Phase {
		void execute(FacesContext facesContext)
				throws FacesException;
	}


	final class RestoreViewPhase
		extends com.sun.faces.lifecycle.RestoreViewPhase
		implements Phase
	{
	}

	final class ApplyRequestValuesPhase
		extends com.sun.faces.lifecycle.ApplyRequestValuesPhase
		implements Phase {
	}

	final class ProcessValidationsPhase
		extends com.sun.faces.lifecycle.ProcessValidationsPhase
		implements Phase {
	}

	final class UpdateModelValuesPhase
		extends com.sun.faces.lifecycle.UpdateModelValuesPhase
		implements Phase {
	}

	final class InvokeApplicationPhase
		extends com.sun.faces.lifecycle.InvokeApplicationPhase
		implements Phase {
	}

	final class RenderResponsePhase
		extends com.sun.faces.lifecycle.RenderResponsePhase
		implements Phase {

		private java.util.logging.Logger LOGGER = FacesLogger.LIFECYCLE.getLogger();

		public void execute(FacesContext facesContext)
		    throws FacesException {

			// a view restored from the cached portlet state is rendered directly;
			// any other view goes through the default render response processing
			Object restoredFromCache = facesContext.getViewRoot().getTransientStateHelper().
					getTransient(REQ_ATTR_FORCE_POSTBACK, Boolean.FALSE);
			if (Boolean.TRUE.equals(restoredFromCache)) {
				if (LOGGER.isLoggable(Level.FINE)) {
				  LOGGER.fine("Entering RenderResponsePhase");
				}

				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.fine("About to render view " +
								facesContext.getViewRoot().getViewId());
				}

				// This call is made for its side effect of initializing the partial view context
				// before rendering. Its result is unused.
				facesContext.getPartialViewContext();
				try {
					// determine which ViewHandler is to be used and delegate
					ViewHandler vh = facesContext.getApplication().getViewHandler();

					boolean viewIdsUnchanged;
					// PreRenderViewEvent listeners may navigate to a new view. The event is
					// published again until the view id stops changing, because each new view must
					// get its own event.
					do {
						String beforePublishViewId = facesContext.getViewRoot().
								getViewId();
						facesContext.getApplication().publishEvent(facesContext,
								PreRenderViewEvent.class,
								facesContext.getViewRoot());
						String afterPublishViewId = facesContext.getViewRoot().
								getViewId();
						// Two null ids count as unchanged. A null id on only one side counts as
						// changed and repeats the loop.
						viewIdsUnchanged = ((null == beforePublishViewId) &&
														(null ==
														 afterPublishViewId)) ||
								((null != beforePublishViewId) && (null != afterPublishViewId) &&
								 beforePublishViewId.equals(afterPublishViewId));
						// A listener that completes the response, for example with a redirect,
						// ends rendering without calling the view handler.
						if (facesContext.getResponseComplete()) {
							return;
						}
					} while (!viewIdsUnchanged);
					vh.renderView(facesContext, facesContext.getViewRoot());
				} catch (IOException e) {
					throw new FacesException(e.getMessage(), e);
				}

				if (LOGGER.isLoggable(Level.FINEST)) {
					LOGGER.log(Level.FINEST,
							"+=+=+=+=+=+= View structure printout for " +
							facesContext.getViewRoot().getViewId());
					DebugUtil.printTree(facesContext.getViewRoot(), LOGGER,
							Level.FINEST);
				}

				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.fine("Exiting RenderResponsePhase");
				}
			} else {
				super.execute(facesContext);
			}

		}
	}
}
