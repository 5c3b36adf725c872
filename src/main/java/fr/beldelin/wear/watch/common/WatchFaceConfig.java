/*
 * Holds the shared string keys under which the watch face's settings are stored: colors, the
 * second hand, the background choice, four corner shortcuts and three widget slots. It also holds
 * a public key split into three strings.
 */
package fr.beldelin.wear.watch.common;

public class WatchFaceConfig {
    /**
     * Each value repeats its constant's name, and all sixteen values differ from one another.
     */
    public static final String KEY_BG_COLOR = "BG_COLOR";
    public static final String KEY_ELEMENTS_COLOR = "ELEMENTS_COLOR";
    public static final String KEY_DIGIT_TEXT_COLOR = "DIGIT_TEXT_COLOR";
    public static final String KEY_BG_BLEND_COLOR = "BG_BLEND_COLOR";
    public static final String KEY_SECOND_HAND = "SECOND_HAND";
    public static final String KEY_WIDGETS_COLOR = "WIDGETS_COLOR";
    public static final String KEY_BACKGROUND_SW = "BACKGROUND_SW";
    public static final String KEY_BACKGROUND_COL = "BACKGROUND_COL";
    public static final String KEY_BACKGROUND_IDX = "BACKGROUND_IDX";
    public static final String KEY_SHORTCUT_TLEFT = "SHORTCUT_TLEFT";
    public static final String KEY_SHORTCUT_BLEFT = "SHORTCUT_BLEFT";
    public static final String KEY_SHORTCUT_TRIGHT = "SHORTCUT_TRIGHT";
    public static final String KEY_SHORTCUT_BRIGHT = "SHORTCUT_BRIGHT";
    public static final String KEY_WIDGET_LEFT = "WIDGET_LEFT";
    public static final String KEY_WIDGET_CENTER = "WIDGET_CENTER";
    public static final String KEY_WIDGET_RIGHT = "WIDGET_RIGHT";

    /**
     * The key is held as three separate parts in public static fields that are not final, so any
     * code may reassign them at run time.
     */
    public static String base64EncodedPublicKey1 = "YOUR_BASE64_PUBLIC_KEY_PART1";
    public static String base64EncodedPublicKey2 = "YOUR_BASE64_PUBLIC_KEY_PART2";
    public static String base64EncodedPublicKey3 = "YOUR_BASE64_PUBLIC_KEY_PART3";
}
