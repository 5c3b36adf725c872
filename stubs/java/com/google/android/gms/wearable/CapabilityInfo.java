/* Stand-in for a Wearable capability lookup's answer (see Wearable). */
package com.google.android.gms.wearable;

import java.util.Set;

public class CapabilityInfo {
    private final Set<Node> mNodes;

    CapabilityInfo(Set<Node> nodes) {
        mNodes = nodes;
    }

    public Set<Node> getNodes() {
        return mNodes;
    }
}
