/*
 * Renders and decodes a JSF date-range input: a range selector plus start and end date/time lines,
 * laid out as a full, compact or collapsible fieldset. On render, writeContent picks the layout,
 * which writes the label, the range select (or plain text when readonly), and per-position date,
 * calendar and time fields whose values come from the format* overrides. Those overrides prefer a
 * SubmittedDateRange found as the component's submitted value, and otherwise derive start and end
 * from the component's DateRange. On postback, decodeValue bundles the range parameter and both
 * submitted dates into a SubmittedDateRange, and convertDate turns it into a DateRange, either
 * from a fixed or named range or from the explicit start and end. Client ids built from the
 * component's client id with __range, __start, __end, __expand and __collapse suffixes tie the
 * markup to the client-side script.
 */
package com.talrero.caf.faces.render.html.input;

import com.talrero.caf.faces.annotations.ClientSideModel;
import com.talrero.caf.faces.annotations.ClientSideScript;
import com.talrero.caf.faces.component.input.DateRangeInput;
import com.talrero.caf.faces.context.ContextUtils;
import com.talrero.caf.faces.convert.ConvertUtils;
import com.talrero.caf.faces.data.object.DateRange;
import com.talrero.caf.faces.render.util.URLUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.ConverterException;

/**
 * Binds the markup to the client-side model function loaded from the date script; the model
 * attribute written by both layouts and the onchange handler on the range select both rely on it.
 */
@ClientSideModel(
  function="CAF.DateRangeInput.Model",
  base="wm_cafshared",
  scripts=@ClientSideScript(resource="/dyn/controls/date.js",
                            library="controls/date"))
public class DateRangeInputRenderer extends DateInputRenderer
{
  /**
   * Toggle icons.
   */
  protected final static String IMG_EXPAND  = "/ui/img/controls/DateInput/expand.gif";
  protected final static String IMG_COLLAPSE= "/ui/img/controls/DateInput/collapse.gif";
  /**
   * The SKIN_ names are what writeToggle asks URLUtils.isImageSkinned about; when the image is
   * skinned the matching IMG_SKIN_ path is encoded, otherwise the IMG_ path is served as a shared
   * resource.
   */
  protected final static String SKIN_EXPAND  = "toggle-right.gif";
  protected final static String SKIN_COLLAPSE= "toggle-down.gif";
  protected final static String IMG_SKIN_EXPAND  = "/skin/images/toggle-right.gif";
  protected final static String IMG_SKIN_COLLAPSE= "/skin/images/toggle-down.gif";

  /**
   * Standard ranges.
   */
  protected final static Object RANGE_OPTIONS_PRESENT[] = {
    "",
    new Long(0),
    "THIS_DAY",
    "THIS_WEEK",
    "THIS_MONTH",
    "THIS_YEAR",
  };
  /**
   * Each range array lists select options in display order: String entries are relative range
   * names and Long entries are fixed ranges, and String.valueOf of each becomes the option value
   * that convertDate later parses back. The empty string in the present list stands for no range,
   * which makes convertDate fall back to the explicit start and end.
   */
  protected final static Object RANGE_OPTIONS_PAST[] = {
    "PREVIOUS_DAY",
    "PREVIOUS_WEEK",
    "PREVIOUS_MONTH",
    "PREVIOUS_YEAR",
    new Long(-3600000L),
    new Long(-14400000L),
    new Long(-86400000L),
    new Long(-172800000L),
    new Long(-604800000L),
    new Long(-1209600000L),
    new Long(-2592000000L),
    new Long(-5184000000L),
    new Long(-7776000000L),
    new Long(-31536000000L),
  };
  /**
   * Mirrors the past list with positive values; it is written into the select only when
   * isFutureRanges is true, though the readonly text lookup in writeRange searches it regardless.
   */
  protected final static Object RANGE_OPTIONS_FUTURE[] = {
    "NEXT_DAY",
    "NEXT_WEEK",
    "NEXT_MONTH",
    "NEXT_YEAR",
    new Long(3600000L),
    new Long(14400000L),
    new Long(86400000L),
    new Long(172800000L),
    new Long(604800000L),
    new Long(1209600000L),
    new Long(2592000000L),
    new Long(5184000000L),
    new Long(7776000000L),
    new Long(31536000000L),
  };

