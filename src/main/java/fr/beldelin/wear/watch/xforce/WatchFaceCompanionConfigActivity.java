/*
 * Runs the phone-side config screen, built on a BridgeConfig. On first start, after the welcome
 * screen has been seen, it fills missing keys from the first preset. It then builds the preview by
 * reflection, lists one row per key in KEYS, adds the preset list and the ad banner, and sends the
 * config to the watch. A setting chosen from a row, or a whole preset, is written to the config.
 * onConfigChanged then updates the preview and the rows, sends the full config again, and
 * refreshes distance or weather when their unit keys change.
 */
package fr.beldelin.wear.watch.xforce;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import fr.beldelin.wear.watch.common.WatchFaceConfig;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.WatchLink;
import fr.beldelin.wear.watch.frameworkmobile.preset.AbstractPresetFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The config screen: the live preview, the settings of the watch face's keys, the presets and
 * the ad banner. Every change is saved, shown in the preview and sent to the watch.
 */
public class WatchFaceCompanionConfigActivity extends Activity implements AbstractPresetFragment.OnPresetListener, AdapterView.OnItemClickListener {
    /**
     * The row order of the settings list. onItemClick maps a clicked position straight to this
     * array, so the two must stay in step.
     */
    private static final String[] KEYS = {WatchFaceConfig.KEY_BG_COLOR, WatchFaceConfig.KEY_ELEMENTS_COLOR,
            WatchFaceConfig.KEY_DIGIT_TEXT_COLOR, WatchFaceConfig.KEY_BG_BLEND_COLOR, WatchFaceConfig.KEY_SECOND_HAND,
            WatchFaceConfig.KEY_WIDGETS_COLOR, WatchFaceConfig.KEY_BACKGROUND_SW, WatchFaceConfig.KEY_BACKGROUND_COL,
            WatchFaceConfig.KEY_BACKGROUND_IDX, WatchFaceConfig.KEY_SHORTCUT_TLEFT, WatchFaceConfig.KEY_SHORTCUT_BLEFT,
            WatchFaceConfig.KEY_SHORTCUT_TRIGHT, WatchFaceConfig.KEY_SHORTCUT_BRIGHT, WatchFaceConfig.KEY_WIDGET_LEFT,
            WatchFaceConfig.KEY_WIDGET_CENTER, WatchFaceConfig.KEY_WIDGET_RIGHT};
    /** The shortcut keys in the order of their custom text keys, CUSTOM_SHORTCUT_VALUE0..3. */
    private static final List<String> SHORTCUTS = Arrays.asList(WatchFaceConfig.KEY_SHORTCUT_TLEFT,
            WatchFaceConfig.KEY_SHORTCUT_TRIGHT, WatchFaceConfig.KEY_SHORTCUT_BLEFT, WatchFaceConfig.KEY_SHORTCUT_BRIGHT);

