// Stand-in for an obfuscated Umeng analytics class, b_2 (not served by any registry): reports an activity's page by its tag, logging it and keeping the last tag.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class b_2 {

    private static volatile String lastTag;

    private b_2() {
    }

    public static void a(Context context, String tag) {
        String from = context == null ? "null" : context.getClass().getSimpleName();
        Log.i("MobclickAgent", "page " + tag + " (" + from + ")");
        lastTag = tag;
    }

    /** The tag most recently reported through a(Context, String). */
    public static String lastTag() {
        return lastTag;
    }
}
