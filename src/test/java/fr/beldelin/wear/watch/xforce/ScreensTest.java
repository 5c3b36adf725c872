/*
 * Runs the companion screens the way a user would, under Robolectric: the first-start redirect to
 * the welcome, the preview's colours and texts in both modes, setting and shortcut dialogs,
 * presets, the ad banner, and the hand toggle with its locker. The helpers build a config screen
 * with the welcome marked as seen, then idle the main looper so posted work runs. Preview pixels
 * are read at points of the 600-unit design, and drawn strings are collected through a recording
 * Canvas. List rows are clicked, and their summary text is read back. Taps go through Start.tap,
 * and results are checked against BridgeConfig and the default shared preferences.
 */
package fr.beldelin.wear.watch.xforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The screens, as a user runs them: first start, welcome, preview, settings, presets, taps. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The panel's expected ARGB colours. As signed ints, AMBER (0xFFFFB300) equals -19712, the
     * value stored for BG_COLOR further down.
     */
    static final int CYAN_900 = 0xFF006064;
    static final int AMBER = 0xFFFFB300;

    /** The config screen of a start after the welcome, created but not yet shown. */
    static ActivityController<WatchFaceCompanionConfigActivity> createConfigScreen() {
        // Without this flag, the config screen finishes and starts the welcome instead, as the
        // first-start case shows.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(WelcomeActivity.KEY_WELCOME_SEEN, true).apply();
        return Robolectric.buildActivity(WatchFaceCompanionConfigActivity.class).create();
    }

    static WatchFaceCompanionConfigActivity configScreen() {
        // Runs the full lifecycle up to visible, then idles the main looper so work posted during
        // start-up, such as the preview's first tick, has run.
        WatchFaceCompanionConfigActivity activity = createConfigScreen().start().postCreate(null).resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static WatchFaceView preview(WatchFaceCompanionConfigActivity activity) {
        // The preview is the first child of the R.id.preview container.
        return (WatchFaceView) ((ViewGroup) activity.findViewById(R.id.preview)).getChildAt(0);
    }

    /** The colour the preview shows at a point of the 600-unit design. */
    static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Scales design units to pixels with integer division; on a 300-pixel view, (372,406)
        // reads pixel (186,203).
        return bitmap.getPixel(x * view.getWidth() / 600, y * view.getHeight() / 600);
    }

    /** A point of the digital panel, where BG_COLOR shows, read with the hands hidden, as they sweep over it. */
    static int panel(View view) {
        // The centre tap hides the hands and the second tap shows them again, so the view is left
        // as it was found. This holds only while the locker is off or unlocked.
        Start.tap(view, 300, 300);
        int colour = pixel(view, 372, 406);
        Start.tap(view, 300, 300);
        return colour;
    }

    static void click(ListView list, int position) {
        // The row view passed is built fresh by the adapter, and the item id passed equals the
        // position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String row(WatchFaceCompanionConfigActivity activity, int position) {
        ListView settings = activity.findViewById(R.id.settings);
        // text2 is the row's summary line, where the chosen value's name appears.
        return ((TextView) settings.getAdapter().getView(position, null, settings).findViewById(android.R.id.text2)).getText().toString();
    }

    @Test
    public void firstStartShowsTheWelcomeWhoseButtonOpensTheConfigScreen() {
        // On a first start the config screen finishes itself and its next started activity is the
        // welcome.
        WatchFaceCompanionConfigActivity first = Robolectric.setupActivity(WatchFaceCompanionConfigActivity.class);
        Intent welcome = shadowOf(first).getNextStartedActivity();
        assertTrue(first.isFinishing());
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        assertEquals("X-Force", ((TextView) activity.findViewById(R.id.welcome_name)).getText().toString());
        // The start button records the flag, so the second setup below stays open instead of
        // finishing.
        activity.findViewById(R.id.welcome_start).performClick();
        assertEquals(WatchFaceCompanionConfigActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        WatchFaceCompanionConfigActivity again = Robolectric.setupActivity(WatchFaceCompanionConfigActivity.class);
        assertFalse(again.isFinishing());
        assertEquals("X-Force watch face", again.getTitle().toString());
    }

    @Test
    public void previewShowsTheDefaultPresetAndSwitchesToAmbient() {
        WatchFaceCompanionConfigActivity activity = configScreen();
        assertEquals("X-FORCE", new BridgeConfig(activity).getWfName());
        WatchFaceView preview = preview(activity);
        assertEquals(CYAN_900, panel(preview));

        // The first click turns the panel black; the second click brings back the default colour.
        activity.findViewById(R.id.ambient).performClick();
        assertEquals(0xFF000000, panel(preview));
        activity.findViewById(R.id.ambient).performClick();
        assertEquals(CYAN_900, panel(preview));
    }

    /** The texts the preview draws. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only the drawText(String, float, float, Paint) overload is recorded; text drawn through
        // other overloads is not captured.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    @Test
    public void theDigitalTimeFollowsTheTwelveHourModeAndShowsTheSecondZone() {
        WatchFaceCompanionConfigActivity activity = configScreen();
        BridgeConfig config = new BridgeConfig(activity);
        // In these asserts, zone 3 is the one whose label ends in "NEW Y".
        config.set("TIMEZONE", "3");
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        List<String> texts = texts(preview(activity));
        // Converts to the 12-hour clock: 0 becomes 12, 15 becomes 3, and 12 stays 12. Both "AM"
        // and "PM" must appear among the drawn texts.
        assertTrue(texts.containsAll(Arrays.asList("AM", "PM", String.valueOf(hour == 0 ? 12 : hour > 12 ? hour - 12 : hour))));
        // Matches a second-zone text such as "3:07 PM - NEW Y" or "11:45 AM - NEW Y".
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.matches("1?\\d:\\d\\d [AP]M - NEW Y")));

        // A value of 0 turns off twelve-hour mode: "AM" must be gone, and the hour shows as is,
        // for example 15.
        config.set("TWELVE_MODE", "0");
        texts = texts(preview(activity));
        assertFalse(texts.contains("AM"));
        assertTrue(texts.contains(String.valueOf(hour)));
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.matches("\\d?\\d:\\d\\d - NEW Y")));
    }

    @Test
    public void aSettingIsSavedShownInItsRowAndInThePreview() {
        WatchFaceCompanionConfigActivity activity = configScreen();
        click(activity.findViewById(R.id.settings), 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Row 9 of the colour dialog is Amber, stored as -19712, which is AMBER read as a signed
        // int.
        click(dialog.getListView(), 9);

        assertEquals(-19712, new BridgeConfig(activity).getInt("BG_COLOR"));
        assertEquals("Amber", row(activity, 0));
        assertEquals(AMBER, panel(preview(activity)));
    }

    @Test
    public void theCustomShortcutKeepsItsText() {
        WatchFaceCompanionConfigActivity activity = configScreen();
        // Settings row 11 is a shortcut. Row 9 of its dialog is Custom, which opens a second
        // dialog asking for text.
        click(activity.findViewById(R.id.settings), 11);
        click(ShadowAlertDialog.getLatestAlertDialog().getListView(), 9);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("Home");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        BridgeConfig config = new BridgeConfig(activity);
        // The typed text is saved under CUSTOM_SHORTCUT_VALUE1, and the choice (9) under
        // SHORTCUT_TRIGHT.
        assertEquals("Home", config.get("CUSTOM_SHORTCUT_VALUE1", ""));
        assertEquals(9, config.getInt("SHORTCUT_TRIGHT"));
        assertEquals("Custom", row(activity, 11));
    }

    @Test
    public void aPresetAppliesEveryPair() {
        WatchFaceCompanionConfigActivity activity = configScreen();
        // The presets sit in a fragment whose list has the id android.R.id.list.
        ListView presets = activity.getFragmentManager().findFragmentById(R.id.presets).getView().findViewById(android.R.id.list);
        click(presets, 4);

        BridgeConfig config = new BridgeConfig(activity);
        // -8595 is 0xFFFFDE6D as a signed int, the same colour the panel is expected to show
        // below.
        assertEquals(-8595, config.getInt("BG_COLOR"));
        assertEquals(7, config.getInt("BACKGROUND_IDX"));
        // Applying the preset leaves the watch face name as X-FORCE.
        assertEquals("X-FORCE", config.getWfName());
        assertEquals("Yellow", row(activity, 0));
        assertEquals("Red", row(activity, 3));
        assertEquals(0xFFFFDE6D, panel(preview(activity)));
    }

    @Test
    public void theBannerIsAnAdSpace() {
        WatchFaceCompanionConfigActivity activity = configScreen();
        TextView banner = (TextView) ((ViewGroup) activity.findViewById(R.id.ad_banner)).getChildAt(0);
        // The banner shows the placeholder ad unit id text.
        assertTrue(banner.getText().toString().contains("YOUR_AD_UNIT_ID"));
    }

    @Test
    public void theToggleHidesTheHandsUnlessLocked() {
        WatchFaceCompanionConfigActivity activity = configScreen();
        WatchFaceView preview = preview(activity);
        // The centre pixel with the hands shown. Hiding them must change it, and the toggle state
        // is stored as KEY_TOGGLE.
        int hub = pixel(preview, 300, 300);
        Start.tap(preview, 300, 300);
        assertNotEquals(hub, pixel(preview, 300, 300));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("KEY_TOGGLE", false));
        Start.tap(preview, 300, 300);
        assertEquals(hub, pixel(preview, 300, 300));

        // With LOCKER at 1, the tap at (390,440) hits the locker and locks. The centre tap that
        // follows is then ignored, so KEY_TOGGLE stays false while KEY_LOCKER is true.
        new BridgeConfig(activity).set("LOCKER", "1");
        Start.tap(preview, 390, 440);
        Start.tap(preview, 300, 300);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("KEY_TOGGLE", false));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("KEY_LOCKER", false));
        // Unlocking makes the centre tap work again.
        Start.tap(preview, 390, 440);
        Start.tap(preview, 300, 300);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("KEY_TOGGLE", false));
    }
}
