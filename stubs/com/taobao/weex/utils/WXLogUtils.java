// Stand-in for the Weex SDK's WXLogUtils (the real engine is not available): error logging to android.util.Log.
package com.taobao.weex.utils;

import android.util.Log;

public class WXLogUtils {

    public static void eTag(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }
}
