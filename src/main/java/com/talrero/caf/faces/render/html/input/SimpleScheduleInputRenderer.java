package com.talrero.caf.faces.render.html.input;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.context.DateUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.object.Schedule;
import com.talrero.rtl.date.DateFields;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.faces.FacesException;
import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.ConverterException;

/**
 * Configures <i>value</i> object of the <code>com.talrero.caf.faces.data.object.Schedule</code> class.
 * 
 * <ul>
 *
 * <li>A simple schedule is defined by its "interval" property (days, hours or minutes)
 * and its "at" property (hour and minute).</li>
 * 
 * </ul>
 */
@ClientSideModel(
        function="CAF.SimpleSchedule.Model",
        base="wm_cafshared",
        scripts={
            @ClientSideScript(
                resource="/dyn/j/ui/js/controls/standard/simple-schedule.js",
                library="controls/standard/simple-schedule"
            )
        }
)
public class SimpleScheduleInputRenderer extends BaseHtmlInputRenderer {

    /*----------------------------------------------
     * CONSTANTS
     *----------------------------------------------*/

    /**
     * <COMPONENT>accesskey</COMPONENT>, <COMPONENT>tabindex</COMPONENT>, <COMPONENT>title</COMPONENT>,
     * <COMPONENT>dir</COMPONENT>, <COMPONENT>lang</COMPONENT> attributes are rendered by the renderer.
     * <COMPONENT>style</COMPONENT> also.
     */
    public static final String[] PASSTHRU_COMPONENT_ATTRIBUTES =
            new String[]{
                "accesskey", "style", "tabindex",
                "title", "dir", "lang",
            };

    /**
     * <COMPONENT>disabled</COMPONENT> and <COMPONENT>readonly</COMPONENT> attributes are rendered by the renderer.
     */
    public static final String[] PASSTHRU_BOOLEAN_ATTRIBUTES =
            new String[]{
                "disabled", "readonly",
            };

    /**
     * Path to calendar image resource.
     */
    protected static final String IMG_CALENDAR = "/ui/img/controls/DateInput/calendar.gif";

    /**
     * A reg. exp. to determine if current timezone is already expressed in UTC offsets (UTC, GMT, etc),
     */
    protected static final Pattern RE_ALREADY_UTC = Pattern.compile( "GMT|UTC" );
    
    
    /*----------------------------------------------
     * BEHAVIOR
     *----------------------------------------------*/

    /**
     * @see {@link BaseInputRenderer#decode(FacesContext,UIComponent)}
     */
    public void decode( FacesContext context, UIComponent component ) {
        
        // allow the base implementation to process possible exception
        super.decode( context, component );
        
        // The base decode has already run; these guards only stop the schedule-specific decoding.
        if ( !(component instanceof EditableValueHolder) ) return;
        if ( !component.isRendered() ) return;

        // gets raw value from request
        Object value = decodeValue( context, component );

        // The value is already a Schedule or null, which is why getConvertedValue returns it
        // unchanged.
        setSubmittedValue( context, component, value );
    }
    
    /**
     * @see {@link HtmlBaseComponentRenderer#encodeBegin(FacesContext,UIComponent)}
     */
    public void encodeBegin( FacesContext context, UIComponent component ) throws IOException {
        // A hidden component writes nothing here either.
        if ( !component.isRendered() ) return;
        // encodeBegin calls the base encodeBegin, so that base begin output is emitted at begin.
        super.encodeBegin( context, component );
    }
    
    /**
     * @see {@link HtmlBaseComponentRenderer#encodeEnd(FacesContext,UIComponent)}
     */
    public void encodeEnd( FacesContext context, UIComponent component ) throws IOException {
        if ( !component.isRendered() ) return;
        super.encodeEnd( context, component );

        writeContent( context, component );
    }
    
    /**
     * Returns the submitted value unchanged, since it is already a <code>Schedule</code>
     * built by {@link #decodeValue(FacesContext,UIComponent)}.
     */
    public Object getConvertedValue( FacesContext context, UIComponent component, Object submittedValue ) throws ConverterException {
        // No converter is applied; a Schedule built by decodeValue, or null, goes straight into
        // validation.
        return submittedValue;
    }
    
    
    
