/* Stand-in for a Wearable message (see Wearable). */
package com.google.android.gms.wearable;

public class MessageEvent {
    private final String mSourceNodeId;
    private final String mPath;
    private final byte[] mData;

    MessageEvent(String sourceNodeId, String path, byte[] data) {
        mSourceNodeId = sourceNodeId;
        mPath = path;
        mData = data;
    }

    public String getSourceNodeId() {
        return mSourceNodeId;
    }

    public String getPath() {
        return mPath;
    }

    public byte[] getData() {
        return mData;
    }
}
