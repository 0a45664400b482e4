package com.talrero.caf.faces.render.html.select;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.select.FilterInput;
import com.talrero.caf.faces.component.select.SelectMany;
import com.talrero.caf.faces.component.select.SelectOne;
import com.talrero.caf.faces.component.table.DataPager;
import com.talrero.caf.faces.component.table.IExtendedTable;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.html.table.BaseDataPagerRenderer;
import com.talrero.caf.faces.render.html.table.TableUtils;
import com.talrero.caf.faces.render.util.IURL;
import com.talrero.caf.faces.render.util.JSUtils;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Renderer for FilterInput components.
 * 
 */
//CSOFF
@ClientSideModel(function = "CAF.FilterInput.Model", base = "wm_cafshared"
, scripts = @ClientSideScript(resource = "/dyn/j/ui/js/controls/standard/filter-input.js"
, library = "controls/standard/filter-input"
)
)
public class FilterInputRenderer extends BaseDataPagerRenderer {
    /** 
     * List of standard attributes that can be passed-thru if specified by user.
     */
    public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES = {
        "accesskey",
        "autocomplete",
        "dir",
        "lang",
        "style",
        "tabindex",
        "title"
    };

    /** 
     * List of standard boolean attributes that can be passed-thru if specified by user.
     */
    public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES = {
        "disabled", 
        "readonly"
    };

    /** 
     * List of standard attributes that can be passed-thru if specified by user.
     */
    public static final String[] BUTTON_COMPONENT_ATTRIBUTES = {
        "tabindex"
    };

    /** 
     * List of standard boolean attributes that can be passed-thru if specified by user.
     */
    public static final String[] BUTTON_BOOLEAN_ATTRIBUTES = {
        "disabled", 
        "readonly"
    };

    /**
     * Placeholder for the filter value, used when building a link
     * and then located and replaced in it.
     */
    protected static final String EVL = "666666666";

    /**
     * Pattern that finds the {@link #EVL} placeholder.
     */
    protected static final Pattern FIND_EVL = Pattern.compile(EVL);

    /** placeholder value that is substituted for {@link #EVL}. */
    protected static final String REPLACE_EVL = "@filter@";

    /**
     * Render the end tag for a FilterInput.
     *
     * @param context the faces context
     * @param component the FilterInput to render
     * @throws IOException if there's an error writing the response
     */
    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        // Nothing is written for a component that is not rendered, not even the script block, so
        // the client model is never initialized for it.
        if (!component.isRendered())
            return;

        // Later steps cast to FilterInput without checking, so any other component type is skipped
        // here rather than failing with a ClassCastException.
        if (!(component instanceof FilterInput))
            return;

        ResponseWriter writer = context.getResponseWriter();
        // The wrapper div carries the client id and the model attributes; the label, input and
        // button are written inside it, and the script comes after it closes.
        writer.startElement("div", component);

        writeDivAttributes(context, component);
        writeLabel(context, component);
        writeInput(context, component);
        writeButton(context, component);

        writer.endElement("div");

