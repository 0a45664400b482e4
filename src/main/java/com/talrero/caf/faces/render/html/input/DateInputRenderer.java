/*
 * Renders a date input, with optional hour, minute, second and AM/PM fields, a calendar icon and a
 * time zone indicator, as HTML, and turns the posted fields back into a Date. Rendering runs
 * encodeEnd, then writeContent, which calls writeDate, writeCalendar and writeTime and then
 * writeScripts. Decoding reads request parameters named client id plus a field suffix plus a pos
 * string into a SubmittedDate. getConvertedValue later parses that holder with the same DateFormat
 * and time zone that rendering used. The span nesting is split across writeDate, writeCalendar and
 * writeContent, so those calls must keep their order.
 */
package com.talrero.caf.faces.render.html.input;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.input.DateInput;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.context.DateUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.render.util.JSUtils;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.faces.application.FacesMessage;
import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.ConverterException;

/**
 * Renderer for DateInput components; the annotation links the markup to the client-side model
 * CAF.DateInput.Model and its date.js script, which writeScripts starts by client id.
 */
@ClientSideModel(
    function="CAF.DateInput.Model",
    base="wm_cafshared",
    scripts={
        @ClientSideScript(
            resource="/dyn/controls/date.js",
            library="controls/date"
        )
    }
)
public class DateInputRenderer extends BaseHtmlInputRenderer {

    // Component attributes copied unchanged onto every input and spin button this renderer writes,
    // so each field gets the same style, tabindex and title.
    public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES = {
        "accesskey",
        "style",
        "tabindex",
        "title",
        "dir",
        "lang"
    };

    // Boolean attributes copied onto the same elements, so disabling or making the component
    // read-only reaches each sub-field.
    public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES = {
        "disabled",
        "readonly"
    };

    // Shared-resource icon used by writeCalendar when the active skin has no calendar image.
    protected static final String IMG_CALENDAR =
        "/ui/img/controls/DateInput/calendar.gif";

    // File name passed to URLUtils.isImageSkinned to ask whether the skin supplies its own
    // calendar icon.
    protected static final String SKIN_CALENDAR =
        "Icon_Calendar.gif";
    // Skin image path encoded by writeCalendar when SKIN_CALENDAR is skinned.
    protected static final String IMG_SKIN_CALENDAR =
        "/skin/images/Icon_Calendar.gif";

    // Matches when an "a" marker comes before any "h", ignoring case, so the AM/PM field goes
    // first. For example "a h:mm" matches and "h:mm a" does not.
    protected static final Pattern RE_AMPM_BEFORE =
        Pattern.compile("^[^h]*a", Pattern.CASE_INSENSITIVE);

    // A short zone name containing GMT or UTC already shows its offset, so writeTimeZone uses the
    // long name alone as the tooltip.
    protected static final Pattern RE_ALREADY_UTC =
        Pattern.compile("GMT|UTC");

    //---------------------------------------------------------------------------
    // decode
    //---------------------------------------------------------------------------
    public void decode(FacesContext context, UIComponent component) {
        // The superclass decode runs first; the date fields are only read afterwards, for rendered
        // editable components.
        super.decode(context, component);
        // Only an EditableValueHolder can take a submitted value, so any other component stops
        // here.
        if (!(component instanceof EditableValueHolder)) {
            return;
        }
        // A component that was not rendered posted no fields, so nothing is decoded for it.
        if (!component.isRendered()) {
            return;
        }

        // Yields a SubmittedDate of raw strings, or null when the date field was absent from the
        // request.
        Object value = decodeValue(context, component);

        // Stores the raw holder as the submitted value; getConvertedValue turns it into a Date
        // later, and the format methods redisplay it if conversion fails.
        setSubmittedValue(context, component, value);
    }

    //-------------------------------------------------------------------------
    //  encodeBegin
    //-------------------------------------------------------------------------
    public void encodeBegin(
        FacesContext context, UIComponent component
    ) throws IOException {
        // Nothing is written for a component that is not rendered.
        if (!component.isRendered()) {
            return;
        }
        super.encodeEnd(context, component);
    }

    //-------------------------------------------------------------------------
    //  encodeEnd
    //-------------------------------------------------------------------------
    public void encodeEnd(FacesContext context, UIComponent component)
      throws IOException {
        if (!component.isRendered()) {
            return;
        }
        // The superclass end markup is written before this renderer's own content.
        super.encodeEnd(context, component);

        // Writes the visible fields and the client script for the component.
        writeContent(context, component);
    }

    //-------------------------------------------------------------------------
    //  getConvertedValue
    //-------------------------------------------------------------------------
    public Object getConvertedValue(
        FacesContext context,
        UIComponent component,
        Object submittedValue
    ) throws ConverterException {
        return convertDate(
            context,
            component,
            submittedValue
        );
    }

    //-------------------------------------------------------------------------
    // writeContent
    //-------------------------------------------------------------------------
    protected void writeContent(FacesContext context, UIComponent component)
      throws IOException {

        // Every writer below uses this one response writer, so element start and end calls must
        // pair up across the helper methods.
        ResponseWriter writer = context.getResponseWriter();

        // Outer span carrying the client id and model attribute; it is only closed at the end of
        // this method, after the script, so the script sits inside it.
        writer.startElement("span", component);
        String id = component.getClientId(context);
        writer.writeAttribute("id", id, null);

        // Marks the outer span with the client-side model that writeScripts later looks up by id.
        writeModelAttribute(context, component);

        // The empty pos gives plain suffixes such as "__date" and, in writeDate, suppresses the
        // label. writeDate leaves two spans open.
        writeDate(context, component, "");
        // writeCalendar closes the inner datepicker span opened by writeDate, whether or not it
        // writes the icon.
        writeCalendar(context, component, "");
        // Writes the time fields only when the component shows time; otherwise nothing is added.
        writeTime(context, component, "");

        // Closes the date container span opened in writeDate.
        writer.endElement("span");

        // The script is written after all fields so the client model finds them by id when it
        // loads.
        writeScripts(context, component);

        // Closes the outer span opened at the start of this method.
        writer.endElement("span");
    }

