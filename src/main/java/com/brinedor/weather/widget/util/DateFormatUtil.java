package com.brinedor.weather.widget.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {

    /**
     * The short weekday name, such as "Mon", of a Unix time in seconds.
     */
    public static String formatWeekday(long seconds) {
        // Date takes milliseconds. The weekday follows the device's default time zone and locale.
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(new Date(seconds * 1000));
    }
}
