/*
 * Standard JSF image, identical to its superclass except that the constructor replaces the
 * renderer type with TYPE.
 */
package com.talrero.caf.faces.component.standard;

/**
 * JSF Component class - <b>GraphicImage</b><br/>
 */
public class HtmlGraphicImage extends javax.faces.component.html.HtmlGraphicImage
{
  public HtmlGraphicImage()
  {
    super();
    setRendererType(TYPE);
  }

  public static final String TYPE = "com.talrero.caf.faces.Image";
}
