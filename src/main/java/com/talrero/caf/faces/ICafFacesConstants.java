package com.talrero.caf.faces;

/**
 * The CAF Faces managed bean names.
 * 
 */
public interface ICafFacesConstants {
    /**
     * The page Faces Managed Bean name.
     */
    public static final String ATTR_PAGE_MANAGED_BEAN = "pageManagedBean";

    /**
     * The preferences Faces Managed Bean name.
     */
    public static final String ATTR_PREFERENCES_BEAN = "preferencesBean";

    /**
     * The application navigation Faces Managed Bean name.
     */
    public static final String ATTR_APP_NAV_BEAN = "appNavBean";

}