    //-------------------------------------------------------------------------
    // writeDate
    //-------------------------------------------------------------------------
    protected void writeDate(
        FacesContext context, UIComponent component, String pos
    ) throws IOException {

        ResponseWriter writer = context.getResponseWriter();

        String id = component.getClientId(context);
        // The date field id and name combine the client id, "__date" and pos; decodeDate reads the
        // parameter back by the same name.
        String dateId = id+"__date"+pos;
        
        // A label is written only for a non-empty pos; its text and width come from message keys
        // built from pos, such as "render.html.input.DateInput.date" + pos + ".label".
        if(!ConvertUtils.isEmpty(pos)) {    	
        	writer.startElement("label", component);
    		writer.writeAttribute(
    				"for",
    				dateId,
    				null
    			);
    		writer.writeAttribute(
    				"class",
    				"portlet-form-field-label",
    				null
    			);
    		// Label width comes from a localized message, so each locale can size the label to its
    		// own text.
    		writer.writeAttribute(
                    "style", 
                    "width:" + ContextUtils.localizeMessage("render.html.input.DateInput.date" + pos + ".width"),
                    null
                );
    		writer.writeText(
                    ContextUtils.localizeMessage(
                        "render.html.input.DateInput.date" + pos + ".label"
                    ),
                    null
                );
    		writer.startElement("span", component);
    		writer.writeAttribute(
    				"class",
    				"caf-label-separator",
    				null
    			);
    		writer.writeText(
                    ContextUtils.localizeMessage("render.html.panel.PropertyLineRenderer.labelSeparator"),
                    null
                );
    		
    		writer.endElement("span");
    		writer.endElement("label");
		}
        		
        // Date container span, left open here and closed by writeContent after the time fields.
        writer.startElement("span", component);
		writer.writeAttribute(
				"class",
				"caf-date-container",
				null
			);
		
		// Datepicker span wrapping the input and the calendar icon; writeCalendar closes it.
		writer.startElement("span", component);
		writer.writeAttribute(
				"class",
				"caf-datepicker",
				null
			);
        
        writer.startElement("input", component);
        writer.writeAttribute("id", dateId, null);
        writer.writeAttribute("name", dateId, null);

        // Shows the rejected submitted text if there is one, otherwise the component date in the
        // input pattern, or "" when there is no date.
        String value = formatDate(context, component, pos);
        writer.writeAttribute("value", value, null);

        //---------------------------------------------------------------------
        // write default title (if not already present)
        //---------------------------------------------------------------------
        boolean hasTitle = false;
        // A title counts as present when the attribute is non-null and is not an empty String. A
        // non-String value also counts, and the passthru attributes then write it.
        Object attributeValue = component.getAttributes().get("title");
        if (attributeValue != null) {
            hasTitle = true;
            if(attributeValue instanceof String) {
                String defaultTitle = (String) attributeValue;
                if (defaultTitle.isEmpty()) {
                    hasTitle = false;
                }
            }
        }
        
        // Without a usable title, the localized default is used, and only if that message is
        // non-empty.
        if (! hasTitle) {
            String title = ContextUtils.localizeMessage("render.html.input.DateInput.date.title");
            if(title != null && !title.isEmpty()) {
            	writer.writeAttribute(
    	                "title",
    	                title,
    	                null
    	            );

            }    
        }

        //---------------------------------------------------------------------
        // write css classes
        //---------------------------------------------------------------------
        writeCSSClasses(context, component);

        //---------------------------------------------------------------------
        // write passthru attributes
        //---------------------------------------------------------------------
        writeAttributes(
            context,
            component,
            PASSTHRU_COMPONENT_ATTRIBUTES
        );

        // write boolean attributes
        writeBooleanAttributes(
            context,
            component,
            PASSTHRU_BOOLEAN_ATTRIBUTES
        );
        writer.endElement("input");
    }

