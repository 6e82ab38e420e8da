package com.fennolor.lib.utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers of the libraries.
 */
public final class CtUtilityTime {

    private CtUtilityTime() {
    }

    /** The time (ms since the epoch) in the given SimpleDateFormat pattern, local time zone. */
    public static String getDateTimeString(long timeMs, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timeMs));
    }
}
