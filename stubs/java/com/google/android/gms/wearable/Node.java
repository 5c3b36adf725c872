/* Stand-in for a Wearable node (see Wearable): a watch, its capabilities and what it received. */
package com.google.android.gms.wearable;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Node {
    private final String mId;
    final Set<String> mCapabilities;
    /** Stand-in only: the messages this node has received, oldest first. */
    public final List<MessageEvent> received = new CopyOnWriteArrayList<>();

    Node(String id, Set<String> capabilities) {
        mId = id;
        mCapabilities = capabilities;
    }

    public String getId() {
        return mId;
    }
}
