/*
 * Stand-in for the Wearable message client (see Wearable): messages go to the nodes a run has
 * connected, and a node's messages go to the app's listeners.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageClient {
    public interface OnMessageReceivedListener {
        void onMessageReceived(MessageEvent event);
    }

    final Map<String, Node> mNodes = new ConcurrentHashMap<>();
    private final List<OnMessageReceivedListener> mListeners = new CopyOnWriteArrayList<>();
    private int mLastRequestId;

    public Task<Void> addListener(OnMessageReceivedListener listener) {
        mListeners.add(listener);
        return new Task<>(null, true);
    }

    public synchronized Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        Node node = mNodes.get(nodeId);
        if (node == null) return new Task<>(null, false);
        node.received.add(new MessageEvent(path, data));
        return new Task<>(++mLastRequestId, true);
    }

    /** Stand-in only: a watch comes in reach, advertising the capabilities. */
    public Node connectNode(String nodeId, String... capabilities) {
        Node node = new Node(nodeId, new HashSet<>(Arrays.asList(capabilities)));
        mNodes.put(nodeId, node);
        return node;
    }

    /** Stand-in only: a connected watch sends a message to the app. */
    public void sendFromNode(String nodeId, String path, byte[] data) {
        MessageEvent event = new MessageEvent(path, data);
        for (OnMessageReceivedListener listener : mListeners) listener.onMessageReceived(event);
    }
}
