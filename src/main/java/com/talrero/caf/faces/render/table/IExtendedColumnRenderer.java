package com.talrero.caf.faces.render.table;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * Extended table capable column renderer.
 */
public interface IExtendedColumnRenderer
{
	//-------------------------------------------------------------------------
	// Interface methods
	//-------------------------------------------------------------------------

	/**
     * Renders the column header cell.
     * @exception IOException if writing the HTML code fails
     */
    public void encodeHeader(FacesContext context, UIComponent component) throws IOException;

    /**
     * Renders the column footer cell.
     * @exception IOException if writing the HTML code fails
     */
    public void encodeFooter(FacesContext context, UIComponent component) throws IOException;

}
