package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Locks the other areas while it is on: a filled disc when locked, a ring when not.
 */
public class InteractiveAreaLocker extends InteractiveAreaToggle {

    public InteractiveAreaLocker(Context context, String key) {
        super(context, key);
    }

    public void display(Canvas canvas, Paint picPaint) {
        Paint paint = new Paint(picPaint);
        paint.setColor(Color.WHITE);
        paint.setStyle(get() ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setStrokeWidth(3.0f * mScale);
        canvas.drawCircle(mX, mY, mTouchSize * mIconFactor * mScale / 2, paint);
    }
}
