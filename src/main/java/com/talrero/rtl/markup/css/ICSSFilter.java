package com.talrero.rtl.markup.css;

/**
 * The ICSSFilter interface contains methods that combine the caracteristics of an ICSSSource and
 * ICSSHandler.
 */
public interface ICSSFilter extends ICSSSource, ICSSHandler {
    
}
