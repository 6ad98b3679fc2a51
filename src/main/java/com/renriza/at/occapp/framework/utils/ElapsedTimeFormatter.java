/*
 * Turns a millisecond duration into a clock-style string of hours, minutes and seconds.
 */
package com.renriza.at.occapp.framework.utils;

import androidx.annotation.NonNull;

import java.util.Locale;

public class ElapsedTimeFormatter {

    private static final String FORMAT_HHMMSS = "%1$02d:%2$02d:%3$02d";
    private static final String FORMAT_HHMM = "%1$02d:%2$02d";
    private static final String FORMAT_HHHMMSS = "%1$03d:%2$02d:%3$02d";

    @NonNull
    public static String formatElapsedTimeToHHHMMSS(final long elapsedMillis) {
        long seconds = elapsedMillis / 1000;
        // Negative durations clamp to zero, giving 00:00:00.
        if (seconds < 0) {
            seconds = 0;
        }
        long hours = 0;
        if (seconds >= 3600) {
            hours = seconds / 3600;
            seconds -= hours * 3600;
        }
        long minutes = 0;
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds -= minutes * 60;
        }
        // Hours widen to three digits past 99: 360000000 ms is 100 hours and formats as 100:00:00.
        // Locale.US keeps the digits ASCII.
        return hours > 99 ? String.format(Locale.US, FORMAT_HHHMMSS, hours, minutes, seconds) :
                String.format(Locale.US, FORMAT_HHMMSS, hours, minutes, seconds);
    }
}
