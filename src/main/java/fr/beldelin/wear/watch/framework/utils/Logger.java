/*
 * Forwards debug messages to Android's log under the given tag.
 */
package fr.beldelin.wear.watch.framework.utils;

import android.util.Log;

public class Logger {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
