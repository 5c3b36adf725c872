/* Stand-in for a Wearable message (see Wearable). */
package com.google.android.gms.wearable;

/**
 * A class here, while Play services' MessageEvent is an interface.
 */
public class MessageEvent {
    private final String mPath;
    private final byte[] mData;

    MessageEvent(String path, byte[] data) {
        mPath = path;
        mData = data;
    }

    public String getPath() {
        return mPath;
    }

    public byte[] getData() {
        return mData;
    }
}
