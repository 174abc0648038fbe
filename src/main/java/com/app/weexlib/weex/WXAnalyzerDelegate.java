package com.app.weexlib.weex;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.app.util.LogUtil;
import com.taobao.weex.WXSDKInstance;

/**
 * Hook for the Weex analyzer (a debugging tool this app does not ship): it logs the page's life
 * cycle and leaves views and keys to the page.
 */
public class WXAnalyzerDelegate {

    private static final String TAG = "WXAnalyzer";
    private final String host;

    public WXAnalyzerDelegate(Context context) {
        // Only the class name is kept, not the context itself.
        host = context.getClass().getSimpleName();
    }

    /**
     * The lifecycle calls only log the host and the step.
     */
    public void onCreate() {
        LogUtil.d(TAG, host + " onCreate");
    }

    public void onStart() {
        LogUtil.d(TAG, host + " onStart");
    }

    public void onResume() {
        LogUtil.d(TAG, host + " onResume");
    }

    public void onPause() {
        LogUtil.d(TAG, host + " onPause");
    }

    public void onStop() {
        LogUtil.d(TAG, host + " onStop");
    }

    public void onDestroy() {
        LogUtil.d(TAG, host + " onDestroy");
    }

    /** The view to show for the page: the analyzer adds no overlay, so the Weex view itself. */
    public View onWeexViewCreated(WXSDKInstance instance, View view) {
        // Only logs, and hands back the same view.
        LogUtil.d(TAG, host + " view created for instance " + instance.getInstanceId());
        return view;
    }

    public void onWeexRenderSuccess(WXSDKInstance instance) {
        LogUtil.d(TAG, host + " rendered instance " + instance.getInstanceId());
    }

    /**
     * The failure is only logged, and nothing is retried or shown here.
     */
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        LogUtil.d(TAG, host + " instance " + instance.getInstanceId() + " failed: " + errCode + " " + msg);
    }

    /** True when the analyzer consumed the key; it has no key shortcuts, so the page gets them all. */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
