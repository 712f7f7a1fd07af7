/*
 * All three methods format the current time in the device's default time zone. Locale.US keeps the
 * digits ASCII whatever the device language, so stored values compare as plain strings.
 */
package com.qihoo.haosou.msearchpublic.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Today's date as yyyy-MM-dd, the form the once-a-day checks store and compare.
 */
public class DateUtil {

    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String getToday() {
        return getCurrentDate();
    }

    public static String formatToday() {
        return getCurrentDate();
    }
}