    private AbstractMobileApplication mApp;
    private BridgeConfig mConfig;
    private WatchFaceView mPreview;
    private final List<Map<String, String>> mRows = new ArrayList<>();
    private SimpleAdapter mRowsAdapter;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (AbstractMobileApplication) getApplication();
        // Until the welcome screen has been marked seen, it opens in place of this screen, and
        // this activity closes without building anything.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(WelcomeActivity.KEY_WELCOME_SEEN, false)) {
            startActivity(new Intent(this, mApp.getWelcomeClass()));
            finish();
            return;
        }
        setTitle(mApp.getAppNameWF());
        setContentView(R.layout.activity_config);

        PresetFragment presets = new PresetFragment();
        mConfig = new BridgeConfig(this);
        // The defaults are filled in before the preview or the rows read the config, so every key
        // has a value. getPreset calls fillDefault even though the fragment is not attached yet.
        mConfig.setMissing(presets.getPreset(0));
        try {
            // The application names the preview class. It must be a WatchFaceView with a
            // constructor that takes only a Context.
            mPreview = (WatchFaceView) mApp.getWatchFaceViewClass().getConstructor(Context.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ((ViewGroup) findViewById(R.id.preview)).addView(mPreview);
        ((CheckBox) findViewById(R.id.ambient)).setOnCheckedChangeListener((box, checked) -> mPreview.setAmbient(checked));

        mRowsAdapter = new SimpleAdapter(this, mRows, android.R.layout.simple_list_item_2,
                new String[]{"key", "value"}, new int[]{android.R.id.text1, android.R.id.text2});
        ListView settings = findViewById(R.id.settings);
        settings.setAdapter(mRowsAdapter);
        settings.setOnItemClickListener(this);
        showRows();
        // After a restart the fragment manager restores the old fragment, so adding it again would
        // show the presets twice.
        if (savedInstanceState == null) getFragmentManager().beginTransaction().add(R.id.presets, presets).commit();

        MobileAds.initialize(this, mApp.getAdAppId());
        AdView banner = new AdView(this);
        banner.setAdSize(AdSize.BANNER);
        banner.setAdUnitId(mApp.getAdUnitId());
        ((ViewGroup) findViewById(R.id.ad_banner)).addView(banner);
        banner.loadAd(new AdRequest.Builder().build());

        WatchLink link = mApp.getWatchLink();
        // The watch gets the current config each time the screen opens.
        link.sendConfig();
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            link.updateWeather();
        } else {
            // The weather is fetched only once the permission is granted, in
            // onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial, or an empty result when the request is cancelled, leaves the weather
        // unfetched.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) mApp.getWatchLink().updateWeather();
    }

    /** The values a key can take, with their names, in the order they are offered. */
    private Map<Integer, String> options(String key) {
        Resources resources = getResources();
        Map<Integer, String> options = new LinkedHashMap<>();
        if (key.startsWith("SHORTCUT_")) {
            String[] names = resources.getStringArray(R.array.shortcut_types);
            // Shortcut options use their position as the value. The last one is the custom type
            // that choose handles.
            for (int i = 0; i < names.length; i++) options.put(i, names[i]);
        } else if (key.equals(WatchFaceConfig.KEY_SECOND_HAND) || key.equals(WatchFaceConfig.KEY_BACKGROUND_SW)) {
            String[] names = resources.getStringArray(R.array.switch_names);
            for (int i = 0; i < names.length; i++) options.put(i, names[i]);
        } else if (key.equals(WatchFaceConfig.KEY_BACKGROUND_IDX)) {
            TypedArray backgrounds = resources.obtainTypedArray(R.array.bg_arrays);
            // Only the number of backgrounds is used, so each option is named by its index.
            for (int i = 0; i < backgrounds.length(); i++) options.put(i, "Background " + i);
            backgrounds.recycle();
        } else {
            boolean widget = key.startsWith("WIDGET_");
            int[] values = resources.getIntArray(widget ? R.array.widget_type_values : R.array.palette_values);
            String[] names = resources.getStringArray(widget ? R.array.widget_type_names : R.array.palette_names);
            // Widget and palette options use the values from resources, which need not be
            // positions.
            for (int i = 0; i < values.length; i++) options.put(values[i], names[i]);
        }
        return options;
    }

    private void showRows() {
        mRows.clear();
        for (String key : KEYS) {
            Map<String, String> row = new HashMap<>();
            row.put("key", key);
            // The stored number is shown as its option's name. If there is no such option, the raw
            // stored string is shown. A missing key reads as 0, and so shows option 0's name if
            // there is one.
            String name = options(key).get(mConfig.getInt(key));
            row.put("value", name != null ? name : mConfig.get(key, ""));
            mRows.add(row);
        }
        mRowsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String key = KEYS[position];
        Map<Integer, String> options = options(key);
        // The options map keeps insertion order, so values[which] is the value of the item tapped
        // in the dialog.
        Integer[] values = options.keySet().toArray(new Integer[0]);
        new AlertDialog.Builder(this)
                .setTitle(key)
                .setItems(options.values().toArray(new String[0]), (dialog, which) -> choose(key, values[which], values.length - 1))
                .show();
    }

    /** The last shortcut type is the custom one, which first asks for its text. */
    private void choose(String key, int value, int lastValue) {
        // The custom shortcut is recognised as the last option's value. For other keys nothing
        // else happens, because they are not in SHORTCUTS.
        if (SHORTCUTS.contains(key) && value == lastValue) {
            String textKey = "CUSTOM_SHORTCUT_VALUE" + SHORTCUTS.indexOf(key);
            EditText text = new EditText(this);
            text.setText(mConfig.get(textKey, ""));
            new AlertDialog.Builder(this)
                    .setTitle(R.string.custom_text)
                    .setView(text)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // The text is saved before the type is set, so the preview and the watch
                        // already have it when the change is sent. Cancelling the dialog changes
                        // neither.
                        mConfig.set(textKey, text.getText().toString());
                        set(key, value);
                    })
                    .show();
        } else {
            set(key, value);
        }
    }

    private void set(String key, int value) {
        mConfig.set(key, String.valueOf(value));
        // A single key changed, so only that key is passed on to the preview and the unit checks.
        onConfigChanged(Arrays.asList(key));
    }

    @Override
    public void onPresetChosen(String values) {
        // The preset's keys overwrite the stored ones. Keys it does not name keep their values.
        mConfig.setAll(values);
        // Each key named in the preset counts as changed, even when its value is the same.
        onConfigChanged(BridgeConfig.parse(values).keySet());
    }

    private void onConfigChanged(Collection<String> keys) {
        // The preview is updated before the rows are rebuilt and before the config is sent.
        mPreview.updateUiForKeys(keys);
        showRows();
        WatchLink link = mApp.getWatchLink();
        // The full config is sent, not only the changed keys, so the watch gets the whole current
        // state.
        link.sendConfig();
        // A new distance unit converts the last distance again on the phone, while a new weather
        // unit needs a new request to the server.
        if (keys.contains("DISTANCE_UNIT")) link.updateDistance();
        if (keys.contains("WEATHER_UNIT")) link.updateWeather();
    }
}
