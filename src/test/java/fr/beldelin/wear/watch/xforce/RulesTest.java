/*
 * Pins the behaviour these screens rely on, running under Robolectric. The cases cover
 * BridgeConfig's preset parsing and storage, the battery picture chosen for a level, date and
 * widget text formatting, and the touch box of an interactive area.
 */
package fr.beldelin.wear.watch.xforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import fr.beldelin.wear.watch.framework.WidgetFormatter;
import fr.beldelin.wear.watch.framework.bridge.BridgeBattery;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.bridge.BridgeData;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveArea;
import fr.beldelin.wear.watch.framework.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

/** The rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void thePresetFormatKeepsOrderTextAndSkipsPartsWithoutAKey() {
        // Parts with an empty key ("=9") or with no '=' ("junk") are dropped. A value keeps
        // everything after the first '=' ("a=b"), the order of keys is kept, and the trailing ';'
        // adds nothing.
        Map<String, String> pairs = BridgeConfig.parse("B=2;DRIVER_NAME=X-FORCE;=9;junk;A=-1;URL=a=b;");
        assertEquals(Arrays.asList("B", "DRIVER_NAME", "A", "URL"), Arrays.asList(pairs.keySet().toArray()));
        assertEquals("X-FORCE", pairs.get("DRIVER_NAME"));
        assertEquals("a=b", pairs.get("URL"));

        BridgeConfig config = new BridgeConfig(RuntimeEnvironment.getApplication());
        config.setAll("B=2;DRIVER_NAME=X-FORCE;A=-1;");
        // toString writes the keys sorted (A, B, DRIVER_NAME), each pair ending in ';', whatever
        // order they were set in.
        assertEquals("A=-1;B=2;DRIVER_NAME=X-FORCE;", config.toString());
        assertEquals(-1, config.getInt("A"));
        // A value that is not a number reads as 0, the same as a key that was never set.
        assertEquals(0, config.getInt("DRIVER_NAME"));
        assertEquals(0, config.getInt("MISSING"));
    }

    @Test
    public void theBatteryPictureFollowsTheLevel() {
        Application app = RuntimeEnvironment.getApplication();
        // Data id 18 yields a BridgeBattery, as the cast requires.
        BridgeBattery battery = (BridgeBattery) BridgeData.get(app, 18);
        battery.setBitmapArray(app.getResources().obtainTypedArray(R.array.battw_arrays));
        // No picture exists until a level has been set.
        assertNull(battery.getBitmapBattery());
        // Each pair is {level, picture index}. The four pairs fit the level divided by 10 and
        // rounded down: 9 gives 0, 55 gives 5, 100 gives 10.
        int[][] levels = {{0, 0}, {9, 0}, {55, 5}, {100, 10}};
        for (int[] level : levels) {
            battery.setValue(level[0]);
            // A fresh array is obtained for each level and recycled after its bitmap is read.
            TypedArray pictures = app.getResources().obtainTypedArray(R.array.battw_arrays);
            Bitmap expected = ((BitmapDrawable) pictures.getDrawable(level[1])).getBitmap();
            pictures.recycle();
            assertTrue("level " + level[0], expected.sameAs(battery.getBitmapBattery()));
        }
    }

    @Test
    public void datesAndWidgetsReadAsTheySay() {
        Locale locale = Locale.getDefault();
        // With a French default locale the weekday is still expected among the English
        // abbreviations. The finally block restores the locale so later tests are unaffected.
        Locale.setDefault(Locale.FRANCE);
        try {
            String weekday = Utils.getWatchDate(true, true, false);
            assertTrue(weekday, Arrays.asList("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun").contains(weekday));
            // The last flag only upper-cases the month name; otherwise the text is the same.
            assertEquals(Utils.getWatchJustMonth(false, false, false).toUpperCase(Locale.FRANCE), Utils.getWatchJustMonth(false, false, true));
        } finally {
            Locale.setDefault(locale);
        }
        // Each word gets an upper-case first letter and a lower-cased rest.
        assertEquals("Hello World", Utils.toCamelCase("hELLO wORLD"));

        WidgetFormatter formatter = new WidgetFormatter();
        formatter.addFormatter(0, "%s°%s");
        // Formatter 0 fills both %s with the value and the unit, giving "12°C".
        assertEquals("12°C", formatter.format(0, 12, "C"));
        // Id 11 has no formatter added, and the value comes back as its plain digits.
        assertEquals("5432", formatter.format(11, 5432));
    }

    @Test
    public void aTapCountsWithinTheTouchSize() {
        InteractiveArea area = new InteractiveArea(RuntimeEnvironment.getApplication());
        // Both asserts fit a 40-unit square around (300,300) with its edges included. (320,280)
        // lies on a corner, at dx = dy = 20, and counts. (321,300) is 21 to the right and does not
        // count, although it is closer to the centre than that corner.
        area.setAreaParameters(300, 300, 0.5f, 40, 0.5f);
        assertTrue(area.isTapped(320, 280));
        assertFalse(area.isTapped(321, 300));
    }
}
