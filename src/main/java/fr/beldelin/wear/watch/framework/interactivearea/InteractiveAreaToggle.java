/*
 * A boolean preference under one key, read each time through get and flipped by toggle; both use
 * the default shared preferences, so every toggle built with the same key shares one state.
 */
package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * An on/off state that a tap flips, kept in the preferences under its key.
 */
public class InteractiveAreaToggle extends InteractiveArea {
    private final String mKey;

    public InteractiveAreaToggle(Context context, String key) {
        super(context);
        mKey = key;
    }

    @SuppressWarnings("deprecation")
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public boolean get() {
        // False until the key has been toggled once.
        return prefs().getBoolean(mKey, false);
    }

    public void toggle() {
        // Reads the current state, then writes its opposite. apply writes asynchronously.
        prefs().edit().putBoolean(mKey, !get()).apply();
    }
}
