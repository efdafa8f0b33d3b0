package com.ralvavan.afdptemplatemodule.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The one date format of the dates the module stores as strings (last readings). Fixed width, so
 * the stored strings sort like the dates.
 */
public class KioskDateUtils {

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    public static String getStringFromDate(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    public static Date getDatefromString(String date) throws ParseException {
        if (date == null) {
            throw new ParseException("No date", 0);
        }
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
    }
}