  /**
   * @inheritDoc
   */
  @Override
  protected void writeContent (
    FacesContext  context,
    UIComponent   component
    ) throws IOException
  {
    // Any other component type gets no markup at all, not even scripts.
    if (!(component instanceof DateRangeInput))
      return;
    DateRangeInput input = (DateRangeInput)component;
    String layout = input.getLayout();
    // Both "collapsed" and "compact" go through writeCompactLayout, differing only in whether the
    // toggle is added and the date lines hidden; any other value, including null, gives the full
    // layout.
    if ("collapsed".equals(layout))
    {
      writeCompactLayout (context, component, true);
    }
    else if ("compact".equals(layout))
    {
      writeCompactLayout (context, component, false);
    }
    else
    {
      writeFullLayout (context, component);
    }
    // Scripts follow the markup for every layout.
    writeScripts (context, component);
  }

  /**
   * @inheritDoc
   */
  @Override
  protected Object decodeValue (
    FacesContext  context,
    UIComponent   component
    )
  {
    // Only the range select is named with the __range suffix; a readonly render writes plain text
    // instead, so no parameter arrives and null is returned without decoding either date.
    String rangeId = component.getClientId(context)+"__range";
    String range = context.getExternalContext().getRequestParameterMap().get(rangeId);
    if (range == null)
      return null;
    // Both positions are decoded even when a range is chosen, so the typed dates remain available
    // for redisplay through the format* overrides.
    SubmittedDate start = decodeDate(context, component, "start");
    SubmittedDate end   = decodeDate(context, component, "end");
    return new SubmittedDateRange (range, start, end);
  }

  @Override
  protected Object convertDate (
    FacesContext  context,
    UIComponent   component,
    Object        submittedValue
    ) throws ConverterException
  {
    // Any other pairing of component and value yields null.
    if ((component instanceof DateRangeInput) &&
        (submittedValue instanceof SubmittedDateRange))
    {
      SubmittedDateRange sv = (SubmittedDateRange)submittedValue;
      // Try a range name
      DateRange range = null;
      String relativeRange = sv.getRange();
      // A non-empty range string wins over whatever start and end dates were typed.
      if (!ConvertUtils.isEmpty(relativeRange))
      {
        range = new DateRange();
        // Numeric strings such as "-3600000" or "0" become fixed ranges; parseLong throws for
        // names such as "THIS_WEEK", which the catch stores as relative ranges instead.
        try
        {
          // Try a fixed range
          long fixedRange = Long.parseLong(relativeRange);
          range.setFixedRange(fixedRange);
        }
        catch (NumberFormatException fnfe)
        {
          // Non-numbers are relative range names.
          range.setRelativeRange(relativeRange);
        }
      }
      else
      {
        // Check for specific values
        Date start = (Date)
          super.convertDate
          (
            context,
            component,
            !ConvertUtils.isEmpty(sv.getStart().getDate()) ? sv.getStart() : null,
            true,
            true
          );
        Date end = (Date)
          super.convertDate
          (
            context,
            component,
            !ConvertUtils.isEmpty(sv.getEnd().getDate()) ? sv.getEnd() : null,
            true,
            false
          );
        // Four cases: neither date gives an empty DateRange; only an end gives Long.MIN_VALUE with
        // the end date; only a start gives Long.MAX_VALUE with the start date; both give their
        // difference anchored at the start.
        if ((start == null) && (end == null))
        {
          range = new DateRange();
        }
        else if (start == null)
        {
          range = new DateRange (Long.MIN_VALUE, end);
        }
        else if (end == null)
        {
          range = new DateRange (Long.MAX_VALUE, start);
        }
        else if (end.getTime() < start.getTime())
        {
          // Equal times pass and give a zero-length range; only an end strictly earlier than the
          // start is rejected.
          throwConverterException ("render.html.input.DateRangeInput.error.start-after-end");
        }
        else
        {
          // Example: a start of 10:00 and an end of 12:00 on the same day give 7200000
          // milliseconds from getTime, stored with the start date.
          range = new DateRange (end.getTime()-start.getTime(), start);
        }
      }
      return range;
    }
    else
    {
      // Not a date range submission
      return null;
    }
  }