    //-------------------------------------------------------------------------
    // writeTime
    //-------------------------------------------------------------------------
    protected void writeTime(
        FacesContext context, UIComponent component, String pos
     ) throws IOException {

        // Time fields need DateInput settings, so other components get no time part.
        if(!(component instanceof DateInput)) {
            return;
        }
        DateInput input = (DateInput) component;

        // With showTime off, no time fields are written; decodeDate then finds no hour, minute or
        // second, and convertDate keeps the time of day from the date parse.
        if (!input.isShowTime()) {
            return;
        }
        // Both flags come from the same pattern (value pattern or user time pattern) and decide
        // whether an AM/PM field is written and where it goes.
        boolean use24HourTime = use24HourTime(context, input);
        boolean ampmBeforeTime = ampmBeforeTime(context, input);

        String id = component.getClientId(context);
        // Each id adds pos to its field suffix, matching the names decodeDate reads.
        String timepickerId = id + "__timepicker"+pos;
        String hourId = id + "__hour"+pos;
        String minuteId = id + "__minute"+pos;
        String secondId = id + "__second"+pos;
 
        ResponseWriter writer = context.getResponseWriter();

        writer.startElement("span", component);
        writer.writeAttribute("id", timepickerId, null);
        writer.writeAttribute("class", "caf-timepicker", null);
        
        writer.startElement("label", component);
        writer.writeAttribute("for", hourId, null);
        writer.writeAttribute("class", "caf-timepicker-label", null);
        writer.writeText(
            ContextUtils.localizeMessage("render.html.input.DateInput.hour.label"),
            null
        );
        writer.startElement("span", component);
        writer.writeAttribute("class", "caf-label-separator", null);
        writer.writeText(ContextUtils.localizeMessage("render.html.panel.PropertyLineRenderer.labelSeparator"), null);
        writer.endElement("span");
        
        writer.endElement("label");
        
        writer.startElement("span", component);
        writer.writeAttribute("class", "portlet-form-input-field", null);
        
        // In 12-hour mode with the marker first in the pattern, the AM/PM field goes before the
        // hour; the check further down covers the marker-last case, so at most one field is
        // written.
        if ((!use24HourTime) && ampmBeforeTime) {
            writeAMPM(context, component, pos);
        }

        //-------------------------------------------------------
        // hour
        //-------------------------------------------------------
        writer.startElement("input", component);
        writer.writeAttribute("id", hourId, null);
        writer.writeAttribute("name", hourId, null);
        writer.writeAttribute("maxlength", "2", null);
        writer.writeAttribute("class", "input2", null);
        // Hour text is either the submitted text or the date hour, two digits, in 24- or 12-hour
        // form.
        String hour = formatHour(context, component, pos);
        writer.writeAttribute("value", hour, null);
        
        
        // hasTitle is computed once here and reused for the minute and second fields, so all three
        // follow the same title rule.
        boolean hasTitle = false;
        Object attributeValue = component.getAttributes().get("title");
        if (attributeValue != null) {
            hasTitle = true;
            if(attributeValue instanceof String) {
                String defaultTitle = (String) attributeValue;
                if (defaultTitle.isEmpty()) {
                    hasTitle = false;
                }
            }
        }
        
        if (! hasTitle) {
            String title = ContextUtils.localizeMessage("render.html.input.DateInput.hour.title");
            if(title != null && !title.isEmpty()) {
            	writer.writeAttribute(
    	                "title",
    	                title,
    	                null
    	            );

            }    
        }
        
        writeAttributes(
            context,
            component,
            PASSTHRU_COMPONENT_ATTRIBUTES
        );
        writeBooleanAttributes(
            context,
            component,
            PASSTHRU_BOOLEAN_ATTRIBUTES
        );
        writer.endElement("input");

        //-------------------------------------------------------
        // minute
        //-------------------------------------------------------
        writer.startElement("label", component);
        writer.writeAttribute("for", minuteId, null);
        writer.writeText(
            ContextUtils.localizeMessage("render.html.input.DateInput.minute.label"),
            null
        );
        writer.startElement("span", component);
        writer.writeAttribute(
            "class",
            "caf-label-separator",
            null
        );
        writer.writeText(
            ContextUtils.localizeMessage(
                "render.html.panel.PropertyLineRenderer.labelSeparator"
            ),
            null
        );
        writer.endElement("span");
        writer.endElement("label");
        
        writer.startElement("input", component);
        writer.writeAttribute("id", minuteId, null);
        writer.writeAttribute("name", minuteId, null);
        writer.writeAttribute("maxlength", "2", null);
        writer.writeAttribute("class", "input2", null);
        String minute = formatMinute(context, component, pos);
        writer.writeAttribute("value", minute, null);
        // Minute and second defaults are skipped under the same condition as the hour default,
        // since a component title is copied onto every field by the passthru attributes.
        if (! hasTitle) {
            String title = ContextUtils.localizeMessage("render.html.input.DateInput.minute.title");
            if(title != null && !title.isEmpty()) {
            	writer.writeAttribute(
    	                "title",
    	                title,
    	                null
    	            );

            }    
        }
        writeAttributes(
            context,
            component,
            PASSTHRU_COMPONENT_ATTRIBUTES
        );
        writeBooleanAttributes(
            context,
            component,
            PASSTHRU_BOOLEAN_ATTRIBUTES
        );
        writer.endElement("input");
        
        // The second field is written only when enabled; without it the parameter is absent and
        // convertDate leaves the seconds as the date parse set them.
        if (input.isShowSeconds()) {
            //---------------------------------------------------
            // second
            //---------------------------------------------------
            
            writer.startElement("label", component);
            writer.writeAttribute("for", secondId, null);

            writer.writeText(
                ContextUtils.localizeMessage(
                    "render.html.input.DateInput.second.label"
                ),
                null
            );
            writer.startElement("span", component);
            writer.writeAttribute("class", "caf-label-separator", null);
            writer.writeText(
                ContextUtils.localizeMessage(
                    "render.html.panel.PropertyLineRenderer.labelSeparator"
                ),
                null
            );
            writer.endElement("span");
            writer.endElement("label");
            
           
            writer.startElement("input", component);
            writer.writeAttribute("id", secondId, null);
            writer.writeAttribute("name", secondId, null);
            writer.writeAttribute("maxlength", "2", null);
            writer.writeAttribute("class", "input2", null);
            String second = formatSecond(context, component, pos);
            writer.writeAttribute("value", second, null);
            if (! hasTitle) {
                String title = ContextUtils.localizeMessage("render.html.input.DateInput.second.title");
                if(title != null && !title.isEmpty()) {
                	writer.writeAttribute(
        	                "title",
        	                title,
        	                null
        	            );

                }    
            }
            writeAttributes(
                context,
                component,
                PASSTHRU_COMPONENT_ATTRIBUTES
            );
            writeBooleanAttributes(
                context,
                component,
                PASSTHRU_BOOLEAN_ATTRIBUTES
            );
            writer.endElement("input");
        }

        // The second half of the placement rule: in 12-hour mode with the marker after the time,
        // the AM/PM field follows the last numeric field.
        if ((!use24HourTime) && (!ampmBeforeTime)) {
            writeAMPM(context, component, pos);
        }

        writer.endElement("span");

        //-------------------------------------------------------
        // buttons
        //-------------------------------------------------------        

        if (!ConvertUtils.isTrue(component.getAttributes().get("readonly"))) {	
			// The spin buttons are written only when the readonly attribute is not true; they are
			// type "button" so clicking them does not submit the form.
			writer.startElement("span", component);
			writer.writeAttribute("class", "caf-spinbuttons", null);
			
			writer.startElement("button", component);
			writer.writeAttribute("class", "caf-spinbuttons1", null);
			writer.writeAttribute("type", "button", null);
			writer.writeAttribute("title", ContextUtils.localizeMessage("render.html.input.DateInput.spinbutton.increment.description"), null);
			        
			
			writeAttributes(
			            context,
			            component,
			            PASSTHRU_COMPONENT_ATTRIBUTES
			        );
			writeBooleanAttributes(
			            context,
			            component,
			            PASSTHRU_BOOLEAN_ATTRIBUTES
			        );
			
			writer.writeText(ContextUtils.localizeMessage("render.html.input.DateInput.spinbutton.increment.label"), null);
			writer.endElement("button");
			
			writer.startElement("button", component);
			writer.writeAttribute("class", "caf-spinbuttons2", null);
			writer.writeAttribute("type", "button", null);
			writer.writeAttribute("title", ContextUtils.localizeMessage("render.html.input.DateInput.spinbutton.decrement.description"), null);
			        
			
			writeAttributes(
			            context,
			            component,
			            PASSTHRU_COMPONENT_ATTRIBUTES
			        );
			writeBooleanAttributes(
			            context,
			            component,
			            PASSTHRU_BOOLEAN_ATTRIBUTES
			        );
			
			writer.writeText(ContextUtils.localizeMessage("render.html.input.DateInput.spinbutton.decrement.label"), null);
			writer.endElement("button");
			
			writer.endElement("span");
		}

        // When pos is "end", no time zone span is written after this picker.
        if (!"end".equals(pos)) {
            writeTimeZone(context, component);
        }

        // Closes the timepicker span opened at the top of this method.
        writer.endElement("span");
    }

