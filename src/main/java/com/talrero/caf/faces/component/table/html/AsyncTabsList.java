package com.talrero.caf.faces.component.table.html;

/**
 * <p>Asynchronous tabs list component, which extends from <code>com.talrero.caf.faces.list.async.Simple</code>.</p>
 */
public class AsyncTabsList extends AsyncList
{
    private static final long serialVersionUID = -7585636158237734607L;

    //======================================================================
    //== Public Constants
    //======================================================================

    /** Unique component id. */
    public static final String TYPE = "com.talrero.caf.faces.list.async.Tabs";

    //======================================================================
    //== AbstractTable methods
    //======================================================================

    /**
     * <p>Returns the layout of the list display.</p>
     * <p>If nothing is specified, returns default "top".</p>
     */
    @Override
    public String getLayout()
    {
        // "top" is returned only when no layout has been stored.
        return (String) getStateHelper().eval(DataList.PropertyKeys.layout, "top");
    }

    /** Constructor. */
    public AsyncTabsList() {
        // The constructor replaces the renderer type set by AsyncList.
        setRendererType(AsyncTabsList.TYPE);
    }

}