  @Override
  protected String formatDate (
    FacesContext  context,
    UIComponent   component,
    String        pos
    )
  {
    if (!(component instanceof DateRangeInput))
      return "";
    DateRangeInput input = (DateRangeInput)component;
    Object value = input.getSubmittedValue();
    // A submitted range takes priority over the model value, so the page shows the raw strings
    // that came in with the request.
    if (value instanceof SubmittedDateRange)
    {
      SubmittedDateRange sv = (SubmittedDateRange)value;
      // Any pos other than "start" is treated as the end.
      return "start".equals(pos) ? sv.getStart().getDate() : sv.getEnd().getDate();
    }
    DateRange range = input.getDateRange();
    if (range == null)
      return "";
    Calendar calendar = getCalendar(context, component);
    Date date = "start".equals(pos)
      ? range.calculateStart (context, calendar)
      : range.calculateEnd   (context, calendar);
    // Open ends are the DateRange sentinel instances, compared by reference with ==, so only those
    // exact objects count; they and a null date render as an empty field.
    if ((date == null) || (date == DateRange.BEGINNING_OF_TIME) || (date == DateRange.END_OF_TIME))
      return "";
    // Hands the computed Date to the inherited overload that formats a Date.
    return formatDate (context, component, date);
  }

  @Override
  protected String formatHour (
    FacesContext  context,
    UIComponent   component,
    String        pos
    )
  {
    if (!(component instanceof DateRangeInput))
      return "";
    DateRangeInput input = (DateRangeInput)component;
    Object value = input.getSubmittedValue();
    if (value instanceof SubmittedDateRange)
    {
      SubmittedDateRange sv = (SubmittedDateRange)value;
      return "start".equals(pos) ? sv.getStart().getHour() : sv.getEnd().getHour();
    }
    DateRange range = input.getDateRange();
    // With no range, start shows midnight and end shows the last hour of the day: 00 and 23 in
    // 24-hour time, 12 and 11 otherwise, pairing with the AM and PM defaults of formatAMPM.
    if (range == null)
      return "end".equals(pos) ?
              (use24HourTime(context, input) ? "23" : "11") :
              (use24HourTime(context, input) ? "00" : "12");
    Calendar calendar = getCalendar(context, component);
    Date date = "start".equals(pos)
      ? range.calculateStart (context, calendar)
      : range.calculateEnd   (context, calendar);
    // The same defaults apply when the computed date is null or one of the open-end sentinels.
    if ((date == null) || (date == DateRange.BEGINNING_OF_TIME) || (date == DateRange.END_OF_TIME))
      return "end".equals(pos) ?
              (use24HourTime(context, input) ? "23" : "11") :
              (use24HourTime(context, input) ? "00" : "12");
    return formatHour (context, component, date);
  }

