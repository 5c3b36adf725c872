/*
 * Links the phone app to its watch through the Wearable message API and turns phone and watch
 * events into shared BridgeData values. Battery broadcasts and weather answers are stored locally
 * and sent to the watch. Messages from the watch on PATH are parsed with BridgeConfig.parse and
 * applied on the main thread. Each stored value marks the data ready and runs the listener.
 * Outgoing data is sent in the same KEY=VALUE; format as the config, so one parser serves both
 * directions.
 */
package fr.beldelin.wear.watch.frameworkmobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.bridge.BridgeData;
import fr.beldelin.wear.watch.framework.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

/**
 * Carries data between the phone and the watch, in the preset's KEY=VALUE; format on one path:
 * the config and the phone's data (battery, weather) go to every reachable watch that has the
 * capability; the watch's data (battery, steps, distance in metres, shape, ambient properties)
 * comes back to the widgets.
 */
public class WatchLink implements MessageClient.OnMessageReceivedListener {
    private static final String TAG = "WatchLink";
    /**
     * Both directions use this one message path; messages on any other path are ignored.
     */
    public static final String PATH = "/xforce";
    /** The preference that holds the weather server's address. */
    public static final String KEY_OWM_URL = "OWM_URL";
    public static final String DEFAULT_OWM_URL = "https://api.openweathermap.org";

    private final AbstractMobileApplication mApp;
    private final BridgeConfig mConfig;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Runnable mListener;
    private boolean mDataReady;
    private boolean mRound = true;
    private boolean mLowBit;
    private boolean mBurnIn;
    /**
     * -1 means no distance has come from the watch yet, so updateDistance does nothing.
     */
    private int mDistance = -1;

