package com.talrero.caf.faces.render.html.output;

import com.talrero.caf.faces.component.output.ChartLabelColumn;
import com.talrero.caf.faces.component.table.IExtendedColumn;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;
import com.talrero.caf.faces.render.html.table.TableUtils;
import com.talrero.caf.faces.render.table.IExtendedColumnRenderer;

import java.io.IOException;
import java.util.regex.Pattern;

import javax.faces.component.UIColumn;
import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * ChartLabelColumnRenderer is a component renderer for rendering chart label
 * column components as HTML.
 */
public class ChartLabelColumnRenderer
  extends BaseHtmlRenderer
  implements IExtendedColumnRenderer
{
    //**
    //    properties
    //**


    /** attributes that will be passed-through directly on each label column component */
    public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES =
    {
        "onclick"
    };


    /** regex pattern for matching a number */
    protected static final Pattern RE_NUMBER = Pattern.compile("[+-]?\\d+");




    //**
    //    render methods
    //**


    /** {@inheritDoc} */
    @Override
    public void encodeBegin (FacesContext context, UIComponent component)
      throws IOException
    {
        // must be a label column
        if (!(component instanceof IExtendedColumn ) || !component.isRendered ())
        {
            // nothing to do
            return;
        }

        ResponseWriter writer = context.getResponseWriter ();
        // Requires a ChartLabelColumn, and the cast throws ClassCastException for other
        // IExtendedColumn types.
        ChartLabelColumn column = (ChartLabelColumn) component;
        writer.startElement ("td", column);   
        
        // The pass-through attributes must be written before the label text, because writing text
        // closes the start tag.
        writeAttributes (context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
       
        String label = column.getItemLabel();
        // A null label leaves the cell empty. The td is still open and is closed by encodeEnd.
        if (label != null) 
        {
            writer.writeText (label, null);
        }
    }


    /** {@inheritDoc} */
    @Override
    public void encodeEnd (FacesContext context, UIComponent component)
      throws IOException
    {
        // must be a label column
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

        // Calls the base encodeBegin rather than this class's, which would write a label cell into
        // the header.
        super.encodeBegin (context, component);

        ResponseWriter writer = context.getResponseWriter ();
        writer.startElement ("th", component);
        String id = component.getClientId (context);
        writer.writeAttribute ("id", id, null);
        // scope="col" is only written when the table has no secondary columns. The parent must be
        // a UIData, or the cast throws ClassCastException.
        if (!TableUtils.hasSecondaryColumns (context, (UIData) component.getParent ()))
        {
            writer.writeAttribute ("scope", "col", null);
        }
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
        UIColumn column = (UIColumn) component;
        UIComponent header = column.getHeader ();
        if (header != null)
        {
            renderComponent (context, header);
        }
    }



}