  @Override
  protected String formatMinute (
    FacesContext  context,
    UIComponent   component,
    String        pos
    )
  {
    if (!(component instanceof DateRangeInput))
      return "";
    DateRangeInput input = (DateRangeInput)component;
    Object value = input.getSubmittedValue();
    if (value instanceof SubmittedDateRange)
    {
      SubmittedDateRange sv = (SubmittedDateRange)value;
      return "start".equals(pos) ? sv.getStart().getMinute() : sv.getEnd().getMinute();
    }
    DateRange range = input.getDateRange();
    // Start minutes default to 00 and end minutes to 59, so together with the hour and second
    // defaults an empty range reads 00:00:00 to 23:59:59 in 24-hour time.
    if (range == null)
      return "end".equals(pos) ? "59" : "00";
    Calendar calendar = getCalendar(context, component);
    Date date = "start".equals(pos)
      ? range.calculateStart (context, calendar)
      : range.calculateEnd   (context, calendar);
    if ((date == null) || (date == DateRange.BEGINNING_OF_TIME) || (date == DateRange.END_OF_TIME))
      return "end".equals(pos) ? "59" : "00";
    return formatMinute (context, component, date);
  }

  @Override
  protected String formatSecond (
    FacesContext  context,
    UIComponent   component,
    String        pos
    )
  {
    if (!(component instanceof DateRangeInput))
      return "";
    DateRangeInput input = (DateRangeInput)component;
    Object value = input.getSubmittedValue();
    if (value instanceof SubmittedDateRange)
    {
      SubmittedDateRange sv = (SubmittedDateRange)value;
      return "start".equals(pos) ? sv.getStart().getSecond() : sv.getEnd().getSecond();
    }
    DateRange range = input.getDateRange();
    // Same 00 and 59 defaults as the minute field.
    if (range == null)
      return "end".equals(pos) ? "59" : "00";
    Calendar calendar = getCalendar(context, component);
    Date date = "start".equals(pos)
      ? range.calculateStart (context, calendar)
      : range.calculateEnd   (context, calendar);
    if ((date == null) || (date == DateRange.BEGINNING_OF_TIME) || (date == DateRange.END_OF_TIME))
      return "end".equals(pos) ? "59" : "00";
    return formatSecond (context, component, date);
  }

  @Override
  protected String formatAMPM (
    FacesContext  context,
    UIComponent   component,
    String        pos
    )
  {
    if (!(component instanceof DateRangeInput))
      return "";
    DateRangeInput input = (DateRangeInput)component;
    Object value = input.getSubmittedValue();
    if (value instanceof SubmittedDateRange)
    {
      SubmittedDateRange sv = (SubmittedDateRange)value;
      return "start".equals(pos) ? sv.getStart().getAmpm() : sv.getEnd().getAmpm();
    }
    DateRange range = input.getDateRange();
    // Start defaults to the AM label and end to PM, matching the 12 and 11 hour defaults so the
    // end reads 11:59:59 PM in 12-hour time.
    if (range == null)
      return "end".equals(pos) ?
              ContextUtils.localizeMessage ("render.html.input.DateInput.pm.label"):
              ContextUtils.localizeMessage ("render.html.input.DateInput.am.label");
    Calendar calendar = getCalendar(context, component);
    Date date = "start".equals(pos)
      ? range.calculateStart (context, calendar)
      : range.calculateEnd   (context, calendar);
    if ((date == null) || (date == DateRange.BEGINNING_OF_TIME) || (date == DateRange.END_OF_TIME))
      return "end".equals(pos) ?
              ContextUtils.localizeMessage ("render.html.input.DateInput.pm.label"):
              ContextUtils.localizeMessage ("render.html.input.DateInput.am.label");
    return formatAMPM (context, component, date);
  }

  @Override
  protected void writeTimeZone (
    FacesContext  context,
    UIComponent   component
    ) throws IOException
  {
    if (!(component instanceof DateRangeInput))
      return;
    DateRangeInput input = (DateRangeInput)component;
    // The time zone is written only when the time fields are shown.
    if (!input.isShowTime())
      return;
    DateRange range = input.getDateRange();
    if (range == null)
    {
      // With no range the current date stands as the start and the end is passed as null.
      super.writeTimeZone (context, component, new Date(), null);
    }
    else
    {
      // Both computed dates are passed, including any open-end sentinel or null.
      Calendar calendar = getCalendar(context, component);
      super.writeTimeZone
      (
        context,
        component,
        range.calculateStart  (context, calendar),
        range.calculateEnd    (context, calendar)
      );
    }
  }

