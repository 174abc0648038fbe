// Stand-in for the Weex SDK's WXNavigatorModule (the real engine is not available): the engine's own pop, which closes the page's activity.
package com.taobao.weex.appfram.navigator;

import android.app.Activity;

import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class WXNavigatorModule extends WXModule {

    /** Finishes the page's activity and answers "WX_SUCCESS". */
    public void pop(String param, JSCallback callback) {
        ((Activity) mWXSDKInstance.getContext()).finish();
        callback.invoke("WX_SUCCESS");
    }
}
