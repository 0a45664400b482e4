package com.talrero.caf.faces.render.util;

/**
 * Wrapper for {@link com.talrero.rtl.encode.Base64}.
 */
public final class Base64 extends com.talrero.rtl.encode.Base64
{

}
