package com.talrero.caf.faces.render.html.output;

import com.talrero.caf.faces.component.output.ChartDataColumn;
import com.talrero.caf.faces.component.table.IExtendedColumn;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;
import com.talrero.caf.faces.render.table.IExtendedColumnRenderer;

import java.io.IOException;

import javax.faces.component.UIColumn;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * ChartDataColumnRenderer is a component renderer for rendering chart data
 * column components as HTML.
 */
public class ChartDataColumnRenderer
  extends BaseHtmlRenderer
  implements IExtendedColumnRenderer
{
    //**
    //    render methods
    //**


    /** {@inheritDoc} */
    @Override
    public void encodeBegin (FacesContext context, UIComponent component)
      throws IOException
    {
        // must be a data column
        if (!(component instanceof IExtendedColumn ) || !component.isRendered ())
        {
            // nothing to do
            return;
        }

        ResponseWriter writer = context.getResponseWriter ();
        // Requires a ChartDataColumn: the guard admits any IExtendedColumn, and the cast throws
        // ClassCastException for other types.
        ChartDataColumn This = (ChartDataColumn) component;
        writer.startElement ("td", This);
        writer.writeAttribute ("class", "caf-content", null);
        writer.writeAttribute ("BGCOLOR", This.getColor (), null);
        // getItemValue must not be null, or toString throws NullPointerException.
        String value = This.getItemValue().toString();
        // writeText escapes the value, so markup in item values appears as text.
        writer.writeText (value, null);
    }


    /** {@inheritDoc} */
    @Override
    public void encodeEnd (FacesContext context, UIComponent component)
      throws IOException
    {
        // must be a data column
        if (!(component instanceof IExtendedColumn ) || !component.isRendered ())
        {
            // nothing to do
            return;
        }

        ResponseWriter writer = context.getResponseWriter ();
        writer.endElement ("td");
    }


    /** {@inheritDoc} */
    @Override
    public void encodeHeader (FacesContext context, UIComponent component)
      throws IOException
    {
        // must be a column
        if (!(component instanceof IExtendedColumn ) || !component.isRendered ())
        {
            // nothing to do
            return;
        }

        // Calls the base encodeBegin rather than this class's, which would open a data cell inside
        // the header.
        super.encodeBegin (context, component);

        ResponseWriter writer = context.getResponseWriter ();
        writer.startElement ("th", component);
        String id = component.getClientId (context);
        writer.writeAttribute ("id", id, null);
        // Renders the header facet inside the th. The cell stays empty when there is no header.
        writeHeaderContent (context, component);
        writer.endElement ("th");
    }


    /** {@inheritDoc} */
    @Override
    public void encodeFooter (FacesContext context, UIComponent component)
      throws IOException
    {
    }





    //**
    //    output methods
    //**


    /**
     * Write the column header.
     *
     * @param context
     * the faces context
     *
     * @param component
     * the component
     *
     * @throws IOException
     * in the event of an IO exception
     */
    protected void writeHeaderContent (FacesContext context, UIComponent component)
      throws IOException
    {
        // Requires a UIColumn, and the cast throws for any other component.
        UIColumn column = (UIColumn) component;
        UIComponent header = column.getHeader ();
        if (header != null)
        {
            renderComponent (context, header);
        }
    }


    /**
     * Write the column footer.
     *
     * @param context
     * the faces context
     *
     * @param component
     * the component
     *
     * @throws IOException
     * in the event of an IO exception
     */
    protected void writeFooterContent (FacesContext context, UIComponent component)
      throws IOException
    {
        UIColumn column = (UIColumn) component;
        UIComponent footer = column.getFooter ();
        if (footer != null)
        {
            renderComponent (context, footer);
        }
    }


}
