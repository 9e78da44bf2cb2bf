/*
 * Formats epoch milliseconds by the pattern in the US locale, with a new formatter per call.
 */
package com.draviza.sdk.c;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting.
 */
public class TimeFormat {
    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }
}
