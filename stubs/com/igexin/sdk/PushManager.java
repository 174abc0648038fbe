// Stand-in for the Getui push SDK's PushManager (not served by any registry): records the initializing context and the registered intent service; starts nothing.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Context context;
    private Class<? extends GTIntentService> pushIntentService;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** The second argument (the SDK's own push service class) is accepted and ignored. */
    public synchronized void initialize(Context context, Class<?> userPushService) {
        this.context = context;
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        if (this.context == null) {
            this.context = context;
        }
        this.pushIntentService = serviceClass;
    }

    public synchronized Class<? extends GTIntentService> getPushIntentService() {
        return pushIntentService;
    }
}
