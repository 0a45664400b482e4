/*
 * Renders a modal dialog as a container with a title bar, an open content area for child
 * components, and a button row filled from the other, submit and cancel facets. encodeBegin copies
 * the component's visible value to a private attribute and sets visible to false before the base
 * renderer runs. writeLazyAttribute reads that copy to decide on data-lazy, and encodeEnd removes
 * it. writeTitle leaves the content div open and writeButtons closes it, so the two must run in
 * that order. A one-time flag attribute makes encodeEnd emit a script that shows the dialog once.
 */
package com.talrero.caf.faces.render.html.panel;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.ILazyHideablePanel;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.PartialViewContext;
import javax.faces.context.ResponseWriter;

/**
 * Renderer for modal dialogs. Renders various facets at the correct places.
 * Facets:
 * <ul>
 * <li>title - for the title of the dialog</li>
 * <li>other - a button rendered first in the button area</li>
 * <li>submit - a button rendered after "other"</li>
 * <li>cancel - a button rendered last</li>
 * </ul>
 */
@ClientSideModel(function = "CAF.Dialog.Modal.Model",
        base = "wm_cafshared",
        scripts = {
        		@ClientSideScript(
        				resource = "/dyn/controls/dialog.js",
        				library = "controls/dialog")
})
public class ModalDialogRenderer extends BaseHideablePanelRenderer {

    // Attribute key for a flag set outside this renderer. When its value is Boolean.TRUE,
    // encodeEnd emits a show script and removes the key, and writeLazyAttribute mirrors it as
    // data-oneTimeInitiateShow if it is still present.
    public static final String ONE_TIME_INITIATE_SHOW_AFTER_RENDER = "oneTimeInitiateShow";
    // Attribute key holding the visible value as it was before encodeBegin overwrote it with
    // false. It exists only between encodeBegin and encodeEnd.
    private static final String IS_VISIBLE_FOR_DATA_LAZY = "wasVisible";

