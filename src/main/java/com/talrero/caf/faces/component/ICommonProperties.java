/*
 * Defines shared attribute-name constants so that components use the same string keys for common
 * attributes.
 */
package com.talrero.caf.faces.component;

/**
 * <p>Common properties shared between multiple components.</p>
 *
 * @ts.internal
 */
public interface ICommonProperties
{
    public static final String ALT = "alt";
    public static final String DEFAULT = "default";
    public static final String DISABLED = "disabled";
    public static final String FOR = "for";
    public static final String ID = "id";
    public static final String LABEL = "label";
    public static final String READONLY = "readonly";
    public static final String STYLE = "style";
    /**
     * Values are the attribute names themselves, for example styleClass in camel case.
     */
    public static final String STYLE_CLASS = "styleClass";
    public static final String TITLE = "title";
    public static final String VALUE = "value";
    public static final String WIDTH = "width";

}
