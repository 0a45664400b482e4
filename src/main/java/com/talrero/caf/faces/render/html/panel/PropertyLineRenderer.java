package com.talrero.caf.faces.render.html.panel;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.panel.PropertyGroup;
import com.talrero.caf.faces.component.panel.PropertyLine;
import com.talrero.caf.faces.component.util.ComponentUtils;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.BaseHtmlRenderer;
import com.talrero.caf.faces.render.util.CSSUtils;
import com.talrero.caf.faces.render.util.JSUtils;
import com.talrero.caf.faces.util.LogUtils;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.regex.Pattern;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.component.UIMessage;
import javax.faces.component.UISelectBoolean;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renderer component. Extends base HTML renderer.
 */
@ClientSideModel( function = "CAF.PropertyLine.Model", base = "wm_cafshared", scripts = { @ClientSideScript( resource = "/dyn/j/ui/js/controls/standard/property-line.js", library = "controls/standard/overflow" ) } )
public class PropertyLineRenderer extends BaseHtmlRenderer {

    /**
     * Integer regular expression
     */
    protected static final Pattern RE_INTEGER = Pattern.compile( "[+-]?\\d+" );

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.faces.render.Renderer#encodeBegin(javax.faces.context.FacesContext,
     * javax.faces.component.UIComponent)
     */
    @Override
    public void encodeBegin( FacesContext context, UIComponent component ) throws IOException {
        // Components other than PropertyLine are skipped without output; encodeEnd makes the same
        // check so begin and end stay balanced.
        if ( !( component instanceof PropertyLine ) || !component.isRendered() ) {
            return;
        }

        super.encodeBegin( context, component );

        PropertyLine pl = (PropertyLine) component;

        ResponseWriter writer = context.getResponseWriter();

        // write outer div start
        writer.startElement( "div", component );
        // Calling this also runs getIsOverflow, which stores a default overflow value and sets
        // parentId on the line before writeLabel and writeScript read them.
        writeContainerAttributes( context, pl );

        // label
        writeLabel( context, pl );

        // description is written from encodeEnd

        // write the inner div start
        writer.startElement( "div", component );
        // The inner div stays open so child inputs render inside it; encodeEnd closes it after
        // description and messages.
        writeContentAttributes( context, pl );
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.faces.render.Renderer#encodeEnd(javax.faces.context.FacesContext,
     * javax.faces.component.UIComponent)
     */
    @Override
    public void encodeEnd( FacesContext context, UIComponent component ) throws IOException {
        if ( !( component instanceof PropertyLine ) || !component.isRendered() ) {
            return;
        }

        super.encodeEnd( context, component );

        PropertyLine pl = (PropertyLine) component;

        ResponseWriter writer = context.getResponseWriter();

        // the description is at the bottom, we write it now
        writeDescription( context, pl );

        // we write messages associated with all the components inside
        writeMessages( context, pl );

        // end inner div
        writer.endElement( "div" );

        // The script goes inside the outer div, after the inner div is closed.
        writeScript( context, component );

        // end outer div
        writer.endElement( "div" );
    }

    /**
     * Writes the label
     * 
     * @param context
     *        the faces contex
     * @param pl
     *        the component to render
     * @throws IOException
     *         if an error occurs during writing
     */
    protected void writeLabel( FacesContext context, PropertyLine pl ) throws IOException {
        ResponseWriter writer = context.getResponseWriter();

        UIInput isFor = pl.getFor();
        String label = pl.getLabel();

        // write the label
        writer.startElement( "label", pl );
        StringBuffer cssClass = new StringBuffer( "portlet-form-field-label" );

        String overFlowType = this.getIsOverflow( context, pl );

        // && binds tighter than ||: the class is added for "manual", or for "inherit" when no
        // overflow group was found (parentId is empty).
        if ( overFlowType.equals( "manual" ) || overFlowType.equals( "inherit" ) && pl.getParentId().equals( "" ) ) {
            cssClass.append( " portlet-form-field-label-overflow" );
        }
        writer.writeAttribute( "class", cssClass.toString(), null );

        String labelWidth = getLabelWidth( context, pl );
        String style = "";

        if ( CSSUtils.isValidLength( labelWidth ) ) {
            // A bare integer is taken as pixels; a width that already has a unit is used as given.
            // For example "150" gives "width:150px;" and "20%" gives "width:20%;".
            boolean isPixel = RE_INTEGER.matcher( labelWidth ).matches();

            style +=
                new StringBuffer( 32 ).append( "width:" ).append( labelWidth ).append( ( isPixel ) ? "px" : "" ).append( ";" )
                    .toString();
        }
        // The style attribute is always written, empty when the width is not a valid length.
        writer.writeAttribute( "style", style, null );

        // write the 'for' attribute
        if ( isFor != null && !ConvertUtils.isEmpty( label ) ) {
            String forLabel = ConvertUtils.toString( isFor.getAttributes().get( "label" ) );

            // Checkboxes and radios with no label of their own, or the same one, take over this
            // line's label so it shows next to the box and is not shown twice.
            if ( isFor instanceof UISelectBoolean
                && ( ConvertUtils.isEmpty( forLabel ) || label.equals( forLabel ) )
                && ( "com.talrero.caf.faces.Checkbox".equals( isFor.getRendererType() ) || "com.talrero.caf.faces.Radio".equals( isFor
                    .getRendererType() ) ) ) {
                // special case for Checkbox and Radio components without a
                // different label of their own:
                // transfer our label to the checkbox
                isFor.getAttributes().put( "label", label );
                // Clearing the label means the span is skipped and a non-breaking space fills the
                // label element.
                label = null;
                // do not write a 'for' attribute
            } else {
                String forId = isFor.getClientId( context );
                writer.writeAttribute( "for", forId, null );
            }
        }

        // only write the label span if there's a label
        if ( !ConvertUtils.isEmpty( label ) ) {

            // write the label
            writer.startElement( "span", pl );
            writer.writeAttribute( "class", "caf-label-text", null );
            writer.writeText( label, null );
            writer.endElement( "span" );

            if ( isFor != null && isFor.isRequired() ) {
                writer.startElement( "span", pl );
                writer.writeAttribute( "class", "caf-label-required", null );
                writer.writeText( " ", null );
                writer.writeText( ContextUtils.localizeMessage( "render.html.panel.PropertyLineRenderer.labelRequired" ),
                    null );
                writer.endElement( "span" );
            }

            // write the label separator
            writer.startElement( "span", pl );
            writer.writeAttribute( "class", "caf-label-separator", null );
            writer.writeText( ContextUtils.localizeMessage( "render.html.panel.PropertyLineRenderer.labelSeparator" ),
                null );
            writer.endElement( "span" );
        } else {
            // write a non-breaking space in place of the label
            writer.write( "&nbsp;" );
        }
        // end the label
        writer.endElement( "label" );
    }

    /**
     * Renders the description if required.
     * 
     * @param context
     *        the faces context
     * @param pl
     *        the component to render
     * @throws IOException
     *         if an error occurs during writing
     */
    protected void writeDescription( FacesContext context, PropertyLine pl ) throws IOException {
        ResponseWriter writer = context.getResponseWriter();

        String description = pl.getDescription();
        StringBuffer script = new StringBuffer( 64 );

        // if there is no description, we are done
        if ( !ConvertUtils.isEmpty( description ) ) {
            String labelWidth = getLabelWidth( context, pl );
            int labelWidthInt = 0;

			// A blank width is skipped without logging; only a non-blank invalid or unparsable
			// width logs a warning, and the offset then stays 0.
			if(labelWidth != null && !labelWidth.trim().isEmpty()) {
				if(CSSUtils.isValidLength( labelWidth) ) {

					try {
						labelWidthInt = parseLabelWidthInt(labelWidth);
					} catch ( NumberFormatException ex ) {
                        String warnMessage = MessageFormat.format("The ''Label Width'' property value ''{0}'' cannot be converted to integer. Property Line ID: {1}.",
                        		labelWidth, pl.getClientId(context));
                        LogUtils.log(LogUtils.LEVEL_WARN, warnMessage);
					}
				} else {
                    String warnMessage = MessageFormat.format("The ''Label Width'' property value ''{0}'' is not valid. Property Line ID: {1}.",
                    		labelWidth, pl.getClientId(context));
                    LogUtils.log(LogUtils.LEVEL_WARN, warnMessage);
				}
			}

			// Padding is 55 px plus the pixel label width, e.g. "150px" gives 205px; a percentage
			// width counts as 0, giving 55px.
			Integer paddingInt = 55 + labelWidthInt;
			String padding = new StringBuffer(32).append(paddingInt).append("px").toString();


            // Start of description block
            writer.startElement( "div", pl );

            // Id for Description block
            String id = pl.getClientId( context ) + ":desc";
            writer.writeAttribute( "id", id, null );

            writer.startElement( "span", pl );
            writer.writeAttribute( "class", "portlet-section-text caf-description", null );

            writer.writeText( description, null );
            // end description underneath
            writer.endElement( "span" );

            // end description block
            writer.endElement( "div" );

            // The padding is only applied in the browser for right-to-left layout under IE;
            // elsewhere the script does nothing.
            script.append("if(CAF.rtl && CAF.ie) { ");
            // padding
            script.append("\t\tdocument.getElementById('" + JSUtils.quote( id ) + "').style.paddingRight='"
                + padding + "';");

            script.append("}");
        }
		// The buffer is only filled when there is a description, so without one no script element
		// is written.
		if(script.toString().length() != 0) {
			writer.startElement( "script", pl );
			writer.writeAttribute( "type", "text/javascript", null );
			writer.writeText( script.toString(), null );
			writer.endElement( "script" );
		}
    }

    private int parseLabelWidthInt(String labelWidth) throws NumberFormatException {
    	int labelWidthInt = 0;
    	String labelWidthStr = labelWidth;

    	// A "px" suffix is removed before parsing; other units such as "em" reach parseInt and
    	// throw NumberFormatException.
    	if(labelWidthStr.endsWith("px")) {
    		labelWidthStr = labelWidthStr.substring(0, labelWidthStr.length() -2);
    	}

    	// Now parse the labelWidthStr if not in percentage
    	if(!labelWidthStr.endsWith("%")) {
    		labelWidthInt = Integer.parseInt(labelWidthStr);
    	}

    	return labelWidthInt;
	}

	/**
     * Renders the message control and tells it to take into account messages
     * issued on all the associated components as specified by the 'for' facet.
     * 
     * @param context
     *        the faces context
     * @param pl
     *        the component to render
     * @throws IOException
     *         if an error occurs during writing
     */
    protected void writeMessages( FacesContext context, PropertyLine pl ) throws IOException {
        List<UIInput> isFor = pl.getForAll();
        if ( isFor == null || isFor.size() == 0 ) {
            return;
        }
        // Assumes a "message" facet is present whenever the line has inputs.
        UIMessage msg = (UIMessage) pl.getFacets().get( "message" );

        // build up a comma separated list of ids for all the associated inputs
        String forId = "";
        int l = isFor.size();
        // Client ids are joined with commas and no trailing comma, e.g. "f:a,f:b", so one message
        // control reports for every input in the line.
        for ( int i = 0; i < l; i++ ) {
            forId += isFor.get( i ).getClientId( context );
            if ( i < l - 1 ) {
                forId += ",";
            }
        }

        msg.setFor( forId );
        ComponentUtils.renderComponent( context, msg );
    }

    /**
     * Writes startup attributes such as id and class to the own writer.
     * 
     * @param context
     *        the faces context
     * @param pl
     *        the component to render
     * @throws IOException
     *         if an error occurs during writing
     */
    protected void writeContainerAttributes( FacesContext context, PropertyLine pl ) throws IOException {
        ResponseWriter writer = context.getResponseWriter();

        UIInput isFor = pl.getFor();

        String id = pl.getId();

        if ( !ConvertUtils.isEmpty( id ) ) {
            writer.writeAttribute( "id", pl.getClientId( context ), null );
        }

        StringBuffer css = new StringBuffer( 64 );

        // write class
        css.append( "caf-property-line" );
        if ( isFor != null && isFor.isRequired() ) {
            css.append( " caf-required" );
        }
        if ( isFor != null && !isFor.isValid() ) {
            css.append( " caf-invalid" );
        }
        String styleClass = ConvertUtils.toString( pl.getAttributes().get( "styleClass" ) );

        if ( !ConvertUtils.isEmpty( styleClass ) ) {
            css.append( " " ).append( styleClass );
        }

        writer.writeAttribute( "class", css.toString(), null );

        String overFlowType = this.getIsOverflow( context, pl );
        String parentId = pl.getParentId();
        String overFlowAttr = "";

        if ( overFlowType.equals( "auto" ) ) {
            // parentId is compared by reference to the "" literal; it is set to "" by
            // getIsOverflow when no overflow group is found.
            overFlowAttr = "CAF.PL.OverFlow.Auto" + ( ( parentId != "" ) ? ":" + parentId : "" );
        } else if ( overFlowType.equals( "inherit" ) && parentId != "" ) {
            overFlowAttr = "CAF.PL.OverFlow.Inherit:" + parentId;
        }

        if ( !ConvertUtils.isEmpty( overFlowAttr ) ) {
            writer.writeAttribute( "caf:attr", overFlowAttr, null );
        }

        String style = ConvertUtils.toString( pl.getAttributes().get( "style" ) );

        if ( !ConvertUtils.isEmpty( style ) ) {
            writer.writeAttribute( "style", style, null );
        }
    }

    /**
     * Writes the class and width style of the content div, based on the
     * label width.
     * 
     * @param context
     *        the FacesContext,
     * @param pl
     *        the PropertyLine component
     * @throws IOException
     *         on failures
     */
    protected void writeContentAttributes( FacesContext context, PropertyLine pl ) throws IOException {
        ResponseWriter writer = context.getResponseWriter();

        writer.writeAttribute( "class", "portlet-form-field", null );

        String labelWidth = getLabelWidth( context, pl );

        if ( CSSUtils.isValidLength( labelWidth ) ) {

            String style = null;

            // if percentage, we will need to be smart about it
            if ( labelWidth.endsWith( "%" ) ) {
                float percent = Float.parseFloat( labelWidth.substring( 0, labelWidth.length() - 1 ) );

                // The content gets what the label leaves, less 3 percent, e.g. a "30%" label gives
                // "width:67.0%;".
                percent = 100 - 3 - percent;
                style = new StringBuffer( 32 ).append( "width:" ).append( percent ).append( "%;" ).toString();
            } else {
                // Any non-percentage width lets the content size itself.
                style = "width:auto;";
            }
            writer.writeAttribute( "style", style, null );
        }
    }

    /**
     * Returns the labelWidth for the component being processed.
     * 
     * @param context
     *        the FacesContext,
     * @param pl
     *        the PropertyLine component
     * @return String the label width
     */
    protected String getLabelWidth( FacesContext context, PropertyLine pl ) {
        // the property line itself
        String width = ConvertUtils.toString( pl.getAttributes().get( "labelWidth" ) );

        // Lookup order: the line's own labelWidth, then the direct parent's
        // propertyLineLabelWidth, then the nearest PropertyGroup ancestor's; the result is "" if
        // none is set.
        if ( !ConvertUtils.isEmpty( width ) ) {
            return width;
        }

        // inside a PropertyGroup
        Object parentAttribute = pl.getParent().getAttributes().get( "propertyLineLabelWidth" );

        // A parent that has this attribute, even an empty one, ends the search.
        if ( parentAttribute != null ) {
            return ConvertUtils.toString( parentAttribute );
        }

        // no parent, but inside a PropertyGroup anyway
        UIComponent parentGroup = getParentPropertyGroup( pl );

        if ( parentGroup != null ) {
            return ConvertUtils.toString( parentGroup.getAttributes().get( "propertyLineLabelWidth" ) );
        }

        // nothing found, return an empty string
        return "";
    }

    /**
     * Gets the Overflow setting of the component being processed.
     * 
     * @param context
     *        the FacesContext,
     * @param pl
     *        the PropertyLine component
     * @return String the overflow
     */
    protected String getIsOverflow( FacesContext context, PropertyLine pl ) {
        String overFlow = ConvertUtils.toString( pl.getAttributes().get( "propertyLineOverflow" ) );

        // determine whether we can return quickly
        if ( pl.getParentId() != null && !ConvertUtils.isEmpty( overFlow ) ) {
            return overFlow;
        }

        if ( ConvertUtils.isEmpty( overFlow ) ) {
            overFlow = "inherit";
        }

        // update the property to always have something
        pl.getAttributes().put( "propertyLineOverflow", overFlow );

        // "manual" is matched ignoring case here, but the render methods compare case-sensitively.
        if ( overFlow.equalsIgnoreCase( "manual" ) ) {
            return overFlow;
        }

        // check the immediate parent
        UIComponent parent = pl.getParent();
        Object value = parent.getAttributes().get( "propertyGroupOverflow" );

        // Only the direct parent is checked first; when it has the attribute, a false value means
        // the line has no group tie and parentId becomes "".
        if ( value != null ) {
            pl.setParentId( ConvertUtils.isTrue( value ) ? parent.getId() : "" );
            return overFlow;
        }

        // check for a parent property group
        parent = getParentPropertyGroup( pl );

        if ( parent != null && parent.getAttributes().get( "propertyGroupOverflow" ) != null ) {
            // found a parent, update the property
            pl.setParentId( ConvertUtils.isTrue( parent.getAttributes().get( "propertyGroupOverflow" ) ) ? parent.getId() : "" );
            return overFlow;
        }

        // nothing found, we can default to "" for parentId
        pl.setParentId( "" );

        return overFlow;
    }

    // Returns the nearest PropertyGroup ancestor, or null if there is none up to the root.
    protected UIComponent getParentPropertyGroup( PropertyLine pl ) {
        PropertyGroup group = null;
        UIComponent component;

        for ( component = pl.getParent(); component != null; component = component.getParent() ) {
            if ( component instanceof PropertyGroup ) {
                group = (PropertyGroup) component;
                break;
            }
        }

        if ( group != null ) {
            return component;
        }
        return null;
    }

    protected void writeScript( FacesContext context, UIComponent pl ) throws IOException {
        String overFlowType = this.getIsOverflow( context, (PropertyLine) pl );
        String id = pl.getClientId( context );

        // The auto model script is only written for lines with no overflow group; lines inside a
        // group are handled by the group's own overflow model.
        if ( overFlowType.equals( "auto" ) && ( (PropertyLine) pl ).getParentId().equals( "" ) ) {
            ResponseWriter writer = context.getResponseWriter();

            writer.startElement( "script", pl );
            writer.writeAttribute( "type", "text/javascript", null );

            writer.writeText( "Event.waitUntilDOMContentLoaded(function() {new CAF.PropertyLine.Model.Auto('" + id
                + "').go(); });", null );

            writer.endElement( "script" );
        }
    }
}
