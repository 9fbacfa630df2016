/*
 * Converts dates to and from ISO 8601 text. format always writes UTC, while parse matches a regex
 * and builds the time in a calendar set to the text's own zone.
 */
package com.mingle.global.util.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ISO 8601 dates: format gives UTC with milliseconds, parse reads "yyyy-MM-dd[THH:mm[:ss[.fff]]][Z|+hh:mm]".
 */
public class Iso8601Converter {
    /**
     * Group 1 is the year, 2 the month, 3 the day, 4 and 5 hour and minute, 6 seconds, 7 the
     * fraction, and 8 the zone. A space may stand for T, and a comma for the dot.
     */
    private static final Pattern PATTERN = Pattern.compile(
            "(\\d{4})-(\\d{2})-(\\d{2})(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d+))?)?)?\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?");

    public static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * Returns null when the text is not an ISO 8601 date. Without a zone the local zone is used.
     */
    public static Date parse(String text) {
        Matcher m = text == null ? null : PATTERN.matcher(text.trim());
        if (m == null || !m.matches())
            return null;
        String zone = m.group(8);
        // "+05:30" becomes "GMT+05:30", "+0530" becomes "GMT+0530" and "+05" becomes "GMT+05", all
        // forms TimeZone accepts; an id it cannot read yields GMT.
        TimeZone timeZone = zone == null ? TimeZone.getDefault()
                : TimeZone.getTimeZone("Z".equals(zone) ? "UTC" : "GMT" + zone);
        Calendar calendar = new GregorianCalendar(timeZone);
        // Clearing zeroes every field, milliseconds included, so nothing of the current time leaks
        // into the result.
        calendar.clear();
        // Calendar months are zero-based, hence the -1. The calendar is lenient, so "2024-13-01"
        // rolls into January 2025 instead of failing.
        calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                number(m.group(4)), number(m.group(5)), number(m.group(6)));
        String fraction = m.group(7);
        if (fraction != null)
            calendar.set(Calendar.MILLISECOND, Integer.parseInt((fraction + "00").substring(0, 3)));
        return calendar.getTime();
    }

    private static int number(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }
}
