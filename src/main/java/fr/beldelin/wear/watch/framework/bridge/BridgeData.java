package fr.beldelin.wear.watch.framework.bridge;

import android.content.Context;
import android.util.SparseArray;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The latest value of one widget type, shared by every area of that type in the application.
 * The value is the list of arguments for the type's text format.
 */
public class BridgeData {
    private static final Map<Context, SparseArray<BridgeData>> sData = new WeakHashMap<>();
    private volatile Object[] mArgs;

    public static synchronized BridgeData get(Context context, int type) {
        SparseArray<BridgeData> byType = sData.get(context.getApplicationContext());
        if (byType == null) {
            byType = new SparseArray<>();
            sData.put(context.getApplicationContext(), byType);
        }
        BridgeData data = byType.get(type);
        if (data == null) {
            data = (type == 1 || type == 18) ? new BridgeBattery() : new BridgeData();
            byType.put(type, data);
        }
        return data;
    }

    public void setValue(Object... args) {
        mArgs = args;
    }

    public Object[] getArgs() {
        return mArgs;
    }

    public boolean hasValue() {
        return mArgs != null;
    }
}