  /**
   * <p>Render the start/end date range input as a full layout.</p>
   * @param context
   * @param component
   * @throws IOException
   */
  protected void writeFullLayout (
    FacesContext  context,
    UIComponent   component
    ) throws IOException
  {
    ResponseWriter writer = context.getResponseWriter();
    String id = component.getClientId (context);

    // The fieldset carries the client id that the toggle links and the onchange handler pass to
    // the client script, plus the model attribute.
    writer.startElement ("fieldset", component);
      writer.writeAttribute ("id", id, null);
      writer.writeAttribute ("class", "caf-property-group", null);
      writeModelAttribute (context, component);

      // Inner div
      writer.startElement ("div", component);
        writer.writeAttribute ("class", "caf-property-group-inner-border", null);

        writer.startElement ("div", component);
          writer.writeAttribute ("class", "portlet-form-label", null);
          // Label and range control share one line above the start and end lines.
          writeRangeLabel (context, component);
          writeRange (context, component);
        writer.endElement ("div");

        writer.startElement ("div", component);
          writer.writeAttribute ("class", "caf-content", null);

          // Start date
          writer.startElement ("div", component);
            // The start and end lines get the same __start and __end ids as in the compact layout,
            // so client code can address them either way.
            writer.writeAttribute ("id", id+"__start", null);
            writer.writeAttribute ("class", "caf-property-line", null);
            writeDate (context, component, "start");
            writeCalendar (context, component, "start");
            writeTime (context, component, "start");
          writer.endElement ("span");
        writer.endElement ("div");

        // End date
        writer.startElement ("div", component);
          writer.writeAttribute ("id", id+"__end", null);
          writer.writeAttribute ("class", "caf-property-line", null);
          writeDate (context, component, "end");
          writeCalendar (context, component, "end");
          writeTime (context, component, "end");
        writer.endElement ("span");
      writer.endElement ("div");
      writer.endElement ("div");
    writer.endElement ("div");
    writer.endElement ("fieldset");
  }

  /**
   * <p>Render the start/end date range input as either a flat or collapsible layout.</p>
   * @param context
   * @param component
   * @throws IOException
   */
  protected void writeCompactLayout (
    FacesContext  context,
    UIComponent   component,
    boolean       collapse
    ) throws IOException
  {
    ResponseWriter writer = context.getResponseWriter();
    String id = component.getClientId(context);
    writer.startElement ("fieldset", component);
      writer.writeAttribute ("id", id, null);
      writeModelAttribute (context, component);

      // Collapsed mode drops the fieldset border, puts the toggle links in the legend and hides
      // both date lines until the expand link is used.
      if (collapse)
      {
        writer.writeAttribute ("style", "border-style:none;", null);
      }

      writer.startElement ("legend", component);
        if (collapse)
        {
          // The toggle goes before the label inside the legend.
          writeToggle (context, component);
        }
        writeRangeLabel (context, component);
        writeRange (context, component);
      writer.endElement ("legend");

      // Start date
      writer.startElement ("div", component);
        writer.writeAttribute ("id", id+"__start", null);
        writer.writeAttribute ("class", "caf-property-line", null);
        if (collapse)
        {
          // Hidden at first; the collapse state and the visible expand link written by writeToggle
          // match this.
          writer.writeAttribute ("style", "display:none;", null);
        }
        writeDate (context, component, "start");
        writeCalendar (context, component, "start");
        writeTime (context, component, "start");
      writer.endElement ("span");
    writer.endElement ("div");

    // End date
    writer.startElement ("div", component);
      writer.writeAttribute ("id", id+"__end", null);
      writer.writeAttribute ("class", "caf-property-line", null);
      if (collapse)
      {
        writer.writeAttribute ("style", "display:none;", null);
      }
      writeDate (context, component, "end");
      writeCalendar (context, component, "end");
      writeTime (context, component, "end");
    writer.endElement ("span");
    writer.endElement ("div");

    writer.endElement ("fieldset");
  }

