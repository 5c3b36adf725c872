/*
 * Supplies the shared mobile application framework with this watch face's specifics: identifiers
 * and names read from string resources, the activity and view classes used for configuration, the
 * welcome screen and the face view, and a drawable for the preview icon.
 */
package fr.beldelin.wear.watch.xforce;

import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;

public class MobileApplication extends AbstractMobileApplication {

    @Override
    public String getWearCapability() {
        // Values are read from resources on each call rather than cached, so they follow the
        // current resource configuration, such as the locale.
        return getResources().getString(R.string.capabilityWear);
    }

    @Override
    public Class<?> getConfigClass() {
        return WatchFaceCompanionConfigActivity.class;
    }

    @Override
    public Class<?> getWatchFaceViewClass() {
        return WatchFaceView.class;
    }

    @Override
    public Class<?> getWelcomeClass() {
        return WelcomeActivity.class;
    }

    @Override
    public String getOwmId() {
        return getResources().getString(R.string.openweatherID);
    }

    @Override
    public String getAdAppId() {
        return getResources().getString(R.string.adAppId);
    }

    @Override
    public String getAdUnitId() {
        return getResources().getString(R.string.adUnitId);
    }

    @Override
    public String getAppName() {
        return getResources().getString(R.string.app_name);
    }

    @Override
    public String getAppNameWF() {
        return getResources().getString(R.string.app_name_wf);
    }

    @Override
    public int getPreviewIcon() {
        // Returns the resource identifier itself, not a loaded drawable.
        return R.drawable.preview_analog;
    }

}
