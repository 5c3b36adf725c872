/*
 * Checks, under Robolectric, both directions of the phone-watch link: the config reaches only
 * nodes that advertise the wear capability, a watch message fills the preview and the bridge data,
 * and the phone's battery and weather show on screen and go to the watch. Watches are in-memory
 * nodes on the app's message client, and each node's received list is read back to see what was
 * sent. Weather comes from one local server process that the whole class shares.
 */
package fr.beldelin.wear.watch.xforce;

import static fr.beldelin.wear.watch.xforce.ScreensTest.configScreen;
import static fr.beldelin.wear.watch.xforce.ScreensTest.createConfigScreen;
import static fr.beldelin.wear.watch.xforce.ScreensTest.pixel;
import static fr.beldelin.wear.watch.xforce.ScreensTest.preview;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.bridge.BridgeData;
import fr.beldelin.wear.watch.frameworkmobile.WatchLink;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** The link with the watch, both ways, and the phone's own data: battery and weather. */
@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {
    private static Process sOwm;
    private static String sOwmUrl;

    @BeforeClass
    public static void startWeatherServer() throws Exception {
        int port;
        // Port 0 lets the system pick a free port, and the socket is closed at once so that the
        // server process can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The relative source path needs the project root as the working directory, and stderr is
        // merged so that a failed start still reaches the readLine below.
        sOwm = new ProcessBuilder("java", "stubs/owm/OwmServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        // Blocks until the server prints its first line, so no test sends a request before the
        // server listens.
        new BufferedReader(new InputStreamReader(sOwm.getInputStream())).readLine();
        sOwmUrl = "http://127.0.0.1:" + port;
    }

    @AfterClass
    public static void stopWeatherServer() {
        sOwm.destroy();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Node watch(String... capabilities) {
        // The node id comes from the capability count, so a watch with one capability is watch1
        // and a bare one is watch0.
        return Wearable.getMessageClient(app()).connectNode("watch" + capabilities.length, capabilities);
    }

    private static Map<String, String> last(Node node) {
        // Parses the newest message the node received as UTF-8 config text; if the node received
        // nothing, get(-1) throws.
        return BridgeConfig.parse(new String(node.received.get(node.received.size() - 1).getData(), StandardCharsets.UTF_8));
    }

    private static Object[] value(int type) {
        return BridgeData.get(app(), type).getArgs();
    }

    @Test
    public void theConfigGoesToEveryWatchWithTheCapability() {
        Node watch = watch(app().getString(R.string.capabilityWear));
        Node other = watch();
        WatchFaceCompanionConfigActivity activity = configScreen();
        assertEquals("-16752540", last(watch).get("BG_COLOR"));

        ListView presets = activity.getFragmentManager().findFragmentById(R.id.presets).getView().findViewById(android.R.id.list);
        ScreensTest.click(presets, 4);
        // Choosing the fifth preset sends the full config again, equal to what is stored, not just
        // the changed keys.
        assertEquals(new BridgeConfig(activity).getAll(), last(watch));
        assertEquals("-8595", last(watch).get("BG_COLOR"));
        assertTrue(other.received.isEmpty());
    }

    @Test
    public void theWatchDataShowsInThePreview() {
        watch(app().getString(R.string.capabilityWear));
        WatchFaceCompanionConfigActivity activity = configScreen();
        assertEquals(0xFF000000, pixel(preview(activity), 20, 20));

        Wearable.getMessageClient(app()).sendFromNode("watch1", WatchLink.PATH,
                "ROUND=0;BATT_WATCH=40;STEPS=5432;DISTANCE=3200;LOW_BIT=1;BURN_IN=0;".getBytes(StandardCharsets.UTF_8));
        // Runs the work queued on the main looper, so the preview and values reflect the message
        // before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(0xFF000000, pixel(preview(activity), 20, 20));
        assertArrayEquals(new Object[]{40}, value(18));
        assertArrayEquals(new Object[]{5432}, value(11));
        assertArrayEquals(new Object[]{"3.2", "km"}, value(10));
        WatchLink link = ((MobileApplication) app()).getWatchLink();
        assertTrue(link.isLowBit());
        assertFalse(link.isBurnIn());

        new BridgeConfig(app()).set("DISTANCE_UNIT", "1");
        link.updateDistance();
        // Once updateDistance runs, the stored 3200 m shows in miles: about 1.99 mi, printed as
        // 2.0.
        assertArrayEquals(new Object[]{"2.0", "mi"}, value(10));
    }

    @Test
    public void thePhoneBatteryShowsAndGoesToTheWatch() {
        Node watch = watch(app().getString(R.string.capabilityWear));
        Start.charge(app(), 110, 200);
        shadowOf(Looper.getMainLooper()).idle();
        // 110 of 200 gives 55 percent, which both the bridge value and the watch's BATT_MOBILE
        // carry.
        assertArrayEquals(new Object[]{55}, value(1));
        assertEquals("55", last(watch).get("BATT_MOBILE"));
    }

    /** Gives the weather request time to come back, then runs what it posted. */
    private static void awaitWeather() throws InterruptedException {
        // Waits at most 100 turns of 50 ms, about five seconds, and idles the main looper each
        // turn so that a posted result is applied. It stops early once value 0 is set, so a test
        // that expects no value waits the full time.
        for (int i = 0; i < 100 && !BridgeData.get(app(), 0).hasValue(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theWeatherOfTheNearestPlaceShowsInTheChosenUnit() throws Exception {
        Node watch = watch(app().getString(R.string.capabilityWear));
        Start.pointWeatherAt(app(), sOwmUrl);
        Start.locate(app(), 51.4, 0.1);
        // The answer comes while the screen is created, before its preview is on the window.
        ActivityController<WatchFaceCompanionConfigActivity> screen = createConfigScreen();
        awaitWeather();
        View preview = preview(screen.start().resume().visible().get());
        Start.tap(preview, 300, 300); // hides the hands, which sweep over the phone's icon
        assertNotEquals("the phone's data shows", pixel(preview, 160, 385), pixel(preview, 175, 385));
        // The answer arrives as 10 with unit C, and the watch gets the number alone.
        assertArrayEquals(new Object[]{10L, "C"}, value(0));
        assertEquals("10", last(watch).get("WEATHER"));

        // Clearing the value first makes awaitWeather wait for the new answer instead of returning
        // at once on the old one.
        BridgeData.get(app(), 0).setValue((Object[]) null);
        new BridgeConfig(app()).set("WEATHER_UNIT", "1");
        ((MobileApplication) app()).getWatchLink().updateWeather();
        awaitWeather();
        // With WEATHER_UNIT 1 the same place comes back in Fahrenheit: 10 × 9 / 5 + 32 = 50.
        assertArrayEquals(new Object[]{50L, "F"}, value(0));
    }

    @Test
    public void theWeatherStaysUnknownWithoutLocationOrAnswer() throws Exception {
        Start.pointWeatherAt(app(), sOwmUrl);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        configScreen();
        awaitWeather();
        assertFalse(BridgeData.get(app(), 0).hasValue());

        // The server has no handler under this base, so even with a location the request gets an
        // error answer.
        Start.pointWeatherAt(app(), sOwmUrl + "/nowhere");
        Start.locate(app(), 51.4, 0.1);
        ((MobileApplication) app()).getWatchLink().updateWeather();
        awaitWeather();
        assertFalse(BridgeData.get(app(), 0).hasValue());
    }
}