    @Override
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
        if(!component.isRendered())
            return;
        // The real visibility is copied aside first because the next lines replace it with false.
        // Without the copy, writeLazyAttribute would always see a hidden dialog.
        Object isVisible = component.getAttributes().get("visible");
        component.getAttributes().put(IS_VISIBLE_FOR_DATA_LAZY, isVisible);
        component.getAttributes().put("visible", Boolean.FALSE);
        super.encodeBegin(context, component);
        // Runs after the base opening markup, so the title and the opened content div follow it,
        // and child components then render into the content div.
        writeTitle(context, component);
    }

    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        if(!component.isRendered())
            return;

        // Closes the content div opened by writeTitle and adds the button row before the base
        // renderer finishes.
        writeButtons(context, component);
        super.encodeEnd(context, component);
        Object object = component.getAttributes().get(ONE_TIME_INITIATE_SHOW_AFTER_RENDER);
        if (Boolean.TRUE.equals(object)) {
            // Render script to show the element
            component.getAttributes().remove(ONE_TIME_INITIATE_SHOW_AFTER_RENDER);
            ResponseWriter writer = context.getResponseWriter();
            writer.startElement("script", component);
            // The emitted script shows the dialog only if its client model exists and is not
            // already visible, so running it again does nothing.
            writer.writeText(String.format("var m = CAF.model('%s'); if (m && !m.isVisible()) { m.show() }", component.getClientId(context)), null);
            writer.endElement("script");
        }
        // Clears the copied visibility so it does not carry over into the next render.
        component.getAttributes().remove(IS_VISIBLE_FOR_DATA_LAZY);
    }

    // Dialogs are draggable unless isMoveable has a non-empty value that ConvertUtils.isTrue
    // rejects. Example: styleClass wide with no isMoveable gives 'caf-modal-dialog-draggable
    // caf-modal-dialog wide', and with isMoveable false it gives 'not-draggable caf-modal-dialog
    // wide'.
    @Override
	protected void writeCSSClasses(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        String cssClass;
        Map<String, Object> attributes = component.getAttributes();
        boolean isMoveable = true;
        if(!ConvertUtils.isEmpty(ConvertUtils.toString(attributes.get("isMoveable")))) {
            isMoveable = ConvertUtils.isTrue(attributes.get("isMoveable"));
        }
        Object styleClass = attributes.get("styleClass");
        cssClass = (styleClass != null) ? "caf-modal-dialog " + styleClass : "caf-modal-dialog";
        String movableClass = "caf-modal-dialog-draggable ";
        cssClass = (isMoveable) ? movableClass + cssClass :  "not-draggable " + cssClass;
        writer.writeAttribute("class", cssClass, null);
    }

    // Always writes the title div, even when there is no title facet, then opens the content div
    // without closing it, because writeButtons is the one that closes it.
    protected void writeTitle(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();

        // Render title markup always. The title-facet is rendered only if it's declared.
        writer.startElement("div", component);
        writer.writeAttribute("class", "caf-dialog-title", null);
        UIComponent title = component.getFacet("title");
        if(title != null) {
            ComponentUtils.renderComponent(context, title);
        }
        writer.endElement("div");

        writer.startElement("div", component);
        writer.writeAttribute("class", "caf-dialog-content", null);
    }

    // Must be called only after writeTitle, since its first endElement closes the content div.
    // Buttons appear in the order other, submit, cancel, and each is skipped when its facet is
    // absent. The caf-dialog-submit div is still written when all three are missing.
    protected void writeButtons(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();

        writer.endElement("div");
        writer.startElement("div", component);
        writer.writeAttribute("class", "caf-dialog-submit", null);
        this.writeButton(context, component, "other");
        this.writeButton(context, component, "submit");
        this.writeButton(context, component, "cancel");

        writer.endElement("div");
    }

    // Wraps one facet in a span whose class is the facet name, for example class 'cancel'. It
    // writes nothing when the facet is missing.
    protected void writeButton(FacesContext context, UIComponent component, String name) throws IOException {
        UIComponent comp = component.getFacet(name);
        if (comp == null) {
            return;
        }

        ResponseWriter writer = context.getResponseWriter();
        writer.startElement("span", component);

        writer.writeAttribute("class", name, null);

        this.renderComponent(context, comp);

        writer.endElement("span");
    }

    // Writes nothing unless the component is an ILazyHideablePanel. A lazy panel gets data-lazy
    // when it refreshes on show or is hidden. A visible panel that does not refresh on show gets
    // data-lazy on a full request, or on an ajax request whose render ids exclude it. It gets none
    // when the ajax request re-renders it or when there is no current FacesContext.
    @Override
    protected void writeLazyAttribute(UIComponent component, ResponseWriter writer) throws IOException {
        boolean isVisible;
        ILazyHideablePanel lazyPanel = (component instanceof ILazyHideablePanel) ? ((ILazyHideablePanel)component) : null;
        if ( lazyPanel != null ) {
            isVisible = lazyPanel.isVisible();
            Object object = component.getAttributes().get(ONE_TIME_INITIATE_SHOW_AFTER_RENDER);
            if (Boolean.TRUE.equals(object)) {
                writer.writeAttribute("data-" + ONE_TIME_INITIATE_SHOW_AFTER_RENDER, "true", null);
            }
            // isVisible() sees the false forced by encodeBegin, so the stored original value
            // decides whether the panel counts as visible.
            object = component.getAttributes().get(IS_VISIBLE_FOR_DATA_LAZY);
            if (Boolean.TRUE.equals(object)) {
                isVisible = true;
            }

            if (lazyPanel.isLazy() ) {
                if ( ! lazyPanel.isRefreshOnShow() && isVisible) {
                    FacesContext facesContext = FacesContext.getCurrentInstance();
                    if (facesContext != null) {
                        PartialViewContext pvc = facesContext.getPartialViewContext();
                        if (pvc != null && pvc.isAjaxRequest()) {
                            // Uses the no-argument getClientId, which obtains the current
                            // FacesContext by itself.
                            boolean toRender = pvc.getRenderIds().contains(component.getClientId());
                            if ( ! toRender) {
                                writer.writeAttribute("data-lazy", "true", null);
                            }
                        } else {
                            // Not an ajax request (e.g. a full postback)
                            writer.writeAttribute("data-lazy", "true", null);
                        }
                    }
                } else {
                    // refreshed on show or not visible: always lazy
                    writer.writeAttribute("data-lazy", "true", null);
                }
            }

        }
    }

    // After the base script, when forTarget is set, writes a script that assigns positionOptions
    // to the dialog's client model once the page has loaded. Example: forTarget 'btn' resolving to
    // client id 'f:btn', with no position and offsetx 5, gives target: $('f:btn'), position:
    // 'right', xExtraOffset: 5, yExtraOffset: 0.
    @Override
    protected void writeScript(FacesContext context, UIComponent component) throws IOException {
        super.writeScript(context, component);

        String targetFor = ConvertUtils.toString(component.getAttributes().get("forTarget")).trim();
        if(!targetFor.isEmpty()) {
            String id = component.getClientId(context);

            ResponseWriter writer = context.getResponseWriter();
            writer.startElement("script", component);
            writer.writeAttribute("type", "text/javascript", null);
            writer.writeText("Event.waitUntilLoaded(function(){", null);
            writer.writeText("CAF.model('"+id+"').positionOptions = {", null);
            // forTarget is resolved relative to this dialog through ComponentUtils.findComponent,
            // and the resulting client id is written into the script.
            String targetId = ComponentUtils.findComponent(context, component, targetFor).getClientId(context);
            writer.writeText("target: $('" + targetId + "'), ", null);
            String position = ConvertUtils.toString(component.getAttributes().get("position"));
            writer.writeText("position: '" + (position.isEmpty() ? "right" : position) + "', ", null);
            writer.writeText("xExtraOffset: " + ConvertUtils.intValue(component.getAttributes().get("offsetx"), 0) + ", ", null);
            writer.writeText("yExtraOffset: " + ConvertUtils.intValue(component.getAttributes().get("offsety"), 0) + "};", null);
            writer.writeText("});", null);
            writer.endElement("script");
        }
    }

}
