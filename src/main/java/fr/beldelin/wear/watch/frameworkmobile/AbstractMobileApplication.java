package fr.beldelin.wear.watch.frameworkmobile;

import android.app.Application;

/**
 * The phone app of a watch face: the resources and classes of the face through the getters, and
 * the link to the watch, which lives as long as the app.
 */
public abstract class AbstractMobileApplication extends Application {
    private WatchLink mWatchLink;

    @Override
    public void onCreate() {
        super.onCreate();
        mWatchLink = new WatchLink(this);
    }

    public WatchLink getWatchLink() {
        return mWatchLink;
    }

    public abstract String getWearCapability();

    public abstract Class<?> getConfigClass();

    public abstract Class<?> getWatchFaceViewClass();

    public abstract Class<?> getWelcomeClass();

    public abstract String getOwmId();

    public abstract String getAdAppId();

    public abstract String getAdUnitId();

    public abstract String getAppName();

    public abstract String getAppNameWF();

    public abstract int getPreviewIcon();
}
