package fr.beldelin.wear.watch.xforce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;

/**
 * Shown at the very first start: the app's name and picture, and a button that goes on to the
 * config screen, after which the welcome is not shown again.
 */
public class WelcomeActivity extends Activity {
    public static final String KEY_WELCOME_SEEN = "WELCOME_SEEN";

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AbstractMobileApplication app = (AbstractMobileApplication) getApplication();
        setContentView(R.layout.activity_welcome);
        ((TextView) findViewById(R.id.welcome_name)).setText(app.getAppName());
        ((ImageView) findViewById(R.id.welcome_picture)).setImageResource(app.getPreviewIcon());
        findViewById(R.id.welcome_start).setOnClickListener(button -> {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(KEY_WELCOME_SEEN, true).apply();
            startActivity(new Intent(this, app.getConfigClass()));
            finish();
        });
    }
}