    /*----------------------------------------------
     * RENDERING
     *----------------------------------------------*/
    
    
    /**
     * Renders whole content of the renderer.
     * 
     * @param context FacesContext
     * @param component UIComponent
     * @throws IOException by writer
     */
    protected void writeContent( FacesContext context, UIComponent component ) throws IOException {
        ResponseWriter writer = context.getResponseWriter();

        // main container
        writer.startElement( "div", component );
        String id = component.getClientId( context );
        writer.writeAttribute( "id", id, null );
        // The model attribute is put on the outer div so the client-side model binds to the whole
        // control, whose inner fields use the id plus a suffix.
        writeModelAttribute( context, component );

        // interval
        writeInterval( context, component );
        // at
        writeAt( context, component );
        
        // initializing client-side behavior
        writeScripts( context, component );
        
        writer.endElement( "div" );
    }

    
    /**
     * Renders "interval" (number + units) UI part of the control.
     * 
     * @param context FacesContext
     * @param component UIComponent
     * @throws IOException by writer
     */   
    protected void writeInterval( FacesContext context, UIComponent component ) throws IOException {
        Schedule schedule = getSchedule( context, component );
        // With no schedule or no interval an empty DateFields is used, so the field is left blank
        // and the units default to days.
        DateFields interval = (schedule != null && schedule.getInterval() != null) ? schedule.getInterval() : new DateFields();

        String id = component.getClientId( context );
        ResponseWriter writer = context.getResponseWriter();
        
        writer.startElement( "input", component );
        writer.writeAttribute( "id", id + "__interval_value", null );
        writer.writeAttribute( "name", id + "__interval_value", null );
        
        // A non-empty component title counts as a title; an empty string counts as none, and then
        // localized hints are used on each field instead.
        boolean hasTitle = false;
        Object attributeValue = component.getAttributes().get( "title" );
        if(attributeValue != null ){
        	hasTitle = true;
        	if( attributeValue instanceof String ){
        		String defaultTitle = (String)attributeValue;
        		if( defaultTitle.isEmpty() ){
        			hasTitle = false; 
        		}
        	}
        }
        
        if(!hasTitle){
        	String title = ContextUtils.localizeMessage( "render.html.input.SimpleScheduleInput.interval_value" );
        	if(title != null && !title.isEmpty()){
        		writer.writeAttribute( "title", title, null );
        	}
        }
        
        // E.g. value="1000" or "1"
        int value = 0;
        // Only one unit is shown, picked in days, hours, minutes order: an interval with 2 days
        // and 5 hours shows as 2 days.
        if( interval.get(Calendar.DAY_OF_YEAR) > 0 )
            value = interval.get( Calendar.DAY_OF_YEAR );
        else if( interval.get(Calendar.HOUR_OF_DAY) > 0 )
            value = interval.get( Calendar.HOUR_OF_DAY );
        else if( interval.get(Calendar.MINUTE) > 0 )
            value = interval.get( Calendar.MINUTE );
        // A zero interval leaves the field empty rather than showing "0".
        if( value > 0 )
            writer.writeAttribute( "value", String.valueOf( value ), null );
        
        //----------------------------------------------
        // styling and passthru attributes
        
        StringBuffer css = new StringBuffer( 256 ).append( "input2" );
        String styleClass = ConvertUtils.toString( component.getAttributes().get( "styleClass" ) );
        if( !ConvertUtils.isEmpty(styleClass) )
            css.append( " " ).append( styleClass );
        // The "input2" base class always comes first, for example "input2 wide" when styleClass is
        // "wide".
        writer.writeAttribute( "class", css.toString(), null );

        // write pass-thru and boolean attributes
        writeAttributes( context, component, PASSTHRU_COMPONENT_ATTRIBUTES );
        writeBooleanAttributes( context, component, PASSTHRU_BOOLEAN_ATTRIBUTES );
        
        // end: styling and passthru attributes
        //----------------------------------------------
        
        writer.endElement( "input" );
        writer.writeText( " ", null );

        writer.startElement( "select", component );
        writer.writeAttribute( "id", id + "__interval_units", null );
        writer.writeAttribute( "name", id + "__interval_units", null );
        
        if(!hasTitle){
        	String title = ContextUtils.localizeMessage( "render.html.input.SimpleScheduleInput.interval_units" );
        	if(title != null && !title.isEmpty()){
        		writer.writeAttribute( "title", title, null );
        	}
            
        }
        //----------------------------------------------
        // styling and passthru attributes
        
        css = new StringBuffer( 256 );
        // The select has no base class; with a styleClass the value has a leading space, and
        // without one an empty class attribute is written.
        if( !ConvertUtils.isEmpty(styleClass) )
            css.append( " " ).append( styleClass );
        writer.writeAttribute( "class", css.toString(), null );

        // write pass-thru and boolean attributes
        writeAttributes( context, component, PASSTHRU_COMPONENT_ATTRIBUTES );
        writeBooleanAttributes( context, component, PASSTHRU_BOOLEAN_ATTRIBUTES );
        
        // end: styling and passthru attributes
        //----------------------------------------------

        String units = "D";
        // This choice must follow the same order as the value above, or the number and the
        // selected unit would disagree.
        if( interval.get(Calendar.DAY_OF_YEAR) > 0 )
            units = "D";
        else if( interval.get(Calendar.HOUR_OF_DAY) > 0 )
            units = "H";
        else if( interval.get(Calendar.MINUTE) > 0 )
            units = "m";
        
        // days, hours, minutes
        writer.startElement( "option", null );
        writer.writeAttribute( "value", "D", null );
        if( "D".equals(units) )
            writer.writeAttribute( "selected", Boolean.TRUE, null );
        // The option labels are localized, but the values "D", "H" and "m" must stay as they are
        // because decodeValue compares against them.
        writer.writeText( ContextUtils.localizeMessage("render.html.input.SimpleScheduleInput.interval.D"), null );
        writer.endElement( "option" );
        
        writer.startElement( "option", null );
        writer.writeAttribute( "value", "H", null );
        if( "H".equals(units) )
            writer.writeAttribute( "selected", Boolean.TRUE, null );
        writer.writeText( ContextUtils.localizeMessage("render.html.input.SimpleScheduleInput.interval.H"), null );
        writer.endElement( "option" );
        
        writer.startElement( "option", null );
        writer.writeAttribute( "value", "m", null );
        if( "m".equals(units) )
            writer.writeAttribute( "selected", Boolean.TRUE, null );
        writer.writeText( ContextUtils.localizeMessage("render.html.input.SimpleScheduleInput.interval.m"), null );
        writer.endElement( "option" );
        
        writer.endElement( "select" );

    }

