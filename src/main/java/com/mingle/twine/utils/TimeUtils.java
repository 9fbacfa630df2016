/*
 * Parses server timestamps into milliseconds or Dates and formats them for display, including a
 * relative "ago" label. Strings containing Z go through Iso8601DateFormat, and all others through
 * a pattern with an explicit numeric offset. Failures are printed rather than thrown and become a
 * fallback value: 0, null or an empty string, depending on the method.
 */
package com.mingle.twine.utils;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.Time;

import com.mingle.OlympicsSocialClub.R;
import com.mingle.global.util.date.Iso8601DateFormat;
import com.mingle.global.util.date.YearProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimeUtils {

    /**
     * Returns 0 for null, empty or unparseable input, which callers cannot tell apart from a real
     * epoch-zero time.
     */
    public static long parseTimeMillis(String dateString) {
        long timeMillis = 0;
        if(dateString == null || dateString.isEmpty())
            return timeMillis;
        try {
            boolean hasZone = dateString.contains("Z");
            // A new SimpleDateFormat is built on every call because instances are not thread-safe.
            Date date = hasZone ? new Iso8601DateFormat().parse(dateString) : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").parse(dateString);
            timeMillis = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeMillis;
    }

    /**
     * Uses the same parsing as parseTimeMillis, but returns null instead of 0 on bad input.
     */
    public static Date parseDate(String dateString){
        Date date = null;
        if(dateString == null || dateString.isEmpty())
            return date;
        try {
            boolean hasZone = dateString.contains("Z");
            date = hasZone ? new Iso8601DateFormat().parse(dateString) : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ").parse(dateString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Formats in the device's default zone on a 12-hour clock with an AM/PM marker; month names
     * follow the default locale.
     */
    public static String formatMillis(long timeMillis){
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd,yyyy hh:mm:ss aa");
        dateFormat.setTimeZone(Calendar.getInstance().getTimeZone());
        Date date = new Date(timeMillis);
        return String.valueOf(dateFormat.format(date));
    }

    public static String formatDate(Date date){
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd,yyyy hh:mm:ss aa");
        dateFormat.setTimeZone(Calendar.getInstance().getTimeZone());
        return String.valueOf(dateFormat.format(date));
    }

    /**
     * created must not be null; a parse failure returns an empty string.
     */
    public static String timeAgo(Context context, String created) {
        Date created_at;
        try {
            boolean hasZone = created.contains("Z");
            if(hasZone){
                created_at = new Iso8601DateFormat().parse(created);
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                dateFormat.setTimeZone(TimeZone.getTimeZone(Time.getCurrentTimezone()));
                created_at = dateFormat.parse(created);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        Calendar calendar2 = new GregorianCalendar();
        calendar2.setTime(created_at);

        Time now = new Time(Time.getCurrentTimezone());
        now.setToNow();
        // toMillis gives absolute epoch milliseconds, so the device zone does not shift the
        // difference.
        long nowMillis = now.toMillis(true);

        Date current = new Date();
        current.setTime(nowMillis);
        long dateDiff = current.getTime() - created_at.getTime();
        // Example: a difference of 5,580,000 ms gives hours 1 and mins 33, shown as 1h 33m ago;
        // 90,000 ms gives 1 m ago. Anything under a minute, and any future timestamp, falls
        // through to the just-now string.
        long hours = (int) (dateDiff / (1000 * 60 * 60));
        long mins = (dateDiff - (hours * 1000 * 60 * 60)) / (1000 * 60);
        if (dateDiff < 24 * 60 * 60 * 1000) {
            if (hours > 0)
                return hours + "h " + mins + "m ago";
            else if (mins > 0)
                return mins + " m ago";
            else
                return context.getString(R.string.inbox_text_just_now);
        } else {
            // Older than 24 hours: shows month, day and 12-hour time with a leading space, in the
            // device zone.
            return (String) DateFormat.format(" MMM dd, hh:mm a", created_at);
        }
    }

    /**
     * Counts whole days from YearProvider's current date back to created, truncated toward zero.
     * Unparseable input counts from the epoch and so gives a very large number.
     */
    public static int daysSince(String created) {
        Date today = YearProvider.getCurrentDate();
        long time = parseTimeMillis(created);
        long days = (today.getTime() - time)/(24 * 60 * 60 * 1000);
        return (int) days;
    }
}
