/*
 * Turns milliseconds into a clock string, truncating to whole seconds and zero-padding every field
 * except the first.
 */
package com.CyleRia.AghaniWarda;

/**
 * Formats a player position or duration in milliseconds as the screens show time: "m:ss"
 * ("0:00", "3:07"), and "h:mm:ss" from one hour up.
 */
class TimeFormatter {

    static String format(int millis) {
        // Integer division drops the remainder, so 1999 ms shows as "0:01".
        int seconds = millis / 1000;
        int minutes = seconds / 60;
        if (minutes < 60) {
            return minutes + ":" + twoDigits(seconds % 60);
        }
        // Example: 3725000 ms gives 3725 s and 62 min, so "1:02:05"; the hour is not padded.
        return minutes / 60 + ":" + twoDigits(minutes % 60) + ":" + twoDigits(seconds % 60);
    }

    private static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
