package com.talrero.caf.faces.facelets.tag.core;

import com.sun.faces.facelets.tag.jsf.ComponentSupport;
import com.sun.faces.util.FacesLogger;
import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.component.message.MessagesInjector;
import com.talrero.caf.faces.context.ContextUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.MethodExpression;
import javax.faces.application.Application;
import javax.faces.component.TransientStateHelper;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.view.facelets.FaceletContext;
import javax.faces.view.facelets.TagAttribute;
import javax.faces.view.facelets.TagAttributeException;
import javax.faces.view.facelets.TagConfig;
import javax.faces.view.facelets.TagHandler;

/**
 * Handler for &lt;core:view&gt;<br/>
 * <br/>
 *
 * Configures the UIViewRoot of the page. Nested view tags are ignored.
 * &lt;core:view&gt; supports the following attributes:
 * <ul>
 * <li><b>afterPhase: </b>Method expression set as the after phase listener of the view root
 *                   (also accepted as "afterPhaseListener").</li>
 * <li><b>appNavBean: </b>Name of the app navigation bean, stored as the "appNavBean" attribute of the view root.</li>
 * <li><b>beforePhase: </b>Method expression set as the before phase listener of the view root
 *                    (also accepted as "beforePhaseListener").</li>
 * <li><b>contentType: </b>String for the response content type.</li>
 * <li><b>disableDynamicMessageUpdate: </b>If set to true, no messages injector is added to the page.</li>
 * <li><b>encoding: </b>Character encoding to use when writing the response.</li>
 * <li><b>locale: </b>Locale for the View.</li>
 * <li><b>pageManagedBean: </b>Name of the backing bean associated with this page.</li>
 * <li><b>preferencesBean: </b>Name of the preferences bean; its initPreferencesForRequest method is invoked.</li>
 * <li><b>renderKitId: </b>String ID for selecting the RenderKit to use.</li>
 * <li><b>transient: </b>Boolean flag to tell if the View is transient or not.</li>
 * </ul>
 */
public class ViewHandler extends TagHandler {
    /**
     * Transient key on the view root that marks a view tag as already applied for this build, so
     * nested view tags are skipped.
     */
    private static final String VIEW_TAG_APPLIED = "c.w.c.f.f.t.c.viewTagApplied";
    private final static Logger LOGGER = FacesLogger.TAGLIB.getLogger();
    /**
     * Signature a phase listener method expression must accept: a single PhaseEvent argument.
     */
    private final static Class<?>[] LISTENER_SIG = { PhaseEvent.class };

    private final TagAttribute locale;
    private final TagAttribute renderKitId;
    private final TagAttribute beforePhase;
    private final TagAttribute afterPhase;
    private final TagAttribute transientFlag;
    private final TagAttribute contentType;
    private final TagAttribute encoding;
    private final TagAttribute pageManagedBean;
    private final TagAttribute preferencesBean;
    private final TagAttribute disableDynamicMessageUpdate;
    private final TagAttribute appNavBean;

    /**
     * Creates the handler, which is called by the Facelet compiler.
     *
     * @param config
     *      the TagConfig that contains the Tag attributes.
     */
    public ViewHandler(TagConfig config) {
        super(config);
        this.locale = this.getAttribute("locale");
        this.renderKitId = this.getAttribute("renderKitId");
        // "beforePhase" falls back to "beforePhaseListener", the same rule applies to "afterPhase"
        TagAttribute testForNull = this.getAttribute("beforePhase");
        // A null attribute means the tag omitted it, so the long listener name is tried only when
        // the short one is absent.
        this.beforePhase = (null == testForNull) ? this.getAttribute("beforePhaseListener") : testForNull;
        testForNull = this.getAttribute("afterPhase");
        this.afterPhase = (null == testForNull) ? this.getAttribute("afterPhaseListener") : testForNull;
        this.contentType = this.getAttribute("contentType");
        this.encoding = this.getAttribute("encoding");
        this.transientFlag = this.getAttribute("transient");
        this.pageManagedBean = this.getAttribute("pageManagedBean");
        this.preferencesBean = this.getAttribute("preferencesBean");
        this.disableDynamicMessageUpdate = this.getAttribute("disableDynamicMessageUpdate");
        this.appNavBean = this.getAttribute("appNavBean");
    } // ctor

