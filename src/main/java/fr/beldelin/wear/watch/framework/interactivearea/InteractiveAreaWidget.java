/*
 * Draws one widget area from the shared value of its type. getBridgeData looks up the
 * application-wide BridgeData for mType, and getAsText formats it with the WidgetFormatter passed
 * in. display draws the type's name and that text around the area's centre. For battery types in
 * full mode it first strokes a ring along the PathGiver's path, filled to the level. Changing the
 * type asks the engine to recompute the face's style.
 */
package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;

import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.R;
import fr.beldelin.wear.watch.framework.WidgetFormatter;
import fr.beldelin.wear.watch.framework.bridge.BridgeBattery;
import fr.beldelin.wear.watch.framework.bridge.BridgeData;

/**
 * A widget: the value of its type as text under the type's name, and for battery types a range
 * ring that fills with the level.
 */
public class InteractiveAreaWidget extends InteractiveArea {
    /**
     * The type for which display draws nothing.
     */
    public static final int TYPE_NONE = 7;
    private final IInteractiveAreaUser mEngine;
    private final PathGiver mPathGiver;
    private int mType;
    private float mRangeSize;
    private float mIconOffsetX, mIconOffsetY, mTextOffsetX, mTextOffsetY;

    public InteractiveAreaWidget(Context context, IInteractiveAreaUser engine, String key, int type, PathGiver pathGiver) {
        super(context);
        mEngine = engine;
        mType = type;
        mPathGiver = pathGiver;
    }

    public void setType(int type) {
        mType = type;
        // The engine is told straight away, so the face's style follows the new type.
        mEngine.computeWatchFaceStyle();
    }

    public boolean isNone() {
        return mType == TYPE_NONE;
    }

    public BridgeData getBridgeData() {
        // Looked up on every call, so the widget always reads the latest value stored for its
        // current type.
        return BridgeData.get(mContext, mType);
    }

    /** The value in the type's format, or "--" while there is none. */
    public String getAsText(WidgetFormatter formatter) {
        BridgeData data = getBridgeData();
        // The type's format gets every stored argument; with no format set it is "%s", which
        // prints only the first one.
        return data.hasValue() ? formatter.format(mType, data.getArgs()) : "--";
    }

    public void setIconDisplayOffset(int iconX, int iconY, int textX, int textY) {
        mIconOffsetX = iconX;
        mIconOffsetY = iconY;
        mTextOffsetX = textX;
        mTextOffsetY = textY;
    }

    public void setAreaParameters(float x, float y, float scale, int touchSize, float iconFactor, float fullPictureSize, float rangeSize) {
        setAreaParameters(x, y, scale, touchSize, iconFactor);
        mRangeSize = rangeSize;
    }

    private String getName() {
        // Looks mType up in the resource values and takes the name at the same index. If the type
        // is not listed, the name is empty.
        int[] values = mContext.getResources().getIntArray(R.array.widget_type_values);
        String[] names = mContext.getResources().getStringArray(R.array.widget_type_names);
        for (int i = 0; i < values.length; i++) {
            if (values[i] == mType) return names[i].toUpperCase();
        }
        return "";
    }

    /** In full mode, battery types first stroke the track ring, then the part the level fills. */
    public void display(Canvas canvas, WidgetFormatter formatter, boolean fullMode, Paint textPaint, Paint picPaint, Paint trackPaint, Paint valuePaint) {
        if (isNone()) return;
        BridgeData data = getBridgeData();
        if (fullMode && data instanceof BridgeBattery) {
            // The ring's radius scales with the surface, like the offsets below.
            Path ring = mPathGiver.getPath(mX, mY, mRangeSize * mScale);
            canvas.drawPath(ring, trackPaint);
            if (data.hasValue()) {
                PathMeasure measure = new PathMeasure(ring, false);
                Path level = new Path();
                // The PathGiver starts the path at 12 o'clock and runs it clockwise, so the filled
                // part grows from the top. Example: a level of 40 takes the first 0.4 × length of
                // the ring.
                measure.getSegment(0, measure.getLength() * ((BridgeBattery) data).getLevel() / 100f, level, true);
                canvas.drawPath(level, valuePaint);
            }
        }
        float textSize = textPaint.getTextSize();
        // The name is drawn at 1.4 × mIconFactor of the paint's size. Example: size 20 and factor
        // 0.5 give 14.
        textPaint.setTextSize(textSize * mIconFactor * 1.4f);
        canvas.drawText(getName(), mX + mIconOffsetX * mScale, mY + mIconOffsetY * mScale, textPaint);
        // The caller's paint is shared, so its size is restored before the value text and before
        // it is used again.
        textPaint.setTextSize(textSize);
        canvas.drawText(getAsText(formatter), mX + mTextOffsetX * mScale, mY + mTextOffsetY * mScale, textPaint);
    }
}
