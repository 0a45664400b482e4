package com.talrero.caf.faces.component;

/**
 * A simple facade that must be implemented by any components representing xhtml <META> tags.
 * This interface is used by certain framework classes that need information about the meta tag
 * but for which a tag is not instantiated.
 */
public interface IMetaTag
{
    /**
     * Obtain the value or value expression for this tag's http-equiv property, if any.
     * @return value or value expression for this tag's http-equiv property, if any.
     */
    public String getHttpEquiv();

    /**
     * Obtain the value or value expression for this tag's name property, if any.
     * @return value or value expression for this tag's name property, if any.
     */
    public String getName();

    /**
     * Obtain the value or value expression for this tag's content property, if any.
     * @return value or value expression for this tag's content property, if any.
     */
    public String getContent();

    /**
     * Obtain the value or value expression for this tag's scheme property, if any.
     * @return value or value expression for this tag's scheme property, if any.
     */
    public String getScheme();

    /**
     * Obtain the value or value expression for this tag's language property, if any.
     * @return value or value expression for this tag's language property, if any.
     */
    public String getLang();

    /**
     * Obtain the value or value expression for this tag's direction property, if any.
     * @return value or value expression for this tag's direction property, if any.
     */
    public String getDir();
}
