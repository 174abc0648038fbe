/*
 * Shares text to WeChat by starting its send screen directly, and checks whether its package is
 * installed. One shared instance keeps the activity from the latest getInstance call, and both
 * methods use that activity to reach the package manager and start screens.
 */
package com.app.pay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import com.app.model.ActionStatus;
import com.app.toast.ToastManager;

/**
 * WeChat through the platform: share to a friend or to the timeline, and whether WeChat is
 * installed.
 */
public class PayManager {

    private static final String WEIXIN_PACKAGE = "com.tencent.mm";
    private static PayManager instance = null;
    private Activity activity;

    /** The one manager, now working for activity. */
    public static PayManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new PayManager();
        }
        // This is overwritten on every call, so a holder of an earlier result now acts for the
        // newer activity.
        instance.activity = activity;
        return instance;
    }

    public boolean isWeixinInstalled() {
        try {
            // Throws NameNotFoundException when the package is absent, which gives false.
            activity.getPackageManager().getPackageInfo(WEIXIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void share(boolean timeline, ActionStatus status) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // When timeline is true the timeline share screen is used, otherwise the friend screen; if
        // that component is missing, the catch below runs.
        intent.setComponent(new ComponentName(WEIXIN_PACKAGE, timeline
                ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI"));
        intent.putExtra(Intent.EXTRA_SUBJECT, status.title);
        intent.putExtra(Intent.EXTRA_TEXT, status.text + "\n" + status.url);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When the screen cannot be started, a toast is shown instead of letting the exception
            // escape.
            ToastManager.getInstance().show(activity, "未安装微信客户端");
        }
    }
}
