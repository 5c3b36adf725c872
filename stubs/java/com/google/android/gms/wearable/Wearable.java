/*
 * Stand-in for the Wearable data layer of Google Play services, which is not served as a jar and
 * needs a watch: each application gets one in-memory network of watch nodes, which a run or a
 * test connects with MessageClient.connectNode, so that it can play the watch.
 */
package com.google.android.gms.wearable;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

public class Wearable {
    private static final Map<Context, MessageClient> sClients = new WeakHashMap<>();

    public static synchronized MessageClient getMessageClient(Context context) {
        return sClients.computeIfAbsent(context.getApplicationContext(), c -> new MessageClient());
    }

    public static CapabilityClient getCapabilityClient(Context context) {
        return new CapabilityClient(getMessageClient(context));
    }
}
