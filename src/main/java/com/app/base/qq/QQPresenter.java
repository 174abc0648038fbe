package com.app.base.qq;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.app.activity.CoreActivity;
import com.app.model.ActionStatus;
import com.app.presenter.BasePresenter;

/**
 * Shares a link to QQ (friends or QZone are picked in QQ) through the platform share intent.
 */
public class QQPresenter extends BasePresenter {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    /** The activity that shares; BaseController makes a new presenter for another one. */
    public final CoreActivity activity;

    public QQPresenter(CoreActivity activity) {
        this.activity = activity;
    }

    /**
     * The parameter shadows the field. The share starts from the passed activity, while the toast
     * goes through the field's activity.
     */
    public void share(Activity activity, ActionStatus status) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Limited to the QQ package, so when QQ is missing startActivity throws instead of opening
        // a chooser.
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra(Intent.EXTRA_SUBJECT, status.title);
        // Text and link go on two lines; a null text shows as "null".
        intent.putExtra(Intent.EXTRA_TEXT, status.text + "\n" + status.url);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            this.activity.showToast("未安装QQ客户端");
        }
    }
}
