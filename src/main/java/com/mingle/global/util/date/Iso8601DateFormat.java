/*
 * Adapts Iso8601Converter to the DateFormat API so callers expecting a DateFormat, such as
 * parseDate in YearProvider, can handle ISO 8601 text. Every instance points its inherited
 * calendar and numberFormat fields at the same two static objects.
 */
package com.mingle.global.util.date;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Iso8601DateFormat extends DateFormat {
    private static Calendar sharedCalendar = new GregorianCalendar();
    private static NumberFormat sharedNumberFormat = new DecimalFormat();

    public Iso8601DateFormat() {
        this.numberFormat = sharedNumberFormat;
        this.calendar = sharedCalendar;
    }

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
        toAppendTo.append(Iso8601Converter.format(date));
        return toAppendTo;
    }

    @Override
    public Date parse(String string, ParsePosition position) {
        // Reports the whole input as consumed so DateFormat.parse(String) accepts the result.
        position.setIndex(string.length());
        return Iso8601Converter.parse(string);
    }

    @Override
    public Object clone() {
        return this;
    }
}
