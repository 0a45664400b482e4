package com.talrero.caf.faces.component.panel;

import javax.faces.component.UIPanel;

/**
 * A panel that controls rendering based on the users roles.
 */
public class AccessControlPanel extends UIPanel {

    /** If the user has access to this panel. */
    private Boolean hasAccess = null;

    /*
     * (non-Javadoc)
     * @see javax.faces.component.UIComponentBase#isRendered()
     */
    public boolean isRendered() {

        // render static content
        boolean isRendered = super.isRendered();
        // A panel whose own rendered flag is false stays hidden whatever the role checks say.
        if (!isRendered) {
            return false;
        }

        // render based on user access
        isRendered = hasAccess();
        return isRendered;
    }

    /**
     * Checks if the user has access to this panel.
     *
     * @return <code>true</code> if the user has access to this panel.
     */
    protected boolean hasAccess() {

        // check user's role
        if (hasAccess == null) {

            // The result is computed once and cached on this instance; later attribute changes are
            // not seen.
            hasAccess = Boolean.TRUE;

            // check the denied role
            Boolean deniedRole = (Boolean)getAttributes().get("denied-security-role");
            // Access starts granted and is revoked only when the denied flag is exactly TRUE.
            if (deniedRole != null && deniedRole.booleanValue() == true) {
                hasAccess = Boolean.FALSE;
            }

            // check the allowed role
            Boolean allowedRole = (Boolean)getAttributes().get("allowed-security-role");
            // A missing allowed flag leaves access as it stands; a present FALSE revokes it even
            // if the denied flag is unset.
            if (allowedRole == null) {
                // pass
            }
            else if (allowedRole.booleanValue() != true) {
                hasAccess = Boolean.FALSE;
            }
        }

        // The cached value is never reset here, so it lasts as long as this component instance.
        return hasAccess.booleanValue();
    }
}
