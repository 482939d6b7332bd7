package fr.beldelin.wear.watch.framework.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the painters.
 */
public final class Utils {
    private Utils() {
    }

    /**
     * Today's date as the dial shows it, in upper case: day name, then day and month.
     *
     * @param small    short day and month names (THU 17 DEC) instead of full ones
     * @param european day before month (THURSDAY 17 DECEMBER) instead of after (THURSDAY DECEMBER 17)
     * @param forcedUs US English names whatever the device's language
     * @return the date string
     */
    public static String getFullWatchDate(boolean small, boolean european, boolean forcedUs) {
        Locale locale = forcedUs ? Locale.US : Locale.getDefault();
        String day = small ? "EEE" : "EEEE";
        String month = small ? "MMM" : "MMMM";
        String pattern = european ? day + " d " + month : day + " " + month + " d";
        return new SimpleDateFormat(pattern, locale).format(new Date()).toUpperCase(locale);
    }
}
