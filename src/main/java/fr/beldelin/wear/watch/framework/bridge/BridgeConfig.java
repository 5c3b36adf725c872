/*
 * Stores each config key as a string preference and reads the typed values that the rest of the
 * face uses. parse turns a preset string into ordered pairs. setAll writes all of those pairs,
 * while setMissing writes only the keys that are not stored yet. toString writes the stored keys
 * back in the same format, sorted by key. Numeric getters read missing or non-numeric values as 0.
 * Boolean getters are true for any non-zero number.
 */
package fr.beldelin.wear.watch.framework.bridge;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The watch face's config, every preset key, kept in the application's preferences. It reads and
 * writes the preset format: KEY=VALUE pairs, each ending with a semicolon.
 */
public class BridgeConfig {
    private static final String PREFS = "config";
    private final SharedPreferences mPrefs;

    public BridgeConfig(Context context) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The pairs of a KEY=VALUE; string in their order; a part without a key is skipped. */
    public static Map<String, String> parse(String pairs) {
        Map<String, String> values = new LinkedHashMap<>();
        // Example: "A=1;B=x=y; C=2;=3" gives A→"1", B→"x=y" (split at the first '='), C→"2" (key
        // trimmed, value not), and "=3" is dropped because its '=' is at index 0. A repeated key
        // keeps its first position but takes the last value.
        for (String pair : pairs.split(";")) {
            int equals = pair.indexOf('=');
            if (equals > 0) values.put(pair.substring(0, equals).trim(), pair.substring(equals + 1));
        }
        return values;
    }

    public void setAll(String pairs) {
        // One editor and one apply, so a whole preset is written as a single change.
        SharedPreferences.Editor editor = mPrefs.edit();
        for (Map.Entry<String, String> pair : parse(pairs).entrySet()) {
            editor.putString(pair.getKey(), pair.getValue());
        }
        editor.apply();
    }

    public void set(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public String get(String key, String defaultValue) {
        return mPrefs.getString(key, defaultValue);
    }

    /** The value as a number; 0 when it is missing or not a number. */
    public int getInt(String key) {
        try {
            // The default "0" makes a missing key read as 0. A stored "abc" also gives 0 through
            // the catch.
            return Integer.parseInt(get(key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Sets the pairs whose keys were never set, so that a missing key reads as in the pairs. */
    public void setMissing(String pairs) {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (Map.Entry<String, String> pair : parse(pairs).entrySet()) {
            // Keys already stored keep their values. At startup this fills in the defaults without
            // undoing the user's choices.
            if (!mPrefs.contains(pair.getKey())) editor.putString(pair.getKey(), pair.getValue());
        }
        editor.apply();
    }

    public Map<String, String> getAll() {
        // A TreeMap sorts by key, so toString gives the same string for the same settings whatever
        // order they were written in.
        Map<String, String> values = new TreeMap<>();
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return values;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> pair : getAll().entrySet()) {
            out.append(pair.getKey()).append('=').append(pair.getValue()).append(';');
        }
        return out.toString();
    }

    private boolean is(String key) {
        // Any non-zero number counts as on, including "2" or "-1". A missing key counts as off.
        return getInt(key) != 0;
    }

    public int getAmbientFull() { return getInt("AMBIENT_FULL"); }
    public boolean getLeadingZero() { return is("LEADING_ZERO"); }
    public int getSecondTimezone() { return getInt("TIMEZONE"); }
    public boolean getDigitalAmb() { return is("DIGITALAMB"); }
    public boolean getTwelveMode() { return is("TWELVE_MODE"); }
    public boolean getDateAmb() { return is("DATEAMB"); }
    public boolean getSmallDate() { return is("SMALL_DATE"); }
    public boolean getForcedUsDate() { return is("FORCED_US_DATE"); }
    public boolean getDisplaySecondDots() { return is("SECOND_DOTS"); }
    public boolean getBatteryAmb() { return is("BATTERYAMB"); }
    public boolean getHideBattW() { return is("WIDGET_HIDE_BATTERY_W"); }
    public boolean getHideBattM() { return is("WIDGET_HIDE_BATTERY_M"); }
    public int getSmoothAnim() { return getInt("SMOOTH_ANIM"); }
    public boolean getShortcutHide() { return is("SHORTCUT_HIDE"); }
    public boolean getAmbientDeco() { return is("AMBIENT_DECO"); }
    public boolean getLockerActivated() { return is("LOCKER"); }
    public boolean getNeedles() { return is("NEEDLES"); }
    public boolean getNeedlesAmb() { return is("NEEDLESAMB"); }
    public String getWfName() { return get("DRIVER_NAME", ""); }
    public boolean getBrandName() { return is("BRAND_NAME"); }
}
