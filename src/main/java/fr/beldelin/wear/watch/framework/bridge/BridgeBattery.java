package fr.beldelin.wear.watch.framework.bridge;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A battery level, 0 to 100, and the pictures that show it, from empty to full.
 */
public class BridgeBattery extends BridgeData {
    private Bitmap[] mBitmaps = new Bitmap[0];

    public void setBitmapArray(TypedArray array) {
        Bitmap[] bitmaps = new Bitmap[array.length()];
        for (int i = 0; i < bitmaps.length; i++) {
            bitmaps[i] = ((BitmapDrawable) array.getDrawable(i)).getBitmap();
        }
        array.recycle();
        mBitmaps = bitmaps;
    }

    /** The level, kept within 0 to 100; there must be a value. */
    public int getLevel() {
        return Math.max(0, Math.min(100, Integer.parseInt(getArgs()[0].toString())));
    }

    /** The picture for the level, or null while the level is unknown. */
    public Bitmap getBitmapBattery() {
        if (!hasValue() || mBitmaps.length == 0) return null;
        return mBitmaps[getLevel() * (mBitmaps.length - 1) / 100];
    }
}
