// Stand-in for the Weex SDK's WXBridgeManager (the real engine is not available): records callbacks sent to a page by id.
package com.taobao.weex.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXBridgeManager {

    private static final WXBridgeManager instance = new WXBridgeManager();

    private final Map<String, List<Object>> callbacks = new HashMap<>();

    public static WXBridgeManager getInstance() {
        return instance;
    }

    /**
     * This stub only records the data and ignores callbackId; Weex sends the data to the page's
     * script.
     */
    public synchronized void callback(String instanceId, String callbackId, Object data) {
        List<Object> list = callbacks.get(instanceId);
        if (list == null) {
            list = new ArrayList<>();
            callbacks.put(instanceId, list);
        }
        list.add(data);
    }

    /** A copy of the data sent back to the instance, oldest first. */
    public synchronized List<Object> getCallbacks(String instanceId) {
        List<Object> list = callbacks.get(instanceId);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }
}