        // The script is written after the div is closed so the element with this id is already in
        // the markup when CAF.model(id) is looked up on load.
        writeScripts(context, component);
    }

    /**
     * Write attributes on the wrapper div for the filter input.
     *
     * @param context the faces context
     * @param component the FilterInput to render
     * @throws IOException if there's an error writing the response
     */
    protected void writeDivAttributes(FacesContext context, UIComponent component)
            throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        Map attributes = component.getAttributes();

        String id = component.getClientId(context);
        writer.writeAttribute("id", id, null);

        String width = ConvertUtils.toString(attributes.get("width"));
        // A missing or empty width attribute falls back to the "input10" class, so the div always
        // gets a class.
        if (ConvertUtils.isEmpty(width))
            width = "input10";
        writer.writeAttribute("class", width, null);

        UIComponent forComponent = ((FilterInput)component).getForComponent();
        if (forComponent != null)
            writer.writeAttribute("caf:for", forComponent.getClientId(context), null);

        // The link carries the @filter@ token where the filter text goes; it is written only when
        // a link could be built.
        String wildcardLink = getWildcardLink(context, (FilterInput)component);
        if (!ConvertUtils.isEmpty(wildcardLink))
            writer.writeAttribute("caf:link", wildcardLink, null);

        writeModelAttribute(context, component);
    }

    /**
     * Render the label text for a FilterInput.
     *
     * @param context the faces context
     * @param component the FilterInput to render
     * @throws IOException if there's an error writing the response
     */
    protected void writeLabel(FacesContext context, UIComponent component)
            throws IOException {
        String  labelText   = null;

        if (component instanceof FilterInput)
            labelText = ((FilterInput)component).getLabelText();

        // Only null falls back to the localized default label; an explicit empty label suppresses
        // the label element entirely.
        if (labelText == null)
            labelText = ContextUtils.localizeMessage("render.html.select.FilterInputRenderer.input.label");

        if (StringTools.notEmpty(labelText)) {
            String id = component.getClientId(context);
            ResponseWriter writer = context.getResponseWriter();

            writer.startElement("label", component);
            writer.writeAttribute("id", id + "__label", null);
            // This must match the id suffix used in writeInput so the label is tied to the input
            // field.
            writer.writeAttribute("for", id + "__input", null);
            writer.writeText(labelText, null);
            writer.startElement("span", component);
            writer.writeAttribute("class", "caf-label-separator", null);
            writer.writeText(ContextUtils.localizeMessage("render.html.panel.PropertyLineRenderer.labelSeparator"), null);
            writer.endElement("span");
            writer.endElement("label");
        }
    }

    /**
     * Render the input field for a FilterInput.
     *
     * @param context the faces context
     * @param component the FilterInput to render
     * @throws IOException if there's an error writing the response
     */
    protected void writeInput(FacesContext context, UIComponent component)
            throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        Map attributes = component.getAttributes();

        writer.startElement("input", component);

        String id = component.getClientId(context);
        writer.writeAttribute("id", id + "__input", null);

        // prefill with the current filter of the associated component
        String value = null;
        UIComponent forComponent = ((FilterInput)component).getForComponent();
        // The field is prefilled from whichever of SelectOne, SelectMany or IExtendedTable the
        // target is; any other target, or none, leaves it blank.
        if (forComponent instanceof SelectOne)
            value = ((SelectOne)forComponent).getFilter();
        else
        if (forComponent instanceof SelectMany)
            value = ((SelectMany)forComponent).getFilter();
        else
        if (forComponent instanceof IExtendedTable)
            value = ((IExtendedTable)forComponent).getFilter();
        if (!ConvertUtils.isEmpty(value))
            writer.writeAttribute("value", value, null);

        writer.writeAttribute("type", "text", null);

        String css = ConvertUtils.toString(attributes.get("styleClass"));
        if (!ConvertUtils.isEmpty(css))
            writer.writeAttribute("class", css, null);

        writeAttributes(context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
        writeBooleanAttributes(context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);

        writer.endElement("input");
    }

    /**
     * Write a button next to the input, indicating user wants the value
     * to be used to filter the associated Table or Select component.
     *
     * @param context the faces context
     * @param component the FilterInput to render
     * @throws IOException if there's an error writing the response
     */
    protected void writeButton(FacesContext context, UIComponent component)
            throws IOException {
        // The go button is optional; with it off, only the input and label are written.
        if (!((FilterInput)component).isShowGoButton())
            return;

        ResponseWriter writer = context.getResponseWriter();
        
        writer.startElement("button", component);

        String id = component.getClientId(context);
        writer.writeAttribute("id", id + "__button", null);
        // The type is button rather than submit, so clicking it does not submit the enclosing form
        // by itself.
        writer.writeAttribute("type", "button", null);

        writeAttributes(context, component, BUTTON_COMPONENT_ATTRIBUTES);
        writeBooleanAttributes(context, component, BUTTON_BOOLEAN_ATTRIBUTES);

        writer.writeText(ContextUtils.localizeMessage("render.html.select.FilterInputRenderer.go.label"), null);

        writer.endElement("button");
    }

    /**
     * Write dynamically-added scripts when component is built.
     *
     * @param context the faces context
     * @param component the FilterInput to render
     * @throws IOException if there's an error writing the response
     */
    protected void writeScripts(FacesContext context, UIComponent component)
            throws IOException {
        String id = component.getClientId(context);
        ResponseWriter writer = context.getResponseWriter();
writer.startElement("script", component);
writer.writeAttribute("type", "text/javascript", null);
writer.writeText("Event.waitUntilLoaded(function(){CAF.model('", null);
writer.writeText(id, null);
writer.writeText("').onload();});", null);
writer.endElement("script");
    }

    /**
     * Construct a JavaScript link that filters the pager's table.
     *
     * @param context the faces context
     * @param pager the dataPager to link to
     * @param filter the filter text to inject
     * @return a URL formatted to point to the pager
     */
    protected String getFormPagingLink(FacesContext context, DataPager pager, String filter) {
        UIData d = pager.getData();
        if (d == null)
            return null;

        String rowId = d.getClientId(context);
        // The UIData client id may end in a row index, which is stripped so CAF.model gets the
        // table's own id.
        String tableId = TableUtils.stripTrailingRowIndexFromId(rowId);

        return new StringBuffer(256)
            .append("javascript:")
            .append("CAF.model('").append(tableId).append("').filter('")
            .append(JSUtils.quote(filter)).append("');")
            .toString();
    }

    /**
     * Construct a RESTful link that filters the pager's data.
     *
     * @param context the faces context
     * @param pager the dataPager to link to
     * @param filter the filter text to inject
     * @return a URL formatted to point to the pager
     */
    protected String getRestfulLink(FacesContext context, DataPager pager, String filter) {
        UIData d = pager.getData();
        if (d==null)
            return null;

        IURL url = URLUtils.createRenderURL(context);

        // The filter goes into the pager's filter parameter of a render URL for the current view.
        url.setParameter(pager.getFilterParamName(), filter);

        // Reset to the first row, if the pager has a first-row parameter
        if (pager.getFirstParamName()!=null)
            url.setParameter(pager.getFirstParamName(), "0");

        return url.toString();
    }

    /**
     * Build a filter link with {@link #REPLACE_EVL} in place of the filter value,
     * or an empty string if none can be built.
     */
    protected String getWildcardLink(FacesContext context, FilterInput fi) {
        // A pager with a filter parameter name gets a URL link; one without gets a javascript:
        // link that calls the client model.
        String href = (fi.getFilterParamName() != null)
            ? getRestfulLink(context, fi, EVL)
            : getFormPagingLink(context, fi, EVL);

        if (ConvertUtils.isEmpty(href))
            return "";

        // The link is built with the numeric placeholder EVL and then the placeholder is replaced,
        // because both builders encode or quote their input and would alter @filter@ if it were
        // passed in directly.
        Matcher matcher = FIND_EVL.matcher(href);

        // If encoding changed the placeholder so it can no longer be found, no link is returned
        // rather than one without a substitution point.
        if (matcher.find())
            return matcher.replaceAll(REPLACE_EVL);

        return "";
    }
}
