// Stand-in for the Umeng analytics SDK's MobclickAgent (not served by any registry): logs page start and end and keeps the pages currently started.
package com.umeng.analytics;

import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";
    private static final Set<String> startedPages = new LinkedHashSet<>();

    private MobclickAgent() {
    }

    public static synchronized void onPageStart(String page) {
        Log.i(TAG, "page start: " + page);
        startedPages.add(page);
    }

    public static synchronized void onPageEnd(String page) {
        Log.i(TAG, "page end: " + page);
        startedPages.remove(page);
    }

    /** A copy of the pages started and not yet ended. */
    public static synchronized Set<String> getStartedPages() {
        return new LinkedHashSet<>(startedPages);
    }
}
