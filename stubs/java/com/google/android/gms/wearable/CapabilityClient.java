/* Stand-in for the Wearable capability lookup (see Wearable): the connected nodes that advertise it. */
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashSet;
import java.util.Set;

public class CapabilityClient {
    public static final int FILTER_REACHABLE = 1;
    private final MessageClient mNetwork;

    CapabilityClient(MessageClient network) {
        mNetwork = network;
    }

    /**
     * The filter is ignored, unlike Play services, where FILTER_ALL and FILTER_REACHABLE differ.
     */
    public Task<CapabilityInfo> getCapability(String capability, int filter) {
        Set<Node> nodes = new LinkedHashSet<>();
        for (Node node : mNetwork.mNodes.values()) {
            if (node.mCapabilities.contains(capability)) nodes.add(node);
        }
        return new Task<>(new CapabilityInfo(nodes), true);
    }
}