    /**
     * Renders "at" (hour, minute) UI part of the control.
     * 
     * @param context FacesContext
     * @param component UIComponent
     * @throws IOException by writer
     */   
    protected void writeAt( FacesContext context, UIComponent component ) throws IOException {
        Schedule schedule = getSchedule( context, component );
        // A missing "at" part gives an empty DateFields, so both time fields render without a
        // value.
        DateFields at = (schedule != null && schedule.getAt() != null) ? schedule.getAt() : new DateFields();

        String id = component.getClientId( context );
        ResponseWriter writer = context.getResponseWriter();
        
        writer.writeText( " ", null );
        writer.writeText( ContextUtils.localizeMessage("render.html.input.SimpleScheduleInput.at.label"), null );
        writer.writeText( " ", null );
        
        writer.startElement( "input", component );
        writer.writeAttribute( "id", id + "__at_hour", null );
        writer.writeAttribute( "name", id + "__at_hour", null );
        
        boolean hasTitle = false;
        Object attributeValue = component.getAttributes().get( "title" );
        if(attributeValue != null ){
        	hasTitle = true;
        	if( attributeValue instanceof String ){
        		String defaultTitle = (String)attributeValue;
        		if( defaultTitle.isEmpty() ){
        			hasTitle = false; 
        		}
        	}
        }
        
        if(!hasTitle){
        	String title = ContextUtils.localizeMessage( "render.html.input.SimpleScheduleInput.at_hours" );
        	if(title != null && !title.isEmpty()){
        		writer.writeAttribute( "title",title , null );
        	}
            
        }

        // An unset hour is left blank rather than shown as 00; set values are padded to two
        // digits, so 7 becomes "07".
        if( at.isSet(Calendar.HOUR_OF_DAY) ) {
        	int hour = at.get( Calendar.HOUR_OF_DAY );
        	String paddedHour = hour < 10 ? "0" + String.valueOf( hour ) : String.valueOf( hour );
        	writer.writeAttribute( "value", paddedHour, null );
        }
        
        //----------------------------------------------
        // styling and passthru attributes
        
        StringBuffer css = new StringBuffer( 256 ).append( "input2" );
        String styleClass = ConvertUtils.toString( component.getAttributes().get( "styleClass" ) );
        if( !ConvertUtils.isEmpty(styleClass) )
            css.append( " " ).append( styleClass );
        writer.writeAttribute( "class", css.toString(), null );

        // write pass-thru and boolean attributes
        writeAttributes( context, component, PASSTHRU_COMPONENT_ATTRIBUTES );
        writeBooleanAttributes( context, component, PASSTHRU_BOOLEAN_ATTRIBUTES );
        
        // end: styling and passthru attributes
        //----------------------------------------------
        
        writer.endElement( "input" );
        // The separator between hour and minute is localized.
        writer.writeText( ContextUtils.localizeMessage("render.html.input.SimpleScheduleInput.time.separator"), null );
        
        writer.startElement( "input", component );
        writer.writeAttribute( "id", id + "__at_minute", null );
        writer.writeAttribute( "name", id + "__at_minute", null );
        
        if(!hasTitle){
        	String title = ContextUtils.localizeMessage( "render.html.input.SimpleScheduleInput.at_minutes" );
        	if(title != null && !title.isEmpty()){
        		writer.writeAttribute( "title", title, null );
        	}
            
        }

        // Minutes follow the same rule: unset is blank and 5 becomes "05".
        if( at.isSet(Calendar.MINUTE) ) {
        	int minute = at.get( Calendar.MINUTE );
        	String paddedMinute = minute < 10 ? "0" + String.valueOf( minute ) : String.valueOf( minute );
        	writer.writeAttribute( "value", paddedMinute, null );
        }
        
        // converted to corresponding attribute
        writer.writeAttribute( "class", css.toString(), null );

        // renders passthru attributes
        writeAttributes( context, component, PASSTHRU_COMPONENT_ATTRIBUTES );
        // The minute field reuses the hour field's class string and the same pass-thru attributes.
        writeBooleanAttributes( context, component, PASSTHRU_BOOLEAN_ATTRIBUTES );
        
        writer.endElement( "input" );

        // The time zone note follows the "at" fields because the hour and minute are read in the
        // user's zone.
        writeTimeZone( context, component );
    }

