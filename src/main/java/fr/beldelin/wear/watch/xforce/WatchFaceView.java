/*
 * Draws a square, live preview of the watch face through a WatchFacePainter, fed from a
 * BridgeConfig and the application's WatchLink. While the view is attached, it listens to the link
 * and copies the watch's data-ready flag, low-bit and burn-in properties and shape into the
 * painter. A self-reposting runnable invalidates the view once a second. Config changes arrive
 * through updateUiForKeys, which passes each key's int value to the painter and then flags both
 * backgrounds for rebuilding; size and link changes do the same. On a finger lift, a touch flips
 * the painter's locker or toggle area. The view serves the painter as both its interactive-area
 * user and its path giver.
 */
package fr.beldelin.wear.watch.xforce;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import fr.beldelin.wear.watch.common.WatchFacePainter;
import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.WatchLink;

import java.util.Collection;

/**
 * A live preview of the watch face: the painter draws the current config each second, with the
 * shape, ambient properties and widget data of the watch link.
 */
public class WatchFaceView extends View implements IInteractiveAreaUser, PathGiver {
    private final BridgeConfig mConfig;
    private final WatchFacePainter mPainter;
    private final WatchLink mLink;
    /**
     * Reposts itself every 1000 ms once started in onAttachedToWindow. Removing it in
     * onDetachedFromWindow is the only thing that stops the loop.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            invalidate();
            postDelayed(this, 1000);
        }
    };

    public WatchFaceView(Context context) {
        super(context);
        mConfig = new BridgeConfig(context);
        // The cast requires the application to extend AbstractMobileApplication; any other
        // application class throws ClassCastException here.
        mLink = ((AbstractMobileApplication) context.getApplicationContext()).getWatchLink();
        mPainter = new WatchFacePainter(context, this, this, mConfig, false);
        // Pushes every key already stored in the config, so the painter starts from the saved
        // values rather than waiting for a change.
        updateUiForKeys(mConfig.getAll().keySet());
    }

    /** Applies the config's values of the keys to the painter, and regenerates the backgrounds. */
    public void updateUiForKeys(Collection<String> keys) {
        for (String key : keys) {
            // getInt yields 0 for a value that is not a number or a key that is missing (RulesTest
            // checks DRIVER_NAME and MISSING), so such keys reach the painter as 0.
            mPainter.updateUiForKey(this, key, mConfig.getInt(key));
        }
        // Regenerates once after all keys are applied, not once per key.
        regenerate();
    }

    /** Drops the cached backgrounds, so that the next frame draws them anew. */
    private void regenerate() {
        // Both the ambient and the interactive backgrounds are flagged, so whichever mode draws
        // next rebuilds its background from the new values.
        mPainter.needGenerateBackgroundAmbient();
        mPainter.needGenerateBackgroundInteractive();
        invalidate();
    }

    public void setAmbient(boolean ambient) {
        // Only invalidates; switching modes does not flag the backgrounds for rebuilding.
        mPainter.setAmbientMode(ambient);
        invalidate();
    }

    private void onWatchData() {
        // Writes the painter's flag directly rather than through a setter.
        mPainter.mDataReady.set(mLink.isDataReady());
        mPainter.setProperties(mLink.isLowBit(), mLink.isBurnIn());
        mPainter.setRound(mLink.isRound());
        // Hands the painter its own current ambient state back, after the properties and shape
        // above have changed.
        mPainter.setAmbientMode(mPainter.isInAmbientMode());
        regenerate();
    }

    @Override
    public void computeWatchFaceStyle() {
        invalidate();
    }

    @Override
    public Path getPath(float centerX, float centerY, float radius) {
        Path path = new Path();
        // An open circle around the centre: it starts at the top (-90°) and runs clockwise for
        // 359.9°, stopping just short of closing. For example, centre (300,300) and radius 100
        // give the bounding rect 200..400 on both axes.
        path.addArc(new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius), -90, 359.9f);
        return path;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the spec modes and takes the smaller size, so 1080×700 measures as 700×700. A
        // size of 0 is possible, which is why the size and draw guards below exist.
        int size = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // The painter never receives a zero or negative size; before the first real layout nothing
        // is set.
        if (width > 0 && height > 0) {
            mPainter.setSize(width, height);
            regenerate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers the listener first, then pulls the current state at once, so the preview
        // reflects the link without waiting for the next update.
        mLink.setListener(this::onWatchData);
        onWatchData();
        // Posted rather than run directly, so the first tick happens on the next pass of the main
        // loop.
        post(mTick);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTick);
        mLink.setListener(null);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips drawing until the view has been laid out.
        if (getWidth() > 0) mPainter.draw(canvas);
    }

    /**
     * A tap on the locker, shown when LOCKER is on, locks or unlocks the other areas; a tap on the
     * toggle, while unlocked, hides or shows the hands.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lift acts. The method returns true for every event, including
        // ACTION_DOWN, because a view that does not consume the down event is not sent the
        // following up event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();
            // The locker is checked first, so where it overlaps the toggle the locker wins. When
            // LOCKER is off, the locker's stored state does not block the toggle.
            boolean lockerShown = mConfig.getLockerActivated();
            if (lockerShown && mPainter.mLocker.isTapped(x, y)) {
                mPainter.mLocker.toggle();
            } else if (!(lockerShown && mPainter.mLocker.get()) && mPainter.mToggle.isTapped(x, y)) {
                mPainter.mToggle.toggle();
            }
            // Redraws after every lift, even one that hit neither area.
            invalidate();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
