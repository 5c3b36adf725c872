/*
 * Launches the app's launcher activity under Robolectric and replays the user steps given on the
 * command line, saving a picture of the screen after each step. main passes the arguments through
 * a system property and runs the single test, run. run applies the host properties, then handles
 * each argument as a watch message, a preview tap or a click on visible text. After each step it
 * settles the main looper and follows any activity that was started. launch follows activities
 * that finish themselves and start another, so a first start lands on the welcome.
 */
package fr.beldelin.wear.watch.xforce;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.frameworkmobile.WatchLink;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Starts the app in Robolectric, as the launcher does, and plays the user: each argument clicks
 * the view or list row that shows that text; "tap:X,Y" taps the preview at design units (0..600);
 * "watch:PAIRS" has the watch send its KEY=VALUE; data. After each step it writes a PNG of the
 * screen under target/ and prints its path.
 * The host's part comes from properties: -Dwatch=ID connects a watch with the capability,
 * -Dconfig=PAIRS sets config values before the start, -Dowm.url=URL points the weather at a
 * server, -Dlocation=LAT,LON and -Dbattery=LEVEL give the phone's location and battery.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        // The test runs in Robolectric's own class loader, which does not share this class's fields.
        System.setProperty("start.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // Exits with 0 when the test passed and 1 otherwise, after printing each failure's trace.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String watch = System.getProperty("watch");
        // node stays null unless a watch id is given; it is used only to report received messages.
        Node node = watch == null ? null : Wearable.getMessageClient(app).connectNode(watch, app.getString(R.string.capabilityWear));
        // Applied before the launch, so the first screen already reads these values.
        if (System.getProperty("config") != null) new BridgeConfig(app).setAll(System.getProperty("config"));
        if (System.getProperty("owm.url") != null) pointWeatherAt(app, System.getProperty("owm.url"));
        if (System.getProperty("location") != null) {
            // Expects "LAT,LON". A value without a comma fails with
            // ArrayIndexOutOfBoundsException, and one that is not a number fails with
            // NumberFormatException.
            String[] latLon = System.getProperty("location").split(",");
            locate(app, Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
        }
        // The scale is 100, so the value is a percentage: 42 gives level 42 of 100.
        if (System.getProperty("battery") != null) charge(app, Integer.parseInt(System.getProperty("battery")), 100);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = launch(launch);
        int step = 0;
        step(activity, node, step++, "start");
        for (String arg : System.getProperty("start.args", "").split("\n")) {
            // An empty property splits into one empty string, which is skipped here.
            if (arg.isEmpty()) continue;
            if (arg.startsWith("watch:")) {
                // Sends the UTF-8 bytes after the 6-character "watch:" prefix on WatchLink.PATH.
                Wearable.getMessageClient(app).sendFromNode(watch, WatchLink.PATH, arg.substring(6).getBytes(StandardCharsets.UTF_8));
            } else if (arg.startsWith("tap:")) {
                String[] at = arg.substring(4).split(",");
                tap(((ViewGroup) activity.findViewById(R.id.preview)).getChildAt(0), Integer.parseInt(at[0]), Integer.parseInt(at[1]));
            } else if (!click(activity, arg)) {
                throw new AssertionError("nothing on the screen shows \"" + arg + "\"");
            }
            settle();
            // Switches to an activity started by the step; the previous one is not finished here.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) activity = launch(next);
            step(activity, node, step++, arg);
        }
    }

    static void pointWeatherAt(Application app, String url) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(WatchLink.KEY_OWM_URL, url).apply();
    }

    /** Grants the location permission and gives the phone its last known location. */
    static void locate(Application app, double latitude, double longitude) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /** The phone's battery, as the system broadcasts it. */
    static void charge(Application app, int level, int scale) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
    }

    private static Activity launch(Intent intent) throws Exception {
        // The intent must name its component explicitly, since the class is loaded by name.
        ActivityController<?> controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        controller.setup();
        settle();
        Activity activity = (Activity) controller.get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // An activity that finished itself and started another is replaced by that one,
        // recursively, so a chain of redirects ends on the first activity that stays.
        return activity.isFinishing() && next != null ? launch(next) : activity;
    }

    /** Runs what the main thread has to do, giving background work a moment to post its result. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of idling and 50 ms sleeps give background threads about one second to
        // post their results. The final idle runs whatever arrived during the last sleep.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View screen(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog takes precedence over the activity's window. The latest dialog may
        // already be dismissed, in which case the activity's window is used.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    private static boolean click(Activity activity, String text) {
        return click(screen(activity), text);
    }

    private static boolean click(View view, String text) {
        // Lists are searched through their adapter rather than their child views, so rows that are
        // not laid out are found too. The first row containing the text anywhere is clicked, and
        // the search does not descend into the list's own children.
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            Adapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, list);
                if (find(row, text) != null) return list.performItemClick(row, i, adapter.getItemId(i));
            }
            return false;
        }
        // The text must match exactly. The click goes to the nearest clickable ancestor, or to the
        // topmost view if none is clickable.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View target = view;
            while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
            target.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            // Depth-first search, so the first match in child order wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger's tap on the view at a point of the 600-unit design. */
    static void tap(View view, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Scales in floating point: on a 450-pixel-wide view, x = 390 becomes 292.5.
        float px = x * view.getWidth() / 600f, py = y * view.getHeight() / 600f;
        // Sends a down then an up at the same point and time. WatchFaceView acts only on the up,
        // but it must consume the down to receive the up.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, px, py, 0));
    }

    private static void step(Activity activity, Node node, int step, String what) throws Exception {
        View activityView = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(activityView.getWidth(), activityView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        activityView.draw(canvas);
        View view = screen(activity);
        if (view != activityView) {
            // A dialog is drawn centred over the activity's picture.
            canvas.translate((bitmap.getWidth() - view.getWidth()) / 2f, (bitmap.getHeight() - view.getHeight()) / 2f);
            view.draw(canvas);
        }
        // The target directory must already exist, or opening the file throws. Files of the same
        // step number are overwritten on the next run.
        File file = new File("target", "screen-" + step + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("after " + what + " (" + activity.getClass().getSimpleName() + "): " + file.getAbsolutePath());
        if (node != null && !node.received.isEmpty()) {
            // Reports only the newest of the watch's received messages, decoded as UTF-8.
            MessageEvent last = node.received.get(node.received.size() - 1);
            System.out.println("  the watch has " + node.received.size() + " messages, the last: " + new String(last.getData(), StandardCharsets.UTF_8));
        }
    }
}