    /**
     * Renders the user time zone and 24-hour label UI element.
     * 
     * @param context FacesContext
     * @param component UIComponent
     * @throws IOException by writer
     */
    protected void writeTimeZone( FacesContext context, UIComponent component ) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        
        writer.writeText( " ", null );

        writer.startElement( "span", component );
        writer.writeAttribute( "class", "portlet-section-text", null );
        writer.writeAttribute( "style", "cursor:help;", null );

        Date today = new Date();

        // user time zone
        TimeZone timezone = DateUtils.getUserTimeZone( context );
        // Daylight time is checked for the current moment so the name and offset match what
        // applies now.
        boolean daylightSaving = timezone.inDaylightTime( today );
        Locale locale = DateUtils.getUserLocale( context );
        String timezoneAbbr = timezone.getDisplayName( daylightSaving, TimeZone.SHORT, locale );
        String timezoneName = timezone.getDisplayName( daylightSaving, TimeZone.LONG, locale );
        String timezoneDescription = null;

        // if time zone is already expressed in UTC offsets (UTC, GMT, etc)
        if( RE_ALREADY_UTC.matcher( timezoneAbbr ).find() ) {
            // write simple name
            timezoneDescription = timezoneName;
        }
        else {
            // getOffset includes daylight saving. For example +19800000 ms gives 5 hours and 30
            // minutes; negative offsets give negative values for both.
            long offset = timezone.getOffset( today.getTime() );
            // in hours
            int hours = (int)(offset / 1000 / 60 / 60);
            // in minutes
            int minutes = (int)((offset / 1000 / 60) % 60);

            // write name plus UTC offset
            timezoneDescription = ContextUtils.localizeMessage( "render.html.input.DateInput.timezone.description",
                new Object[]{ timezoneName, new Integer( hours ), new Integer( minutes )} );
        }