    //-------------------------------------------------------------------------
    // writeAMPM
    //-------------------------------------------------------------------------
    protected void writeAMPM(
        FacesContext context, UIComponent component, String pos
     ) throws IOException {

        if(!(component instanceof DateInput)) {
            return;
        }
        DateInput input = (DateInput) component;

        if (!input.isShowTime()) {
            return;
        }

        String id = component.getClientId(context);
        String ampmId = id + "__ampm"+pos;
        ResponseWriter writer = context.getResponseWriter();

        // A space separates the AM/PM field from the neighbouring hour or second field.
        writer.writeText(" ", null);

        writer.startElement("input", component);
        writer.writeAttribute("id", ampmId, null);
        writer.writeAttribute("name", ampmId, null);

        // maxlength is the longer of the two localized labels. For example, labels "AM" and "p.m."
        // give a maxlength of 4.
        int maxLength =
            ContextUtils.localizeMessage("render.html.input.DateInput.am.label").length();
        int pmLength =
            ContextUtils.localizeMessage("render.html.input.DateInput.pm.label").length();
        if (maxLength < pmLength) {
            maxLength = pmLength;
        }
        writer.writeAttribute(
            "maxlength",
            String.valueOf(maxLength),
            null
        );

        writer.writeAttribute("class", "input2", null);
        // Shows the submitted marker text, the label for the date's half of the day, or the AM
        // label when there is no date.
        String ampm = formatAMPM(context, component, pos);
        writer.writeAttribute("value", ampm, null);
        //---------------------------------------------------------------------
        // write default title (if not already present)
        //---------------------------------------------------------------------
        boolean hasTitle = false;
        Object attributeValue = component.getAttributes().get("title");
        if (attributeValue != null) {
            hasTitle = true;
            if(attributeValue instanceof String) {
                String defaultTitle = (String) attributeValue;
                if (defaultTitle.isEmpty()) {
                    hasTitle = false;
                }
            }
        }
        
        if (! hasTitle) {
            String title = ContextUtils.localizeMessage("render.html.input.DateInput.am_pm.title");
            if(title != null && !title.isEmpty()) {
            	writer.writeAttribute(
    	                "title",
    	                title,
    	                null
    	            );

            }    
        }
        writeAttributes(
            context,
            component,
            PASSTHRU_COMPONENT_ATTRIBUTES
        );
        writeBooleanAttributes(
            context,
            component,
            PASSTHRU_BOOLEAN_ATTRIBUTES
        );
        writer.endElement("input");
    }

    //-------------------------------------------------------------------------
    // writeTimeZone
    //-------------------------------------------------------------------------
    protected void writeTimeZone(FacesContext context, UIComponent component)
      throws IOException {

        if(!(component instanceof DateInput)) {
            return;
        }
        DateInput input = (DateInput) component;
        if (!input.isShowTime()) {
            return;
        }

        // Uses the component date as the instant for the offset, so the daylight saving state
        // matches the shown value; with no date, the overload falls back to now.
        writeTimeZone(context, component, input.getDate(), null);
    }

    protected void writeTimeZone(
        FacesContext context,
        UIComponent component,
        Date dateValueStart,
        Date dateValueEnd
    ) throws IOException {

        if(!(component instanceof DateInput)) {
            return;
        }
        DateInput input = (DateInput) component;

        if (!input.isShowTime()) {
            return;
        }

        ResponseWriter writer = context.getResponseWriter();

        // A space separates the zone span from the preceding time fields.
        writer.writeText(" ", null);

        writer.startElement("span", component);
        writer.writeAttribute(
            "id",
            component.getClientId(context)+"__timezone",
            null
        );
        writer.writeAttribute(
            "class",
            "portlet-section-text", 
            null
        );
        writer.writeAttribute("style", "cursor:help;", null);

        // With no date, the current instant decides the offset and daylight saving state.
        if (dateValueStart == null) dateValueStart = new Date();

        TimeZone timezone = getTimeZone(context, component);
        // Offset from UTC in milliseconds at that instant, including any daylight saving shift,
        // written so client code can read it even when the zone label is hidden.
        long offsetStart = timezone.getOffset(dateValueStart.getTime());
        String attrTimezone = "caf:timezone";
        writer.writeAttribute(attrTimezone, String.valueOf(offsetStart), null);
        // A second instant adds a caf:timezoneEnd offset, which can differ from the start offset
        // when the two instants fall on opposite sides of a daylight saving change.
        if (dateValueEnd != null) {
            long offsetEnd = timezone.getOffset(dateValueEnd.getTime());
            attrTimezone = "caf:timezoneEnd";
            writer.writeAttribute(attrTimezone, String.valueOf(offsetEnd), null);
        }

        // With showTimezone off, only the hidden offset attributes are written and the span is
        // closed empty.
        if (!input.isShowTimezone()) {
            writer.endElement("span");
            return;
        }

        // Daylight saving only applies to zones that observe it; the flag picks between the
        // standard and daylight display names.
        boolean daylightSaving = false;
        if (timezone.observesDaylightTime()) {
            daylightSaving = timezone.inDaylightTime(dateValueStart);
        }

        Locale locale = DateUtils.getUserLocale(context);

        // Short and long names use the user locale and the daylight state of the start instant, so
        // both describe the same period.
        String timezoneAbbr =
            timezone.getDisplayName(daylightSaving, TimeZone.SHORT, locale);
        String timezoneName =
            timezone.getDisplayName(daylightSaving, TimeZone.LONG, locale);

        String timezoneDescription = null;
        // For a name that does not already show GMT or UTC, the tooltip adds the hours and minutes
        // of offset to the long name.
        if (!RE_ALREADY_UTC.matcher(timezoneAbbr).find()) {
            // Integer division splits the millisecond offset. For example 19800000 gives 5 hours
            // and 30 minutes, and -12600000 gives -3 and -30, because both parts keep the sign.
            int hours = (int) (offsetStart / 1000 / 60 / 60);
            int minutes = (int) (offsetStart / 1000 / 60 % 60);
            timezoneDescription =
                ContextUtils.localizeMessage(
                    "render.html.input.DateInput.timezone.description",
                    new Object[] {
                        timezoneName,
                        new Integer(hours),
                        new Integer(minutes)
                    }
                );
        } else {
            timezoneDescription = timezoneName;
        }
        
        writer.writeAttribute("title", timezoneDescription, null);

        writer.writeText(timezoneAbbr, null);
        // In 24-hour mode the localized 24-hour label follows the zone abbreviation.
        if (use24HourTime(context, input)) {
            writer.writeText(" ", null);
            writer.writeText(
                ContextUtils.localizeMessage("render.html.input.DateInput.24hour.label"),
                null
            );
        }
        writer.endElement("span");
    }