  /**
   * @param context
   * @param component
   * @throws IOException
   */
  protected void writeToggle (
    FacesContext  context,
    UIComponent   component
    ) throws IOException
  {
    ResponseWriter writer = context.getResponseWriter();
    String id = component.getClientId (context);

    // Expand icon
    writer.startElement ("a", component);
      writer.writeAttribute ("id", id+"__expand", null);
      // The expand link starts visible and the collapse link below starts hidden; the boolean
      // passed to toggle selects the direction.
      writer.writeAttribute ("href", "javascript:CAF.DateRangeInput.toggle('"+id+"',true)", null);

      writer.startElement ("img", component);
        // The skin name decides between the skinned image path and the shared-resource fallback.
        String url = URLUtils.isImageSkinned (context, SKIN_EXPAND)
                   ? URLUtils.encodeImageURL (context, IMG_SKIN_EXPAND)
                   : URLUtils.createSharedResourceURL (context, IMG_EXPAND);
        writer.writeURIAttribute ("src", url, null);
        // The same localized text serves as alt and title.
        String alt = ContextUtils.localizeMessage("render.html.input.DateRangeInput.expand.label");
        writer.writeAttribute ("alt", alt, null);
        writer.writeAttribute ("title", alt, null);
        writer.writeAttribute ("style", "border:0;", null);
      writer.endElement ("img");
    writer.endElement ("a");

    // Collapse icon
    writer.startElement ("a", component);
      writer.writeAttribute ("id", id+"__collapse", null);
      writer.writeAttribute ("href", "javascript:CAF.DateRangeInput.toggle('"+id+"',false)", null);
      writer.writeAttribute ("style", "display:none;", null);
      writer.startElement ("img", component);
        url = URLUtils.isImageSkinned (context, SKIN_COLLAPSE)
            ? URLUtils.encodeImageURL (context, IMG_SKIN_COLLAPSE)
            : URLUtils.createSharedResourceURL (context, IMG_COLLAPSE);
        writer.writeURIAttribute ("src", url, null);
        alt = ContextUtils.localizeMessage ("render.html.input.DateRangeInput.collapse.label");
        writer.writeAttribute ("alt", alt, null);
        writer.writeAttribute ("title", alt, null);
        writer.writeAttribute ("style", "border:0;", null);
      writer.endElement ("img");
    writer.endElement ("a");

    // Separate the toggle from the label
    writer.writeText ("\u00A0", null);
  }

  /**
   * <p>Render the date range input label.</p>
   * @param context
   * @param component
   * @throws IOException
   */
  protected void writeRangeLabel (
    FacesContext  context,
    UIComponent   component
    ) throws IOException
  {
    if (!(component instanceof DateRangeInput))
      return;
    DateRangeInput input = (DateRangeInput)component;
    String id = component.getClientId (context);
    ResponseWriter writer = context.getResponseWriter();
    writer.startElement ("label", component);
      // Points at the range select's id; in readonly mode no element carries that id.
      writer.writeAttribute ("for", id+"__range", null);
      String label = input.getLabel();
      // An empty or null label falls back to the localized default.
      if (ConvertUtils.isEmpty(label))
        label = ContextUtils.localizeMessage ("render.html.input.DateRangeInput.label");
      writer.writeText (label, null);

      // Text separator
      writer.startElement ("span", component);
        writer.writeAttribute ("class", "caf-label-separator", null);
        writer.writeText (ContextUtils.localizeMessage("render.html.panel.PropertyLineRenderer.labelSeparator"), null);
      writer.endElement ("span");
    writer.endElement ("label");
  }

