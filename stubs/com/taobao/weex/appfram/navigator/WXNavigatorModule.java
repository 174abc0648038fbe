// Stand-in for the Weex SDK's WXNavigatorModule (the real engine is not available): the engine's own pop, which closes the page's activity.
package com.taobao.weex.appfram.navigator;

import android.app.Activity;

import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class WXNavigatorModule extends WXModule {

    /** Finishes the instance's activity and answers "WX_SUCCESS", or "WX_FAILED" when there is no activity. */
    public void pop(String param, JSCallback callback) {
        boolean done = false;
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            ((Activity) mWXSDKInstance.getContext()).finish();
            done = true;
        }
        if (callback != null) {
            callback.invoke(done ? "WX_SUCCESS" : "WX_FAILED");
        }
    }
}