    //-------------------------------------------------------------------------
    // writeCalendar
    //-------------------------------------------------------------------------
    protected void writeCalendar(
        FacesContext context, UIComponent component, String pos
    ) throws IOException {

        ResponseWriter writer = context.getResponseWriter();

        // For a read-only component no icon is written, but the datepicker span opened in
        // writeDate still has to be closed.
        if (ConvertUtils.isTrue(component.getAttributes().get("readonly"))) {
			// Closing here keeps the span nesting balanced on the read-only path.
			writer.endElement("span");
            return;
        }

        
        String id = component.getClientId(context);
        String calendarId = id+"__calendar"+pos;

        // A space separates the date input from the icon link.
        writer.writeText(" ", null);

        writer.startElement("a", component);
        writer.writeAttribute("id", calendarId, null);

        // The href is a no-op javascript URL, so clicking the icon does not leave the page.
        StringBuffer href = new StringBuffer(64);
        href.append("javascript:void(0);");
        writer.writeAttribute("href", href.toString(), null);

        Object disabled = component.getAttributes().get("disabled");
        // A disabled component marks the link with the "disabled" class.
        if (ConvertUtils.isTrue(disabled)) {
            writer.writeAttribute("class", "disabled", null);
        }

        writer.startElement("img", component);
        String url = null;
        // The skin's own calendar image is used when it supplies one; otherwise the shared default
        // image is used.
        if(URLUtils.isImageSkinned(context, SKIN_CALENDAR)) {
            // skinned file
            url = URLUtils.encodeImageURL(context, IMG_SKIN_CALENDAR);
        } else {
            // non-skinned file
            url = URLUtils.createSharedResourceURL(context, IMG_CALENDAR);
        }
        writer.writeURIAttribute("src", url, null);
        String alt =
            ContextUtils.localizeMessage("render.html.input.DateInput.calendar.alt");
        writer.writeAttribute("alt", alt, null);
        writer.writeAttribute("title", alt, null);
        writer.writeAttribute(
            "style",
            "border:0; vertical-align:middle;",
            null
        );
        writer.endElement("img");

        writer.endElement("a");

        // A space separates the icon from whatever follows the datepicker.
        writer.writeText(" ", null);
        
        // Closes the datepicker span opened in writeDate.
        writer.endElement("span");
    }

    //-------------------------------------------------------------------------
    // writeScripts
    //-------------------------------------------------------------------------
    protected void writeScripts(FacesContext context, UIComponent component)
      throws IOException {

        if(!(component instanceof DateInput)) {
            return;
        }
        DateInput input = (DateInput) component;
        
        String id = component.getClientId(context);
        ResponseWriter writer = context.getResponseWriter();
        // The client model gets the same pattern the server parses with, so client and server
        // agree on the date format.
        String pattern = getInputDatePattern(context, component);

        boolean showMonthAndYearMenus = input.isShowMonthAndYearMenus();
        String yearMenuRange = input.getYearMenuRange();

        writer.startElement("script", component);
        writer.writeAttribute("type", "text/javascript", null);

        // The written call is
        // Event.waitUntilLoaded(function(){CAF.model('id').onload('pattern',required,validate,menus,'range');}).
        // Pattern and range are passed through JSUtils.quote and placed inside single quotes.
        writer.writeText("Event.waitUntilLoaded(function(){CAF.model('", null);
        writer.writeText(id, null);
        writer.writeText("').onload('", null);
        writer.writeText(JSUtils.quote(pattern), null);
        writer.writeText("',", null);
        writer.writeText(String.valueOf(input.isRequired()), null);
        writer.writeText(",", null);
        // Client-side validation is on unless the attribute is explicitly false, so a missing
        // attribute turns it on.
        writer.writeText(
            Boolean.valueOf(
                !ConvertUtils.isFalse(component.getAttributes().get("useClientSideValidation"))
            ), 
            null
        );
        writer.writeText(",", null);

        writer.writeText(String.valueOf(showMonthAndYearMenus), null);
        writer.writeText(",'", null);
        writer.writeText(JSUtils.quote(yearMenuRange), null);
        writer.writeText("');});", null);
        writer.endElement("script");
    }

    //---------------------------------------------------------------------
    // formatDate
    //---------------------------------------------------------------------
    protected String formatDate(
        FacesContext context,
        UIComponent component,
        String pos
    ) {
        if(!(component instanceof DateInput)) {
            return "";
        }
        DateInput input = (DateInput) component;

        // in the case of submittedValue (ie: value didn't pass
        // validation; use it)
        Object value = input.getSubmittedValue();
        // A SubmittedDate as the submitted value means the last post failed conversion or
        // validation, so the user's own text is shown again.
        if (value instanceof SubmittedDate) {
            return ((SubmittedDate) value).getDate();

        } else {
            Date date = input.getDate();
            // An empty value gives an empty field rather than a default date.
            if (date == null) return "";

            return formatDate(context, component, date);
        }
    }
    protected String formatDate(
        FacesContext context,
        UIComponent component,
        Date date
    ) {
        if(!(component instanceof DateInput)) {
            return "";
        }
        // Uses a new non-lenient formatter in the component time zone, the same setup convertDate
        // parses with, so a rendered value parses back to the same day.
        return getInputDateFormat(context, component).format(date);
    }