  /**
   * <p>Render the selected date range.</p>
   * @param context
   * @param component
   * @throws IOException
   */
  protected void writeRange (
    FacesContext  context,
    UIComponent   component
    ) throws IOException
  {
    if (!(component instanceof DateRangeInput))
      return;
    DateRangeInput input = (DateRangeInput)component;

    // Extract the initial range
    DateRange value = input.getDateRange();
    // Without a component value, matching starts from an empty name, fixed range 0 and no date,
    // which selects the 0 option.
    String relativeRange = value != null ? value.getRelativeRange() : "";
    long   fixedRange = value != null ? value.getFixedRange() : 0;
    Date   date = value != null ? value.getDate() : null;

    // Check for a submitted value
    Object submittedValue = input.getSubmittedValue();
    // A submitted range replaces the model's values and clears the date, so an option can be
    // selected again.
    if (submittedValue instanceof SubmittedDateRange)
    {
      SubmittedDateRange sv = (SubmittedDateRange)submittedValue;
      relativeRange = sv.getRange();
      // The placeholder 1 matches no option, so an empty submitted range marks nothing selected.
      fixedRange = 1;
      date = null;
      // Example: "-3600000" parses and the name is cleared, which sends matching down the Long
      // branch so that option is selected; "THIS_WEEK" fails to parse, fixedRange becomes 0 and
      // the String branch matches the name.
      if (!ConvertUtils.isEmpty(relativeRange))
        try
        {
          // Try a fixed range
          fixedRange = Long.parseLong(relativeRange);
          relativeRange = "";
        }
        catch (Exception e) { fixedRange = 0L; }
    }

    ResponseWriter writer = context.getResponseWriter();
    String id = component.getClientId (context);
    String rangeId = id+"__range";

    // Readonly
    if (ConvertUtils.isTrue(component.getAttributes().get("readonly")))
    {
      // Readonly mode writes the matching option's text instead of a select, searching all three
      // lists whatever isPastRanges and isFutureRanges return; with a date present, or with no
      // match, the key of the empty option is used.
      String text = null;
      // Override range text if there is a date value
      if (date == null)
      {
        // No date value
        if (text == null)
          text = getSelectedRangeText (context, component, RANGE_OPTIONS_PRESENT, relativeRange, fixedRange);
        if (text == null)
          text = getSelectedRangeText (context, component, RANGE_OPTIONS_PAST,    relativeRange, fixedRange);
        if (text == null)
          text = getSelectedRangeText (context, component, RANGE_OPTIONS_FUTURE,  relativeRange, fixedRange);
      }
      if (text == null)
        text = ContextUtils.localizeMessage ("render.html.input.DateRangeInput.range.");
      writer.writeText (text, null);
    }
    else
    {
      writer.startElement ("select", component);
        writer.writeAttribute ("id", rangeId, null);
        writer.writeAttribute ("name", rangeId, null);
        // Changing the selection asks the client model to recompute the start and end fields.
        writer.writeAttribute ("onchange", "CAF.model('"+id+"').recalculateStartAndEnd();", null);
        writeAttributes (context, component, PASSTHRU_COMPONENT_ATTRIBUTES);
        writeBooleanAttributes (context, component, PASSTHRU_BOOLEAN_ATTRIBUTES);

        // The present options are always offered; past and future ones only when the component
        // enables them.
        writeRangeOptions (context, component, RANGE_OPTIONS_PRESENT, relativeRange, fixedRange, date);
        if (input.isPastRanges())
          writeRangeOptions (context, component, RANGE_OPTIONS_PAST, relativeRange, fixedRange, date);
        if (input.isFutureRanges())
          writeRangeOptions (context, component, RANGE_OPTIONS_FUTURE, relativeRange, fixedRange, date);

      writer.endElement ("select");
    }
  } // writeRange

