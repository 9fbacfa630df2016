/*
 * Converts server timestamps to epoch milliseconds or to short labels of elapsed time, and formats
 * the current time with its zone offset. Both parsers send strings containing "Z" to
 * Iso8601DateFormat. Otherwise they strip the colon from a trailing offset so that
 * SimpleDateFormat's Z pattern can read it. parseTimestampMillis is what orders the conversation
 * list in InboxUtils.
 */
package com.mingle.inbox.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Time;

import com.mingle.global.util.date.Iso8601DateFormat;
import com.mingle.inbox.StringIds;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtils
{
    private static final long MINUTE_IN_MILLIS = 60000L;
    private static final long HOUR_IN_MILLIS = 3600000L;
    private static final long DAY_IN_MILLIS = 86400000L;

    /**
     * Parse the timestamp string to millis
     *
     */
    public static long parseTimestampMillis(String createdAtTimestamp){
        // Stays 0 for null, empty or unparseable input, so such timestamps compare as the oldest
        // possible time.
        long timeMillis = 0;
        if (createdAtTimestamp != null && !createdAtTimestamp.isEmpty()) {

            try {
                SimpleDateFormat sdf;
                Date date = null;
                if (createdAtTimestamp.contains("Z")) {
                    date = new Iso8601DateFormat().parse(createdAtTimestamp);
                } else {
                    sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                    // The regex turns a trailing "+05:30" into "+0530", the colon-free offset form
                    // that the Z pattern expects.
                    date = sdf.parse(createdAtTimestamp.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2"));
                }
                timeMillis = date.getTime();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return timeMillis;

    }

    public static String formatRelativeTime(Context context, String createdAtTimestamp)
    {

        String gmtTime = "";
        SimpleDateFormat sdf;
        Date date = null;

        try {

            // A null timestamp throws here and, like any parse failure, yields an empty string.
            if (createdAtTimestamp.contains("Z")) {
                date = new Iso8601DateFormat().parse(createdAtTimestamp);
            } else {
                sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                sdf.setTimeZone(TimeZone.getTimeZone(Time.getCurrentTimezone()));
                date = sdf.parse(createdAtTimestamp.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2"));
            }

        } catch (Exception e) {
            e.printStackTrace();
            return gmtTime;
        }

        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);

        // Check elapsed time
        Time time = new Time(Time.getCurrentTimezone());
        time.setToNow();

        Date dateNow    = new Date();
        dateNow.setTime(time.toMillis(true));
        long difference =  dateNow.getTime() - date.getTime();

        // Hours are whole hours and minutes are the remainder: a difference of 5,400,000 ms gives
        // 1 and 30, shown as "1h 30m ago".
        long hours   = (int) (difference / DateUtils.HOUR_IN_MILLIS);
        long minutes = (difference - (hours * DateUtils.HOUR_IN_MILLIS)) / DateUtils.MINUTE_IN_MILLIS;

        // A day or more shows the absolute date instead. A timestamp in the future gives hours and
        // minutes that are not positive and falls through to the just-now text.
        if (difference >= DateUtils.DAY_IN_MILLIS) {
            gmtTime = (String) DateFormat.format(" MMM dd, hh:mm a", date);
        } else if (hours > 0) {
            gmtTime = hours + "h "+minutes+"m ago";
        } else if (minutes > 0) {
            gmtTime = minutes+" m ago";
        } else
        {
            gmtTime = context.getString(StringIds.inbox_text_just_now);
        }

        return gmtTime;

    }


    public static String nowIso8601()
    {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        return sdf.format(date);
    }
}
