/*
 * Converts between Date and XML-style date-time text. format writes a Date in GMT with
 * milliseconds. parse is lenient: it normalises the fraction to three digits, applies a numeric
 * offset by hand and returns null on any failure. convertToDateTime reads fixed positions and
 * throws on malformed input. The four formatters are immutable and carry a GMT override, so they
 * can be shared across threads, and text without a zone is read as GMT.
 */
package com.talrero.caf.common.parse.xml;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateFormatter {
    private static Logger logger = LoggerFactory.getLogger(DateFormatter.class);
    
    private static final DateTimeFormatter format1 = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS").withZone(ZoneId.of("GMT"));

    private static final DateTimeFormatter format2 = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSz").withZone(ZoneId.of("GMT"));

    private static final DateTimeFormatter format3 = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneId.of("GMT"));

    private static final DateTimeFormatter format4 = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssz").withZone(ZoneId.of("GMT"));

    public String format(Date date) {
        String dateTime = format2.format(date.toInstant());
        // A trailing zone name GMT, as in 10:15:30.123GMT, is rewritten as the designator Z,
        // giving 10:15:30.123Z.
        if (dateTime.endsWith("GMT")) {
            return dateTime.replace("GMT", "Z");
        } else {
            return dateTime.replace("GMT", "");
        }
    }

    public Date parse(String string) {
        try {
            string = string.trim();
            // Attempt to split on position of second :
            int inx = string.indexOf(':', string.indexOf(':') + 1); // pos of
                                                                    // 2nd :
            if (inx == -1) {
                // Fewer than two colons means there is no hh:mm:ss part, so the text is rejected
                // with null rather than an exception.
                return null;
            }

            // See if we have what might be millisecond data
            boolean includeMilliSeconds = false;

            // Look for a decimal point to indicate possible millisecond values
            int idxDecimal = inx + 1;
            // Scans the seconds digits; stopping one short of the end keeps the charAt below in
            // bounds when the text ends in digits, and leaves idxDecimal on the last digit.
            while (idxDecimal < string.length() - 1 && Character.isDigit(string.charAt(idxDecimal)))
                idxDecimal++;
            includeMilliSeconds = (string.charAt(idxDecimal) == '.');

            if (includeMilliSeconds) {
                // If there is less than 3 chars of mSec, discard the mSec
                // portion
                int fracEnd = idxDecimal + 1;
                while (fracEnd < string.length() && Character.isDigit(string.charAt(fracEnd)))
                    fracEnd++;
                // Fewer than three fraction digits are dropped along with the point, not padded:
                // 10:15:30.5Z becomes 10:15:30Z and is parsed without milliseconds.
                if (fracEnd < idxDecimal + 4) {
                    string = string.substring(0, idxDecimal) + string.substring(fracEnd);
                    includeMilliSeconds = false;
                } else {
                    // Take the first 3 millisecond digits
                    idxDecimal += 4;
                    int pos = idxDecimal;
                    while (idxDecimal < string.length() && Character.isDigit(string.charAt(idxDecimal)))
                        idxDecimal++;
                    // Ensure there are exactly 3 millisecond values; trim the
                    // rest
                    if (idxDecimal > pos) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Formatting date resulted in a loss of precision.  Date was " + string + ".  Precision lost was "
                                    + string.substring(pos, idxDecimal) + ".");
                        }
                        // Digits past the third are cut and idxDecimal is moved back to pos, so
                        // .123456+02:00 becomes .123+02:00 with idxDecimal on the '+'.
                        string = string.substring(0, pos) + string.substring(idxDecimal);
                        int lenDif = idxDecimal - pos;
                        idxDecimal -= lenDif;
                    }
                }
            } else // exactly seconds so far
            // add seconds to get to the direction offset index
            if (Character.isDigit(string.charAt(idxDecimal))) {
                // For text ending in digits, as 10:15:30, this moves idxDecimal from the last
                // digit to the end of the string, which selects the zone-less branch below.
                idxDecimal++;

            }

            // use 'T' as the date/time separator
            if (string.indexOf('T') == -1 && string.indexOf(' ') != 1)
                string = string.replace(' ', 'T');
            // Swapping spaces for 'T' keeps the length, so idxDecimal still indexes the same
            // character. When it sits at the end no zone was given, and the GMT override on
            // format1 or format3 supplies one.
            if (idxDecimal == string.length()) {

                return Date.from(ZonedDateTime.parse(string, (includeMilliSeconds) ? format1 : format3).toInstant());
            }

            else if (string.charAt(idxDecimal) == '-' || string.charAt(idxDecimal) == '+') {
                inx = string.indexOf(':', idxDecimal);
                if (inx != -1) {
                    ZoneId zone = ZoneId.of("GMT");
                    try {
                        // An offset such as +02:00 becomes the zone GMT+02:00; if that id is
                        // rejected, the GMT default stays.
                        zone = ZoneId.of("GMT" + string.substring(idxDecimal, inx + 3));
                    } catch (Exception e) {
                        // ignore
                    }

                    // Only the text before the offset is parsed, then withZoneSameLocal keeps the
                    // wall time and moves the instant, so 10:15:30+02:00 yields 08:15:30 GMT. An
                    // offset without a colon, such as +0200, falls through to the zone-name
                    // formatters.
                    return Date.from(ZonedDateTime.parse(string.substring(0, idxDecimal), (includeMilliSeconds) ? format1 : format3).withZoneSameLocal(zone).toInstant());
                }
            }

            // Otherwise parse with the zone name given in the string
            return Date.from(ZonedDateTime.parse(string, (includeMilliSeconds) ? format2 : format4).toInstant());
        } // end - try { }
        catch (Exception e) {
        }
        // Every exception, from a bad index to a failed parse, ends here as null.
        return null;
    }

    public Date convertToDateTime(String dateTime) { 

        /*
         * Parses yyyy-MM-ddTHH:mm:ss, optionally followed by fractional
         * seconds and a time zone (Z or a +/- offset).
         */
        if (dateTime == null || dateTime.trim().equals("")) {
            // Null or blank input returns null; any other input must match the fixed positions or
            // an exception is thrown.
            return null;
        }
        dateTime = dateTime.trim();

        Date date = null;
        int year = 0;
        int month = 0;
        int day = 0;
        int hour = 0;
        int minite = 0;
        int second = 0;
        long miliSecond = 0;

        ZoneId zId = null;

        if (dateTime == null || dateTime.length() < 19) {
            throw new NumberFormatException("date string can not be less than 19 characters");
        }

        // Separators are checked at fixed offsets, so a space instead of 'T' at index 10, which
        // parse accepts, is rejected here.
        if (dateTime.charAt(4) != '-' || dateTime.charAt(7) != '-' || dateTime.charAt(10) != 'T' || dateTime.charAt(13) != ':' || dateTime.charAt(16) != ':') {
            throw new RuntimeException("invalid date format (" + dateTime + ") with out - s at correct place ");
        }

        year = Integer.parseInt(dateTime.substring(0, 4));

        month = Integer.parseInt(dateTime.substring(5, 7));

        day = Integer.parseInt(dateTime.substring(8, 10));

        hour = Integer.parseInt(dateTime.substring(11, 13));

        minite = Integer.parseInt(dateTime.substring(14, 16));

        second = Integer.parseInt(dateTime.substring(17, 19));

        boolean isTimeZone = false;
        int milliPartLen = 0;

        if (dateTime.length() == 19) {
            // default yyyy-MM-ddThh:mm:ss 19
            isTimeZone = false;
        } else {
            String afterSeconds = dateTime.substring(19);
            
            if (afterSeconds.startsWith(".")) {
                // Index 0 of afterSeconds is the point, so any sign found lies past it, and inx >
                // 0 marks an offset as in .123-05:00.
                int inx = Math.max(afterSeconds.lastIndexOf('+'), afterSeconds.lastIndexOf('-'));

                if (afterSeconds.endsWith("Z")) {
                    isTimeZone = true;
                    zId = ZoneId.of("GMT");

                    // An empty fraction, as in .Z, makes parseInt throw NumberFormatException.
                    miliSecond = Integer.parseInt(afterSeconds.substring(1, afterSeconds.lastIndexOf("Z")));
                    milliPartLen = afterSeconds.substring(1, afterSeconds.lastIndexOf("Z")).trim().length();
                } else if (inx > 0) {
                    isTimeZone = true;
                    zId = ZoneId.of("GMT" + afterSeconds.substring(inx));
                    miliSecond = Integer.parseInt(afterSeconds.substring(1, inx));
                    milliPartLen = afterSeconds.substring(1, inx).trim().length();
                } else {
                    isTimeZone = false;
                    miliSecond = Integer.parseInt(afterSeconds.substring(1));
                    milliPartLen = afterSeconds.substring(1).trim().length();
                }

            } else if (afterSeconds.startsWith("Z")) {
                zId = ZoneId.of("GMT");
                isTimeZone = true;
            } else if (afterSeconds.startsWith("+") || afterSeconds.startsWith("-")) {
                zId = ZoneId.of("GMT" + afterSeconds);
                isTimeZone = true;
            } else {
                throw new NumberFormatException("in valid time zone attribute");

            }
        }

        // Scales the fraction to milliseconds: .5 gives 5*1000/10 = 500, and .12345 gives
        // 12345000/100000 = 123, truncated; with no fraction the value stays 0.
        if (milliPartLen != 3) {
            miliSecond *= 1000;
            for (int j = 0; j < milliPartLen; j++) {
                miliSecond /= 10;
            }
        }
        int nanoSeconds = ((int) miliSecond * 1000000);
        // Without a zone, the fields are read as UTC.
        date = (isTimeZone) ? Date.from(ZonedDateTime.of(year, month, day, hour, minite, second, nanoSeconds, zId).toInstant()) : Date.from(LocalDateTime.of(year, month, day, hour, minite, second, nanoSeconds).toInstant(ZoneOffset.UTC)); 

        return date;
    }

}