  /**
   * <p>Render the given options as selection element options.</p>
   * @param context
   * @param component
   * @param options
   * @param relativeRange
   * @param fixedRange
   * @param date
   * @throws IOException
   */
  protected void writeRangeOptions (
    FacesContext  context,
    UIComponent   component,
    Object[]      options,
    String        relativeRange,
    long          fixedRange,
    Date          date
    ) throws IOException
  {
    ResponseWriter writer = context.getResponseWriter();
    for (int i = 0; i < options.length; i++)
    {
      String stringValue = String.valueOf(options[i]);
      writer.startElement ("option", component);
        writer.writeAttribute ("value", stringValue, null);
        // No option is marked selected when a date is present.
        if (date == null)
        {
          // A positive fixed range, or an empty name, is compared against Long entries; otherwise
          // the name is compared against String entries. The empty-name test is what lets 0 and
          // negative values match, because writeRange clears the name after a numeric parse.
          if ((fixedRange > 0) || ("".equals(relativeRange)))
          {
            if ((options[i] instanceof Long) && (((Long)options[i]).longValue() == fixedRange))
              writer.writeAttribute ("selected", Boolean.TRUE, null);
          }
          else
          {
            if ((options[i] instanceof String) && options[i].equals(relativeRange))
              writer.writeAttribute ("selected", Boolean.TRUE, null);
          }
        }
        // The label key is the option value appended to a common prefix; the empty option yields
        // the key ending in "range.".
        String option = ContextUtils.localizeMessage ("render.html.input.DateRangeInput.range."+stringValue);
        writer.writeText (option, null);
      writer.endElement ("option");
    }
  }

  /**
   * <p>Get the selected range option text.</p>
   * @param context
   * @param component
   * @param options
   * @param relativeRange
   * @param fixedRange
   * @return the localized option text, or null if no option matches
   */
  protected String getSelectedRangeText (
    FacesContext  context,
    UIComponent   component,
    Object[]      options,
    String        relativeRange,
    long          fixedRange
    )
  {
    for (int i = 0; i < options.length; i++)
    {
      String stringValue = String.valueOf(options[i]);
      // Same matching rule as writeRangeOptions, and the first match in array order wins.
      if ((fixedRange > 0) || ("".equals(relativeRange)))
      {
        if ((options[i] instanceof Long) && (((Long)options[i]).longValue() == fixedRange))
          return ContextUtils.localizeMessage ("render.html.input.DateRangeInput.range."+stringValue);
      }
      else
      {
        if ((options[i] instanceof String) && options[i].equals(relativeRange))
          return ContextUtils.localizeMessage ("render.html.input.DateRangeInput.range."+stringValue);
      }
    }
    // Null lets the caller try the next list.
    return null;
  }

  /**
   * <p>Intermediate data holder for {@link DateRangeInput}.</p>
   */
  public static class SubmittedDateRange implements Serializable
  {
    private static final long serialVersionUID = 1L;

    /**
     * <p>Construct an empty object.</p>
     */
    public SubmittedDateRange()
    {
    }

    /**
     * <p>Construct object with values.</p>
     * @param range
     * @param start
     * @param end
     */
    public SubmittedDateRange (
      String        range,
      SubmittedDate start,
      SubmittedDate end
      )
    {
      setRange (range);
      setStart (start);
      setEnd   (end);
    }

    /**
     * Raw request values: the range select string and the two decoded dates; the format* overrides
     * read them back when this object is the component's submitted value, and convertDate turns
     * them into a DateRange.
     */
    protected String        range;
    protected SubmittedDate start;
    protected SubmittedDate end;

    /**
     * @return the range
     */
    public String getRange() { return range; }
    /**
     * @param range the range to set
     */
    public void setRange (String range) { this.range = range; }

    /**
     * @return the start
     */
    public SubmittedDate getStart() { return start; }
    /**
     * @param start the start to set
     */
    public void setStart (SubmittedDate start) { this.start = start; }

    /**
     * @return the end
     */
    public SubmittedDate getEnd() { return end; }
    /**
     * @param end the end to set
     */
    public void setEnd (SubmittedDate end) { this.end = end; }
  }
}