    //---------------------------------------------------------------------
    // formatHour
    //---------------------------------------------------------------------
    protected String formatHour(
        FacesContext context,
        UIComponent component,
        String pos
    ) {
        if(!(component instanceof DateInput)) {
            return "";
        }
        DateInput input = (DateInput) component;

        // in the case of submittedValue (ie: value didn't pass
        // validation; use it)
        Object value = input.getSubmittedValue();
        // The raw submitted hour is returned unchanged and may be null if that field was not
        // posted.
        if (value instanceof SubmittedDate) {
            return ((SubmittedDate) value).getHour();
        } else {
            Date date = input.getDate();
            if (date == null) {
                // With no date, the hour defaults to midnight: "00" in 24-hour mode, or "12"
                // paired with the AM default from formatAMPM.
                return use24HourTime(context, input) ? "00" : "12";
            }

            return formatHour(context, component, date);
        }
    }
    protected String formatHour(
        FacesContext context,
        UIComponent component,
        Date date
    ) {
        if(!(component instanceof DateInput)) {
            return "";
        }
        Calendar calendar = getCalendar(context, component);
        calendar.setTime(date);
        // The calendar is in the component time zone, so the hour matches the date shown in the
        // date field.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (!use24HourTime(context, (DateInput) component)) {
            // Maps 0..23 onto 1..12. For example 0 gives 12, 12 gives 12 and 13 gives 1.
            hour = ((hour + 11) % 12) + 1;
        }
        // Pads to two digits, for example 7 to "07", matching the field's maxlength of 2.
        return hour >= 10 ? String.valueOf(hour) : "0" + hour;
    }

    //---------------------------------------------------------------------
    // formatMinute
    //---------------------------------------------------------------------
    protected String formatMinute(
        FacesContext context,
        UIComponent component,
        String pos
    ) {
        if(!(component instanceof DateInput)) {
            return "";
        }
        DateInput input = (DateInput) component;

        // in the case of submittedValue (ie: value didn't pass
        // validation; use it)
        Object value = input.getSubmittedValue();
        if (value instanceof SubmittedDate) {
            return ((SubmittedDate) value).getMinute();
        } else {
            Date date = input.getDate();
            // With no date, the minute and second fields default to "00".
            if (date == null) return "00";

            return formatMinute(context, component, date);
        }
    }
    protected String formatMinute(
        FacesContext context,
        UIComponent component,
        Date date
    ) {
        if(!(component instanceof DateInput)) {
            return "";
        }
        Calendar calendar = getCalendar(context, component);
        calendar.setTime(date);
        int minute = calendar.get(Calendar.MINUTE);
        // Pads to two digits in the component time zone, for example 5 to "05".
        return minute >= 10 ? String.valueOf(minute) : "0" + minute;
    }

    //---------------------------------------------------------------------
    // formatSecond
    //---------------------------------------------------------------------
    protected String formatSecond(
        FacesContext context,
        UIComponent component,
        String pos
    ) {
        if(!(component instanceof DateInput)) {
            return "";
        }
        DateInput input = (DateInput) component;

        // in the case of submittedValue (ie: value didn't pass
        // validation; use it)
        Object value = input.getSubmittedValue();
        if (value instanceof SubmittedDate) {
            return ((SubmittedDate) value).getSecond();
        } else {
            Date date = input.getDate();
            if (date == null) return "00";

            return formatSecond(context, component, date);
        }
    }
    protected String formatSecond(
        FacesContext context,
        UIComponent component,
        Date date
    ) {
        if(!(component instanceof DateInput)) {
            return "";
        }
        Calendar calendar = getCalendar(context, component);
        calendar.setTime(date);
        int second = calendar.get(Calendar.SECOND);
        // Pads the second the same way as the minute.
        return second >= 10 ? String.valueOf(second) : "0" + second;
    }

    //---------------------------------------------------------------------
    // formatAMPM
    //---------------------------------------------------------------------
    protected String formatAMPM(
        FacesContext context,
        UIComponent component,
        String pos
    ) {
        if(!(component instanceof DateInput)) {
            return "";
        }
        DateInput input = (DateInput) component;

        // in the case of submittedValue (ie: value didn't pass
        // validation; use it)
        Object value = input.getSubmittedValue();
        if (value instanceof SubmittedDate) {
            return ((SubmittedDate) value).getAmpm();
        } else {
            Date date = input.getDate();
            // With no date, the marker defaults to the AM label, which with hour "12" means
            // midnight.
            if (date == null) {
                return ContextUtils.localizeMessage(
                    "render.html.input.DateInput.am.label"
                );
            }

            return formatAMPM(context, component, date);
        }
    }
    protected String formatAMPM(
        FacesContext context,
        UIComponent component,
        Date date
    ) {
        if(!(component instanceof DateInput)) {
            return "";
        }
        Calendar calendar = getCalendar(context, component);
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Hours 0 to 11 give the AM label and 12 to 23 give PM; this uses the same localized
        // labels that convertDate compares against.
        return ContextUtils.localizeMessage(
            ((hour < 12)
              ? "render.html.input.DateInput.am.label"
              : "render.html.input.DateInput.pm.label")
        );
    }

    //---------------------------------------------------------------------
    // decodeValue
    //---------------------------------------------------------------------
    protected Object decodeValue(
        FacesContext context, UIComponent component
    ) {
        // Decodes the fields with an empty pos, matching the ids writeContent writes.
        return decodeDate(context, component, "");
    }
    protected SubmittedDate decodeDate(
        FacesContext context, UIComponent component, String pos
    ) {
        Map<?,?> params = context.getExternalContext().getRequestParameterMap();
        String clientId = component.getClientId(context);

        // The date field decides whether anything was posted; the parameter names repeat the
        // suffixes the write methods use.
        String date = (String) params.get(clientId+"__date"+pos);
        // No date parameter means the fields were not in this request, so the submitted value
        // becomes null.
        if (date == null) return null;

        // Time parameters may each be null when their fields were not rendered; convertDate treats
        // a null part as not set.
        String hour = (String) params.get(clientId+"__hour"+pos);
        String minute = (String) params.get(clientId+"__minute"+pos);
        String second = (String) params.get(clientId+"__second"+pos);
        String ampm = (String) params.get(clientId+"__ampm"+pos);
        // Holds the raw strings without any checks; all validation happens in convertDate.
        return new SubmittedDate(date, hour, minute, second, ampm);
    }

    //---------------------------------------------------------------------
    // convertDate
    //---------------------------------------------------------------------
    protected Object convertDate(
        FacesContext context, UIComponent component, Object submittedValue
    ) throws ConverterException {
        // Plain conversion without the end-of-minute adjustment.
        return convertDate(context, component, submittedValue, false);
    }
    protected Object convertDate(
        FacesContext context,
        UIComponent component,
        Object submittedValue,
        boolean adjust_date // the 59 sec problem
    ) throws ConverterException {

        // Anything other than a SubmittedDate on a DateInput converts to null.
        if(!(component instanceof DateInput) ||
           !(submittedValue instanceof SubmittedDate)) {
            return null;
        }
        SubmittedDate sv = (SubmittedDate) submittedValue;

        String value = sv.getDate();
        // An empty date text converts to null, so an unfilled field yields no value instead of an
        // error.
        if (ConvertUtils.isEmpty(value)) return null;

        DateFormat formatter = getInputDateFormat(context, component);

        Date date = null;
        try {
            // The formatter is non-lenient, so an impossible date such as the 31st of February
            // fails instead of rolling over.
            date = formatter.parse(value);
        } catch (ParseException e) {
            // The error message shows today's date in the expected pattern as an example.
            // throwConverterException always throws, so execution never reaches the calendar with
            // a null date.
            String example = formatter.format(new Date());
            throwConverterException(
                "render.html.input.DateInput.error.invalid-date",
                new Object[] { example }
            );
        }

        // am and pm stay false when no marker was posted, which selects the 24-hour range check
        // below.
        boolean am = false;
        boolean pm = false;
        // This calendar comes from getCalendar, so it uses the component's time zone, the same
        // zone the date itself was parsed in.
        Calendar calendar = getCalendar(context, component);
        calendar.setTime(date);

        String ampm = sv.getAmpm();
        // A posted marker must match the localized AM or PM label, ignoring case; any other text
        // is an error.
        if (ampm != null) {
            String AM =
                ContextUtils.localizeMessage("render.html.input.DateInput.am.label");
            String PM =
                ContextUtils.localizeMessage("render.html.input.DateInput.pm.label");
            if (AM.equalsIgnoreCase(ampm)) {
                am = true;
            } else
            if (PM.equalsIgnoreCase(ampm)) {
                pm = true;
            } else {
                // An unknown marker is rejected before the hour is read.
                throwConverterException(
                    "render.html.input.DateInput.error.invalid-ampm"
                );
            }
        }

        String hour = sv.getHour();
        if (hour != null) {
            int h = -1;
            // Non-numeric text leaves h at -1, which fails either range check below.
            try { h = Integer.parseInt(hour); } catch (NumberFormatException e) {}
            // Without a marker the hour must be 0 to 23; with a marker it must be 1 to 12, and the
            // error key then gains ".ampm".
            if (((!am) && (!pm)) ? (h < 0 || h > 23) : (h < 1 || h > 12)) {
                throwConverterException(
                    "render.html.input.DateInput.error.invalid-hour"+
                    ((am || pm) ? ".ampm" : "")
                );
            }
            // Converts 12-hour to 24-hour: "12" AM gives 0, "3" PM gives 3 + 12 = 15, and "12" PM
            // gives 0 + 12 = 12.
            if (am || pm) h = h % 12;
            if (pm) h = h + 12;
            // The hour is added to the hour of day the date parse left, which is zero when the
            // date pattern has no hour field.
            calendar.set(Calendar.HOUR_OF_DAY,
                         h + calendar.get(Calendar.HOUR_OF_DAY));
        }

        String minute = sv.getMinute();
        if (minute != null) {
            int m = -1;
            try { m = Integer.parseInt(minute); } catch (NumberFormatException e) {}
            if (m < 0 || m > 59) {
                throwConverterException(
                    "render.html.input.DateInput.error.invalid-minute"
                );
            }
            // With the adjustment on, minute 59 and no second field, the time is pushed to the
            // last millisecond of that minute, for example 10:59 to 10:59:59.999.
            if (adjust_date && (m == 59) && (sv.getSecond() == null)) {
                calendar.set(Calendar.SECOND, 59);
                calendar.set(Calendar.MILLISECOND, 999);
            }
            // The minute replaces whatever minute the date parse produced.
            calendar.set(Calendar.MINUTE, m);
        }

        String second = sv.getSecond();
        if (second != null) {
            int s = -1;
            // Non-numeric seconds become -1 and fail the 0 to 59 check.
            try { s = Integer.parseInt(second); } catch (NumberFormatException e) {}
            if (s < 0 || s > 59) {
                throwConverterException(
                    "render.html.input.DateInput.error.invalid-second"
                );
            }
            // With the adjustment on, second 59 gets millisecond 999 so the instant covers the
            // whole second.
            if (adjust_date && (s == 59)) {
                calendar.set(Calendar.MILLISECOND, 999);
            }
            calendar.set(Calendar.SECOND, s);
        }

        return calendar.getTime();
    }


    //---------------------------------------------------------------------
    // convertDate
    //---------------------------------------------------------------------
    protected Object convertDate(
        FacesContext context,
        UIComponent component,
        Object submittedValue,
        boolean adjust_date, //the 59 sec problem
        boolean isStartDate
    ) throws ConverterException {

        // Same input check as the four-argument form, so only a SubmittedDate on a DateInput is
        // converted.
        if(!(component instanceof DateInput) ||
           !(submittedValue instanceof SubmittedDate)) {
            return null;
        }
        // Delegates the parsing and range checks, so any converter error propagates from there
        // before any start or end adjustment.
        Date date = (Date) convertDate(context, component, 
    		   					 		submittedValue, adjust_date);
    	
    	SubmittedDate sv = (SubmittedDate) submittedValue;
    	
		 Calendar calendar = Calendar.getInstance();
		 
		 // An empty date text gives null here too.
		 if (date == null) return null;
		 
		 // Without a seconds field the instant is moved to the start or the end of the chosen
		 // minute, depending on which bound it is.
		 if (sv.getSecond() == null) {
			 if(isStartDate) {
				 // if 59 minutes then subtract 59 seconds + 999 ms from the start date
				 if ("59".equals(sv.getMinute())) {
	            	// A start bound at minute 59 undoes the 59.999 seconds the adjustment added,
	            	// for example 10:59:59.999 back to 10:59:00.000, when adjust_date was true.
	            	long time = date.getTime() - (long) 59 * 1000 - 999;
	            	return new Date(time);
	            } else {
	            	return date;
	            }
			 } else {
				 //add 59 seconds + 999 millisecond to end date if not 59 minutes
				 if (!"59".equals(sv.getMinute())) {
		            // An end bound at any other minute is pushed to the minute's last millisecond,
		            // for example 10:30:00.000 to 10:30:59.999.
		            long time = date.getTime() + (long) 59 * 1000 + 999;
		            return new Date(time);
				 } else {
					 return date;
				 }
			 }
		 }
		 else {
			 // With seconds posted, only the millisecond changes: 999 closes an end bound and 0
			 // opens a start bound, so the default time zone of this calendar does not affect the
			 // result.
			 calendar.setTime(date);
			 if(!isStartDate)
				 calendar.set(Calendar.MILLISECOND, 999);
			 else calendar.set(Calendar.MILLISECOND, 000);
		 }
    	
		 return calendar.getTime();
    }
    
    //---------------------------------------------------------------------
    // use24HourTime
    //---------------------------------------------------------------------
    protected boolean use24HourTime(FacesContext context, DateInput input) {

        // a time pattern without "h" is treated as a 24-hour clock
        //---------------------------------------------------------------------
        String vp = input.getValuePattern();
        // The component value pattern takes precedence; an empty or null one falls back to the
        // user's input time pattern.
        String timePattern = (vp != null && vp.length() > 0)
                             ? vp : DateUtils.getUserInputTimePattern(context);
        // Only a lowercase 'h' means a 12-hour clock, so "HH:mm" is 24-hour and "hh:mm a" is
        // 12-hour.
        return (timePattern.indexOf('h') == -1);
    }

    //---------------------------------------------------------------------
    // ampmBeforeTime
    //---------------------------------------------------------------------
    protected boolean ampmBeforeTime(FacesContext context, DateInput input) {
        String vp = input.getValuePattern();
        String timePattern = (vp != null && vp.length() > 0)
                             ? vp : DateUtils.getUserInputTimePattern(context);
        // Uses the same pattern choice as use24HourTime and tests it with RE_AMPM_BEFORE to place
        // the AM/PM field.
        return RE_AMPM_BEFORE.matcher(timePattern).find();
    }

    //-------------------------------------------------------------------------
    // throwConverterException
    //-------------------------------------------------------------------------
    protected void throwConverterException(String key)
      throws ConverterException {
        throwConverterException(key, null);
    }
    // Turns a message key and optional arguments into an error-severity FacesMessage; the method
    // never returns normally.
    protected void throwConverterException(String key, Object args[])
      throws ConverterException {
        String summary =
            ContextUtils.localizeMessage(key, args);
        FacesMessage msg =
            new FacesMessage(FacesMessage.SEVERITY_ERROR, summary, null);
        // JSF reports the message from this ConverterException and keeps the submitted value, so
        // the format methods redisplay the user's input.
        throw new ConverterException(msg);
    }

    //-------------------------------------------------------------------------
    // getTimeZone
    //-------------------------------------------------------------------------
    protected TimeZone getTimeZone(FacesContext context, UIComponent component) {
        // Single source of the time zone for formatting, parsing and calendar math, so all of them
        // stay in one zone.
        return DateUtils.getTimeZone(context, component);
    }

    //-------------------------------------------------------------------------
    // getCalendar
    //-------------------------------------------------------------------------
    protected Calendar getCalendar(FacesContext context, UIComponent component) {
        // A new calendar in the component time zone and user locale on every call, so callers can
        // change it freely.
        return
            Calendar.getInstance(
                getTimeZone(context, component),
                DateUtils.getUserLocale(context)
            );
    }

    //-------------------------------------------------------------------------
    // getInputDatePattern
    //-------------------------------------------------------------------------
    protected String getInputDatePattern(FacesContext context, UIComponent component) {
        // get date input date pattern
        String pattern =
            ((DateInput) component).getPattern();
        // An empty component pattern falls back to the user's input date pattern.
        if (ConvertUtils.isEmpty(pattern)) {
            pattern = DateUtils.getUserInputDatePattern(context);
        }
        return pattern;
    }

    //---------------------------------------------------------------------
    // getInputDateFormat
    //---------------------------------------------------------------------
    protected DateFormat getInputDateFormat(FacesContext context, UIComponent component) {
        // construct SimpleDateFormat
        String pattern = getInputDatePattern(context, component);
        SimpleDateFormat format =
            new SimpleDateFormat(pattern, DateUtils.getUserLocale(context));
        // Strict parsing rejects out-of-range fields instead of normalizing them.
        format.setLenient(false);
        // Parsing and formatting use the component time zone, the same one getCalendar uses.
        format.setTimeZone(getTimeZone(context, component));
        return format;
    }

    //-------------------------------------------------------------------------
    // class SubmittedDate
    //-------------------------------------------------------------------------
    public static class SubmittedDate implements Serializable {

	private static final long serialVersionUID = 1L;
    
    /**
     * Raw field texts as posted; any of them can be null when its field was not in the request.
     */
    protected String date, hour, minute, second, ampm;

        public SubmittedDate() {}
        /**
         * Stores each argument through its setter without any checks, so null and malformed text
         * are kept for convertDate to reject or skip.
         */
        public SubmittedDate(
            String date,
            String hour,
            String minute,
            String second,
            String ampm
        ) {
            this();
            setDate(date);
            setHour(hour);
            setMinute(minute);
            setSecond(second);
            setAmpm(ampm);
        }

        public String getDate() { return date; }
        public void setDate(String date) { this.date = date; }

        public String getHour() { return hour; }
        public void setHour(String hour) { this.hour = hour; }

        public String getMinute() { return minute; }
        public void setMinute(String minute) { this.minute = minute; }

        public String getSecond() { return second; }
        public void setSecond(String second) { this.second = second; }

        public String getAmpm() { return ampm; }
        public void setAmpm(String ampm) { this.ampm = ampm; }
    }
}
