/*
 * Holds what a painter shares with its drawing surface, such as size, scale, shape, ambient state
 * and screen properties, and leaves the drawing to subclasses through the abstract hooks. The
 * surface reports its size, shape, ambient mode and properties through the setters. setSize and
 * setAmbientMode store the new values first and only then call the subclass hooks, so those hooks
 * see the current state. draw stamps the frame time into mTime before drawNow runs.
 */
package fr.beldelin.wear.watch.framework;

import android.content.Context;
import android.graphics.Canvas;

import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The state a watch face painter shares with the surface that drives it: size, shape, ambient
 * mode, the screen's ambient properties and the time of the frame.
 */
public abstract class AbstractWatchFacePainter {
    protected final Context mContext;
    protected final BridgeConfig mConfig;
    protected final WidgetFormatter mWidgetFormatter = new WidgetFormatter();
    protected final WatchTime mTime = new WatchTime();
    /** Set once widget data has arrived; widgets stay blank until then. */
    public final AtomicBoolean mDataReady = new AtomicBoolean(false);
    protected final boolean mIsWidget;
    protected int mAmbientColor;
    protected int mWidth;
    protected int mHeight;
    protected float mScale = 1.0f;
    protected boolean mIsRound = true;
    protected boolean mLowBitAmbient;
    protected boolean mBurnIn;
    private boolean mAmbient;

    protected AbstractWatchFacePainter(Context context, BridgeConfig config, boolean isCompli) {
        mContext = context;
        mConfig = config;
        mIsWidget = isCompli;
    }

    /**
     * Called from setSize after mWidth and mHeight are stored, so it can derive the scale from the
     * new size.
     */
    protected abstract float getScale();

    public abstract void changeSurface();

    public abstract void updateForAmbientMode(boolean inAmbientMode);

    public abstract void needGenerateBackgroundAmbient();

    public abstract void needGenerateBackgroundInteractive();

    protected abstract void drawNow(Canvas canvas);

    public boolean isInAmbientMode() {
        return mAmbient;
    }

    public void setRound(boolean isRound) {
        mIsRound = isRound;
    }

    /** Returns true when the key is handled. */
    public boolean updateUiForKey(IInteractiveAreaUser engine, String key, int value) {
        // Only this one key is handled here; subclasses can override to handle more and fall back
        // to this for the rest.
        if (key.equals("AMBIENT_LUMINOSITY")) {
            mAmbientColor = value;
            return true;
        }
        return false;
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        // The order matters: the scale is computed from the new size, then changeSurface runs with
        // both, and setRound re-applies the current shape for the new surface.
        mScale = getScale();
        changeSurface();
        setRound(mIsRound);
    }

    public void setAmbientMode(boolean inAmbientMode) {
        // Stored before the hook runs, so updateForAmbientMode already sees the new state through
        // isInAmbientMode.
        mAmbient = inAmbientMode;
        updateForAmbientMode(inAmbientMode);
    }

    public void setProperties(boolean lowBitAmbient, boolean burnIn) {
        mLowBitAmbient = lowBitAmbient;
        mBurnIn = burnIn;
    }

    public void draw(Canvas canvas) {
        // Every read of mTime during drawNow sees this same instant, so the hands and digits of
        // one frame agree.
        mTime.setToNow();
        drawNow(canvas);
    }
}