    @SuppressWarnings("javadoc")
	public void apply(FaceletContext ctx, UIComponent parent) throws IOException {
        UIViewRoot root = ComponentSupport.getViewRoot(ctx, parent);
        boolean markerSet = false;
        try {
            if (null != root) {
                TransientStateHelper transientStateHelper = root.getTransientStateHelper();
                // Only Boolean.TRUE counts as applied; a missing or null entry is treated as the
                // outermost view tag.
                boolean isNestedViewTag = Boolean.TRUE.equals(transientStateHelper.getTransient(VIEW_TAG_APPLIED));
                if (isNestedViewTag) {
                    if (LOGGER.isLoggable(Level.FINER)) {
                       String msg = ContextUtils.localizeMessage("POP.016.0058", new Object[]{this.toString()});
                       LOGGER.log(Level.FINER, msg);
                    }
                } else {
                    // Set before any attribute is evaluated, so a view tag reached while these
                    // attributes are applied or while child handlers run is treated as nested.
                    transientStateHelper.putTransient(VIEW_TAG_APPLIED, Boolean.TRUE);
                    markerSet = true;
                    // if the locale attribute was explicitly set, use it
                    // Otherwise, let the default Viewhandler handle it
                    if (null != this.locale) {
                        try {
                            // An expression that yields null makes getLocale throw
                            // TagAttributeException, which is handled below.
                            root.setLocale(ComponentSupport.getLocale(ctx, this.locale));
                        } catch (TagAttributeException tae) {
                            // in case the EL expression returns a null value an TagAttributeException
                            // will be thrown and we should use the default locale.
                            Object result = locale.getObject(ctx);
                            // Only a null result falls back to the JVM default locale; any other
                            // cause of the exception is swallowed and the locale stays unchanged.
                            if (null == result) {
                               Locale defaultLocale = Locale.getDefault();
                               if (LOGGER.isLoggable(Level.WARNING)) {
                                   LOGGER.log(Level.WARNING, "Using {0} for locale because expression {1} returned null.", new Object[] {defaultLocale, this.locale.toString()});
                               }
                               root.setLocale(defaultLocale);
                            }
                        }
                    }
                    if (null != this.renderKitId) {
                        String renderKitIdValue = this.renderKitId.getValue(ctx);
                        root.setRenderKitId(renderKitIdValue);
                    }
                    if (null != this.contentType) {
                        String contentTypeValue = this.contentType.getValue(ctx);
                        // Stored in the request-scoped FacesContext attributes under
                        // "facelets.ContentType", not on the view root, so the value applies to
                        // this response only.
                        ctx.getFacesContext().getAttributes().put(
                                "facelets.ContentType",
                                contentTypeValue);
                    }

                    if (null != this.encoding) {
                        String encodingValue = this.encoding.getValue(ctx);
                        ctx.getFacesContext().getAttributes().put(
                                "facelets.Encoding",
                                encodingValue);
                    }
                    if (null != this.beforePhase) {
                        MethodExpression m = this.beforePhase.getMethodExpression(
                                ctx,
                                null,
                                LISTENER_SIG);
                        root.setBeforePhaseListener(m);
                    }
                    if (null != this.afterPhase) {
                        MethodExpression m = this.afterPhase.getMethodExpression(
                                ctx,
                                null,
                                LISTENER_SIG);
                        root.setAfterPhaseListener(m);
                    }
                    if (null != this.transientFlag) {
                        // Boolean.valueOf(String) never returns null and yields true only for
                        // "true" in any case, so a null or other value sets the view
                        // non-transient.
                        Boolean transientValue = Boolean.valueOf(this.transientFlag.getValue(ctx));
                        if (null != transientValue) {
                            root.setTransient(transientValue);
                        }
                    }
                    if (this.pageManagedBean != null) {
                        String managedBeanName = this.pageManagedBean.getValue(ctx);
                        // An empty bean name is not stored, leaving any earlier attribute value on
                        // the root in place.
                        if (StringTools.notEmpty(managedBeanName)) {
                            root.getAttributes().put("pageManagedBean", managedBeanName);
                        }
                    }
                    // Handle preferences and other JSF "library" beans
                    if (this.preferencesBean != null) {
                        String preferencesBeanName = this.preferencesBean.getValue(ctx);
                        if (StringTools.notEmpty(preferencesBeanName)) {
                            root.getAttributes().put("preferencesBean", preferencesBeanName);
                            FacesContext facesContext = ctx.getFacesContext();
                            if (facesContext != null) {
                                ELContext elContext = facesContext.getELContext();
                                if (elContext != null) {
                                    // Invoke method preferencesBean.initPreferencesForRequest()
                                    Application application = facesContext.getApplication(); 
                                    ExpressionFactory expressionFactory = application.getExpressionFactory();
                                    // The bean name is inserted verbatim, so "prefs" becomes
                                    // "#{prefs.initPreferencesForRequest}", a no-argument method
                                    // that returns void.
                                    String expression = String.format("#{%s.initPreferencesForRequest}", preferencesBeanName);
                                    MethodExpression methodExpression = expressionFactory.createMethodExpression(elContext, expression, Void.class, new Class[0]);
                                    // Runs every time the tag is applied, before the child
                                    // handlers below build the rest of the page.
                                    methodExpression.invoke(elContext, (Object[])null);
                                }
                            }
                        }
                    }
                    // Check if disable dynamic message update was set
                    boolean isMessageUpdate = true;
                    if (this.disableDynamicMessageUpdate != null) {
                        // As with the transient flag, anything other than "true" leaves dynamic
                        // message updates enabled, and that Boolean is still stored on the root.
                        Boolean disableValue = Boolean.valueOf(disableDynamicMessageUpdate.getValue(ctx));
                        if (null != disableValue) {
                            root.getAttributes().put("disableDynamicMessageUpdate", disableValue);
                            if (disableValue.equals(Boolean.TRUE)) {
                                isMessageUpdate = false;
                            }
                        }
                    }
                    if (isMessageUpdate) {
                        boolean hasInjector = false;
                        // Looks for an injector already in the "body" resource target so
                        // rebuilding the view never adds a second one.
                        List<UIComponent> componentResources = root.getComponentResources(ctx.getFacesContext(), "body");
                        if (componentResources != null) {
                            for(UIComponent uiComponent : componentResources) {
                                if (uiComponent instanceof MessagesInjector) {
                                    hasInjector = true;
                                    break;
                                }
                            }
                        }
                        if (!hasInjector) {
                            // put the messages injector on the page
                            MessagesInjector msgInjector = new MessagesInjector();
                            // Turned off so the injector does not show messages that were already
                            // displayed.
                            msgInjector.setRedisplay(false);
                            root.addComponentResource(ctx.getFacesContext(), msgInjector, "body");
                        }

                    }
                    if (this.appNavBean != null) {
                        String appNavBeanName = this.appNavBean.getValue(ctx);
                        if (StringTools.notEmpty(appNavBeanName)) {
                            root.getAttributes().put("appNavBean", appNavBeanName);
                        }
                    }
                    String viewId = root.getViewId();
                    assert null != viewId;
                    assert 0 < viewId.length();
                }
            }
            // Child handlers run for nested tags too, so a nested view tag still builds its
            // content.
            nextHandler.apply(ctx, parent);
        } finally {
            if (null != root && markerSet) {
                TransientStateHelper transientStateHelper = root.getTransientStateHelper();
                // Cleared in finally so the next build of this root sees the view tag as not yet
                // applied, even when the build throws.
                transientStateHelper.putTransient(VIEW_TAG_APPLIED, null);
            }
        }
    }
}
