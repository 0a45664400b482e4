package com.talrero.caf.faces.component.toggle.html;

import com.talrero.caf.faces.component.IHideablePanel;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.convert.ConvertUtils;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Sub class of HtmlOneWayToggle to render toggle as a checkbox
 * @caffaces.component
 * @caffaces.configuration
 * @caffaces.example
 * @caffaces.event action
 * @caffaces.skinKey hideablePanel.expansionToggle.expanded HidablePanel Expansion Toggle Expanded
 * @caffaces.skinKey hideablePanel.expansionToggle.collapsed HidablePanel Expansion Toggle Collapsed
 */
public class HtmlOneWayToggleCheckbox
    extends HtmlOneWayToggle {

    /**
     * {@value}, the component type
     */
    public static final String TYPE = "com.talrero.caf.faces.toggle.OneWayToggleCheckbox";

    /**
     * These keys are declared beside the parent's enum of the same name; checked and
     * checkedWhenVisible live only here.
     */
    enum PropertyKeys {

        /**
         * The current state of the check box
         */
        checked,

        /**
         * Flag indicating if the target component should be visible
         * when the checkbox is marked as 'checked'
         */
        checkedWhenVisible,
    }

    public HtmlOneWayToggleCheckbox () {
        setRendererType (TYPE);
    }

    /**
     * Shows or hides the component named by "for", at most once per request for this client id.
     */
    @Override
    public void toggle () {
        FacesContext context = getFacesContext ();
        String clientId = getClientId(context);
        // The request-map marker keeps a second call in the same request from applying the
        // visibility again.
        Object alreadyToggled = context.getExternalContext().getRequestMap().get(clientId + ".toggled");
        if(alreadyToggled != null){
            return;
        }
        // The marker is set before the target lookup, so a missing target also counts as already
        // toggled for this request.
        context.getExternalContext().getRequestMap().put(clientId + ".toggled", Boolean.TRUE);
        String id = ConvertUtils.toString (getFor ());
        UIComponent component = ComponentUtils.findComponent (context, this, id);
        // An unresolved "for" id is ignored without error.
        if (component == null) {
            return;
        }
        // Visible when the checked state matches the flag, e.g. checked=false with
        // checkedWhenVisible=false gives visible=true.
        boolean visible = isChecked () == isCheckedWhenVisible ();
        if (component instanceof IHideablePanel) {
            // A bound "visible" expression is written first; the panel's own setter is used only
            // when no binding was set.
            if (!ComponentUtils.setBindingValue (context, component, "visible", visible ? Boolean.TRUE : Boolean.FALSE)) {
                ((IHideablePanel) component).setVisible (visible);
            }
        } else {
            // Other components use "rendered" in the same way: the bound expression first, then
            // setRendered.
            if (!ComponentUtils.setBindingValue (context, component, "rendered", visible ? Boolean.TRUE : Boolean.FALSE)) {
                component.setRendered (visible);
            }
        }
    }

    /**
     * Get the current state of the check box
     * @return current state of the check box
     */
    public boolean isChecked () {
        // Unset means unchecked.
        return (Boolean) getStateHelper ().eval (PropertyKeys.checked, Boolean.FALSE);
    }

    /**
     * Set the current state of the check box
     * @param checked current state
     */
    public void setChecked (final boolean checked) {
        getStateHelper ().put (PropertyKeys.checked, checked);
    }

    /**
     * Get flag indicating if the target component should be visible
     * when the checkbox is marked as 'checked'
     * @return flag indicating if the component is visible
     */
    public boolean isCheckedWhenVisible() {
        // Defaults to true, so by default checking the box shows the target.
        return (Boolean)getStateHelper().eval(PropertyKeys.checkedWhenVisible, Boolean.TRUE);
    }

    /**
     * Set flag indicating if the target component should be visible
     * when the checkbox is marked as 'checked'
     * @param checkedWhenVisible flag indicating if component should be checked when visible
     */
    public void setCheckedWhenVisible(final boolean checkedWhenVisible) {
        getStateHelper().put(PropertyKeys.checkedWhenVisible, checkedWhenVisible);
    }
}