    public WatchLink(AbstractMobileApplication app) {
        mApp = app;
        mConfig = new BridgeConfig(app);
        // Registered once for the life of the app, since the app creates this object in onCreate.
        Wearable.getMessageClient(app).addListener(this);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver also gets the current
        // level when it registers.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The level is scaled to a percentage. Example: level 7 on a scale of 8 gives 700
                // / 8 = 87, with integer division.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Type 1 is one of the two battery types for which BridgeData.get creates a
                // BridgeBattery.
                setData(1, level);
                send("BATT_MOBILE=" + level + ";");
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /** Called on the main thread whenever widget data or the watch's properties change. */
    public void setListener(Runnable listener) {
        mListener = listener;
    }

    public boolean isDataReady() { return mDataReady; }
    public boolean isRound() { return mRound; }
    public boolean isLowBit() { return mLowBit; }
    public boolean isBurnIn() { return mBurnIn; }

    public void sendConfig() {
        send(mConfig.toString());
    }

    /** Sends the pairs to every reachable node that has the watch face's capability. */
    public void send(String pairs) {
        byte[] data = pairs.getBytes(StandardCharsets.UTF_8);
        // The lookup is asynchronous. If it fails, nothing is sent and nothing is retried. With no
        // reachable node, the loop sends nothing.
        Wearable.getCapabilityClient(mApp).getCapability(mApp.getWearCapability(), CapabilityClient.FILTER_REACHABLE)
                .addOnSuccessListener(info -> {
                    for (Node node : info.getNodes()) {
                        // The byte array is encoded once and reused for every node.
                        Wearable.getMessageClient(mApp).sendMessage(node.getId(), PATH, data);
                    }
                });
    }

    @Override
    public void onMessageReceived(MessageEvent event) {
        if (!PATH.equals(event.getPath())) return;
        // Parsed on the listener's thread; only applying the values is posted to the main thread,
        // where the listener runs.
        Map<String, String> values = BridgeConfig.parse(new String(event.getData(), StandardCharsets.UTF_8));
        // Values are applied in the order they appear in the message.
        mMainHandler.post(() -> {
            for (Map.Entry<String, String> value : values.entrySet()) {
                switch (value.getKey()) {
                    case "BATT_WATCH": setData(18, Integer.parseInt(value.getValue())); break;
                    case "STEPS": setData(11, Integer.parseInt(value.getValue())); break;
                    // Stored in metres; updateDistance converts it to the current unit.
                    case "DISTANCE": mDistance = Integer.parseInt(value.getValue()); updateDistance(); break;
                    // Any value but "0" means round. The same rule holds for LOW_BIT and BURN_IN.
                    case "ROUND": mRound = !"0".equals(value.getValue()); break;
                    case "LOW_BIT": mLowBit = !"0".equals(value.getValue()); break;
                    case "BURN_IN": mBurnIn = !"0".equals(value.getValue()); break;
                    default: Logger.d(TAG, "onMessageReceived: unknown key " + value.getKey());
                }
            }
            // Runs once after the whole message, so changes to shape or properties, which do not
            // go through setData, still reach the listener.
            changed();
        });
    }

    /** Shows the watch's distance in km, or in mi when DISTANCE_UNIT is 1. */
    public void updateDistance() {
        // Before the first DISTANCE message there is nothing to show.
        if (mDistance < 0) return;
        boolean miles = mConfig.getInt("DISTANCE_UNIT") == 1;
        // The value is kept with one decimal, in US format so that the separator is always a dot.
        // Example: 5000 m gives "5.0" km, or 5000 / 1609.344 ≈ 3.107, shown as "3.1" mi.
        setData(10, String.format(Locale.US, "%.1f", mDistance / (miles ? 1609.344 : 1000.0)), miles ? "mi" : "km");
    }

    private void setData(int type, Object... args) {
        BridgeData.get(mApp, type).setValue(args);
        // Once any widget value is stored, the data stays marked ready.
        mDataReady = true;
        changed();
    }

    private void changed() {
        // With no listener set, changes are only stored.
        if (mListener != null) mListener.run();
    }

    /**
     * Asks the weather server for the phone's last known location, in the unit of WEATHER_UNIT
     * (0 Celsius, 1 Fahrenheit), off the main thread. Without an answer the last value stays.
     */
    @SuppressWarnings("deprecation")
    public void updateWeather() {
        Location location = null;
        try {
            LocationManager manager = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
            // getProviders(false) includes disabled providers too. The first provider that has a
            // last known location wins, and later ones are skipped by the null check.
            for (String provider : manager.getProviders(false)) {
                if (location == null) location = manager.getLastKnownLocation(provider);
            }
        } catch (SecurityException e) {
            Logger.d(TAG, "updateWeather: no location permission");
            return;
        }
        if (location == null) {
            Logger.d(TAG, "updateWeather: no known location");
            return;
        }
        // The unit and the address are read here, on the calling thread, before the request
        // starts, so a later change needs another call.
        boolean fahrenheit = mConfig.getInt("WEATHER_UNIT") == 1;
        // The server address can be replaced in the default preferences; without one,
        // DEFAULT_OWM_URL is used.
        String url = PreferenceManager.getDefaultSharedPreferences(mApp).getString(KEY_OWM_URL, DEFAULT_OWM_URL)
                + "/data/2.5/weather?lat=" + location.getLatitude() + "&lon=" + location.getLongitude()
                + "&units=" + (fahrenheit ? "imperial" : "metric") + "&appid=" + URLEncoder.encode(mApp.getOwmId());
        // The request runs off the main thread. Each call starts its own thread.
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // On any other status the method returns, and the last weather value stays.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Logger.d(TAG, "updateWeather: the server answered " + connection.getResponseCode());
                    return;
                }
                try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                    // The whole body is read as one token through the "\\A" delimiter, and
                    // main.temp is rounded to a whole degree. Example: 21.6 becomes 22.
                    long temperature = Math.round(new JSONObject(scanner.useDelimiter("\\A").next()).getJSONObject("main").getDouble("temp"));
                    String unit = fahrenheit ? "F" : "C";
                    // Posted back to the main thread because setData runs the listener, which must
                    // run there.
                    mMainHandler.post(() -> {
                        setData(0, temperature, unit);
                        // The unit is sent with the value so the watch reads the number in the
                        // same scale.
                        send("WEATHER=" + temperature + ";WEATHER_UNIT=" + (fahrenheit ? 1 : 0) + ";");
                    });
                }
            } catch (IOException | JSONException e) {
                Logger.d(TAG, "updateWeather: " + e);
            }
        }).start();
    }
}
