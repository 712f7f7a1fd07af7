/*
 * Holds the app start time as a mutable static field.
 */
package com.qihoo.haosou.msearchpublic.config;

public class AppConstants {
    /** When the app started, in seconds since the epoch; 0 until it is recorded. */
    public static long startTimeSeconds = 0;
}
