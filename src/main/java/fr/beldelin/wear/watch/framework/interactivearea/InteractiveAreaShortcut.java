package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import fr.beldelin.wear.watch.framework.R;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;

/**
 * A shortcut, shown as the label of its type. The last type is the custom one, whose label is
 * the text kept under the shortcut's pref key.
 */
public class InteractiveAreaShortcut extends InteractiveArea {
    private final String mPrefKey;
    private int mType;

    public InteractiveAreaShortcut(Context context, String id, String prefKey, int type) {
        super(context);
        mPrefKey = prefKey;
        mType = type;
    }

    public void setType(int type) {
        mType = type;
    }

    private String getLabel() {
        String[] labels = mContext.getResources().getStringArray(R.array.shortcut_types);
        if (mType >= 0 && mType < labels.length - 1) return labels[mType];
        return new BridgeConfig(mContext).get(mPrefKey, "");
    }

    public void displayAsTextOnPath(Canvas canvas, Path path, float hOffset, float vOffset, Paint paint) {
        canvas.drawTextOnPath(getLabel().toUpperCase(), path, hOffset, vOffset, paint);
    }
}
