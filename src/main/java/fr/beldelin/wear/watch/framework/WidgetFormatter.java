package fr.beldelin.wear.watch.framework;

import android.util.SparseArray;

/**
 * The text format of each widget type; a type with none uses "%s".
 */
public class WidgetFormatter {
    private final SparseArray<String> mFormats = new SparseArray<>();

    public void addFormatter(int type, String format) {
        mFormats.put(type, format);
    }

    public String format(int type, Object... args) {
        return String.format(mFormats.get(type, "%s"), args);
    }
}
