/*
 * Static date helpers: the device clock's current year and date, lenient string parsing that
 * yields null on failure, shifting a date by seconds, and English text for the gap between two
 * dates.
 */
package com.mingle.global.util.date;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class YearProvider {
    /**
     * !!!CURRENTLY IT RELIES ON DEVICE TIME!!!
     */
    public static int getCurrentYear(){
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * !!!CURRENTLY IT RELIES ON DEVICE TIME!!!
     */
    public static Date getCurrentDate(){
        return new Date();
    }

    public static Date parseDate(String date, String dtStart){
        Date result = null;
        try {
            try {
                DateFormat simpleDateFormat;
                // Any string containing a 'Z' is parsed as ISO 8601 and dtStart is ignored; all
                // others use dtStart as a SimpleDateFormat pattern.
                if (date.contains("Z")) {
                    simpleDateFormat = new Iso8601DateFormat();
                } else {
                    simpleDateFormat = new SimpleDateFormat(dtStart);
                }
                // A parse failure, a null date or a bad pattern is caught and printed, so the
                // method returns null instead of throwing.
                result = simpleDateFormat.parse(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Throwable ignored) {

        }
        return result;
    }

    public static Date addSeconds(Date currentDate, long seconds) {
        long millis = currentDate.getTime() + (seconds * 1000);
        return new Date(millis);
    }

    public static String formatRelativeTime(Date oldDate, Date currentDate){
        // Positive when oldDate is later than currentDate, and only then is " ago" appended.
        long diff = oldDate.getTime() - currentDate.getTime();

        if (diff > 0){
            return formatDuration(diff) + " ago";
        }
        else {
            return formatDuration(-diff);
        }

    }

    //1 minute = 60 seconds
    //1 hour = 60 x 60 = 3600
    //1 day = 3600 x 24 = 86400
    private static String formatDuration(long duration) {
        long minutes;
        long hours;
        long days;

        minutes = 60*1000;
        hours = 60 * minutes;
        days = 24 * hours;

        // Example: 90,061,000 ms is 1 day of 86,400,000 with 3,661,000 left, which is 1 hour with
        // 61,000 left, which is 1 minute, giving "1day(s) 1hour(s) 1 min(s)".
        long daysTime = (int) (((duration / days)));
        long hoursTime = (int) (((duration - daysTime * days) / hours));
        long minutesTime = (int) (((duration - daysTime * days - hoursTime * hours) / minutes));

        String result;

        String minutesString = Long.toString(minutesTime) + " min(s)";
        String hoursString = hoursTime + "hour(s) " + minutesString;
        String daysString = daysTime + "day(s) " + hoursString;

        // Starts from the largest non-zero unit and keeps the smaller ones even at zero, so
        // 7,200,000 ms gives "2hour(s) 0 min(s)"; anything under 60,000 ms gives "a few seconds".
        if (daysTime > 0) {
            result = daysString;
        }
        else{
            if (hoursTime > 0){
                result = hoursString;
            }
            else{
                if (minutesTime > 0){
                    result = minutesString;
                }
                else{
                    result = "a few seconds";
                }
            }
        }

        return result;
    }
}