        // The full description goes in the tooltip, while the visible text is only the short
        // abbreviation and the 24-hour label.
        writer.writeAttribute( "title", timezoneDescription, null );        
        writer.writeText( timezoneAbbr, null );
        writer.writeText( " ", null );
        writer.writeText( ContextUtils.localizeMessage("render.html.input.DateInput.24hour.label"), null );
        
        writer.endElement( "span" );

    }
    
    
    /**
     * Configures initialization hooks for the renderer.
     */
    protected void writeScripts( FacesContext context, UIComponent component ) throws IOException {
        // The script passes the "required" flag, which only UIInput has, so other components get
        // no init script.
        if ( !(component instanceof UIInput) ) return;

        UIInput input = (UIInput)component ;

        String id = component.getClientId( context );

        // writing script texts
        ResponseWriter writer = context.getResponseWriter();

        writer.startElement( "script", component );
        writer.writeAttribute( "type", "text/javascript", null );
        // The client id is written inside a quoted script string through writeText.
        writer.writeText( "CAF.model('", null );
        writer.writeText( id, null );
        writer.writeText( "').onload(", null );

        // passes the "required" flag of the input
        writer.writeText( String.valueOf(input.isRequired()), null );

        writer.writeText( ");", null );        
        writer.endElement( "script" );
    }
    
    
    /*----------------------------------------------
     * HELPER METHODS
     *----------------------------------------------*/
    
    
    /**
     * Detects the schedule value from the component.
     * 
     * @param context FacesContext
     * @param component UIComponent
     * @return Schedule instance if there is anything. <code>Null</code> otherwise
     */
    protected Schedule getSchedule( FacesContext context, UIComponent component ) {
        // Only UIInput holds a value here; other components are treated as having no schedule.
        if ( !(component instanceof UIInput) ) return null;
        
        // A value of another type fails the whole render with a FacesException instead of being
        // ignored.
        Object value = ((UIInput)component).getValue();
        
        // checks the value type
        if( value != null && !(value instanceof Schedule) )
            throw new FacesException( ContextUtils.localizeMessage("POP.016.0014") );
        
        return (Schedule)value;
    }
    
    /**
     * Decodes submitted value from the request.
     * 
     * @param context FacesContext
     * @param component UIComponent
     * @return Schedule instance, or <code>null</code> if no interval value was submitted
     */
    @SuppressWarnings("unchecked")
    protected Object decodeValue( FacesContext context, UIComponent component ) {
        Map params = context.getExternalContext().getRequestParameterMap();
        String clientId = component.getClientId( context );

        // Interval:
        
        String value = (String)params.get( clientId + "__interval_value" );
        // An empty interval field means no schedule was entered, so the submitted value is null
        // and the "at" fields are not read.
        if( ConvertUtils.isEmpty(value) )
            return null;
        
        DateFields interval = new DateFields();
        // A number that does not parse becomes 0.
        int intValue = ConvertUtils.intValue( value, 0 );
        // An unknown or missing unit leaves the interval empty, yet the hour and minute are still
        // read as for a daily schedule.
        String units = (String)params.get( clientId + "__interval_units" );
        if( "D".equals(units) ) interval.set( Calendar.DAY_OF_YEAR, intValue );
        else if( "H".equals(units) ) interval.set( Calendar.HOUR_OF_DAY, intValue );
        else if( "m".equals(units) ) interval.set( Calendar.MINUTE, intValue );
        
        // At:
        
        DateFields at = new DateFields();
        // hours are used only for a daily interval
        if( !"H".equals(units) && !"m".equals(units) ) {
            // The hour is read only for daily or unknown units; an unparsable or missing hour
            // becomes 0.
            int hour = ConvertUtils.intValue( params.get( clientId + "__at_hour" ), 0 );
            at.set( Calendar.HOUR_OF_DAY, hour );
        }
        // minutes are used for daily and hourly intervals
        if( !"m".equals(units) ) {
            // For hourly intervals only the minute is kept, and for minute intervals neither hour
            // nor minute is set.
            int minute = ConvertUtils.intValue( params.get( clientId + "__at_minute" ), 0 );
            at.set( Calendar.MINUTE, minute );
        }

        //----------------------------------------------
        // constructs the schedule pair
        
        return new Schedule( interval, at );
    }

   
}
