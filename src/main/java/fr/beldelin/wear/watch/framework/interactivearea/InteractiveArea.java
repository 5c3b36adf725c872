package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;

/**
 * An area of the face that answers taps: a centre, and a square touch size in design units.
 */
public class InteractiveArea {
    protected final Context mContext;
    protected float mX;
    protected float mY;
    protected float mScale = 1.0f;
    protected int mTouchSize;
    protected float mIconFactor;

    public InteractiveArea(Context context) {
        mContext = context;
    }

    public void setAreaParameters(float x, float y, float scale, int touchSize, float iconFactor) {
        mX = x;
        mY = y;
        mScale = scale;
        mTouchSize = touchSize;
        mIconFactor = iconFactor;
    }

    /** True when (x, y) lies within the touch size of the centre. */
    public boolean isTapped(float x, float y) {
        float reach = mTouchSize * mScale;
        return Math.abs(x - mX) <= reach && Math.abs(y - mY) <= reach;
    }
}
