package com.talrero.caf.faces.component.table;

/**
 * Represents a row removal clickable image in the trash column of an extended table.
 */
public class RemoveRowIcon extends RemoveRow
{
    /**
     * The component type doubles as the renderer type, so a renderer must be registered under this
     * exact string.
     */
    public static final String TYPE = "com.talrero.caf.faces.table.RemoveRowIcon";

    /**
     * This enum is used to control properties of this component.
     */
    enum PropertyKeys
    {
        /**
         * Enum constant names are the keys in the component's state helper, so renaming one loses
         * values kept in saved view state.
         */
        url, urlMousedown, urlMouseover, title
    }

    /**
     * Constructs a new instance of this component.
     */
    public RemoveRowIcon()
    {
        setRendererType(TYPE);
    }

    /**
     * @return Returns the URL of the image.
     */
    public String getUrl()
    {
        // Returns null when no URL was set or bound; none of these getters supplies a default
        // image.
        return (String) getStateHelper().eval(PropertyKeys.url, null);
    }

    /**
     * @param a_url	URL of the image to set.
     */
    public void setUrl(String a_url)
    {
        // Stored through the state helper, so the value survives a postback and partial state
        // saving.
        getStateHelper().put(PropertyKeys.url, a_url);
    }

    /**
     * @return Returns the URL of the image displayed when the mouse is pressed.
     */
    public String getUrlMousedown()
    {
        return (String) getStateHelper().eval(PropertyKeys.urlMousedown, null);
    }

    /**
     * @param a_urlMousedown	URL of the image to set.
     */
    public void setUrlMousedown(String a_urlMousedown)
    {
        getStateHelper().put(PropertyKeys.urlMousedown, a_urlMousedown);
    }

    /**
     * @return Returns the URL of the image displayed when moused over.
     */
    public String getUrlMouseover()
    {
        return (String) getStateHelper().eval(PropertyKeys.urlMouseover, null);
    }

    /**
     * @param a_urlMouseover	URL of the image to set.
     */
    public void setUrlMouseover(String a_urlMouseover)
    {
        getStateHelper().put(PropertyKeys.urlMouseover, a_urlMouseover);
    }

    /**
     * @return Returns the title that should be displayed when moused over.
     */
    public String getTitle()
    {
        return (String) getStateHelper().eval(PropertyKeys.title, null);
    }
    /**
     * @param a_title	title to set.
     */
    public void setTitle(String a_title)
    {
        getStateHelper().put(PropertyKeys.title, a_title);
    }
}
