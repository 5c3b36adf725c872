package fr.beldelin.wear.watch.framework.utils;

import android.graphics.Paint;

import java.util.Calendar;
import java.util.Locale;

public class Utils {
    public static float getWidthFromString(String text, Paint paint) {
        return paint.measureText(text);
    }

    /** The day of the month, without a leading zero. */
    public static String getWatchJustDay() {
        return String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    /** The weekday's name: short when small, in English when forcedUs, else in the device's language. */
    public static String getWatchDate(boolean small, boolean forcedUs, boolean upper) {
        return name(Calendar.DAY_OF_WEEK, small, forcedUs, upper);
    }

    /** The month's name, by the same rules as the weekday's. */
    public static String getWatchJustMonth(boolean small, boolean forcedUs, boolean upper) {
        return name(Calendar.MONTH, small, forcedUs, upper);
    }

    private static String name(int field, boolean small, boolean forcedUs, boolean upper) {
        Locale locale = forcedUs ? Locale.US : Locale.getDefault();
        String name = Calendar.getInstance(locale).getDisplayName(field, small ? Calendar.SHORT : Calendar.LONG, locale);
        return upper ? name.toUpperCase(locale) : name;
    }

    /** Each word with its first letter in upper case and the rest in lower case. */
    public static String toCamelCase(String text) {
        StringBuilder out = new StringBuilder(text.length());
        boolean start = true;
        for (char c : text.toCharArray()) {
            out.append(start ? Character.toUpperCase(c) : Character.toLowerCase(c));
            start = Character.isWhitespace(c);
        }
        return out.toString();
    }
}
