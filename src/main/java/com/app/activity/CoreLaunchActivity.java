/*
 * Base for launch screens that defers startup work and handles lost connectivity. After the base
 * create step it queues a runnable on the window's decor view, so app context init, the permission
 * check, the subclass SDK hook and deep-link routing run later on the main thread, in that order.
 * When the presenter reports being offline, netUnable shows a dialog whose confirm path starts a
 * repeating check. Every 1200 ms the check asks the presenter again, calls netCanUse on recovery,
 * and after the allowed number of failed checks offers the system network settings instead.
 * Subclasses fill in registerSDK and netCanUse.
 */
package com.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.app.controller.AppController;
import com.app.core.R;
import com.app.listener.DialogClickListener;
import com.app.model.AppContext;
import com.app.presenter.BasePresenter;

public abstract class CoreLaunchActivity extends CoreActivity {

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        // Posting to the decor view moves these steps onto the main thread's message queue, so
        // they run after onAfterCreate has returned and the view is attached, not inside it.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                AppContext.getInstance().init();
                checkPermissions();
                registerSDK();
                processAndroidScheme();
            }
        });
    }

    /**
     * 处理Android的跳转操作
     */
    private void processAndroidScheme() {
        Intent intent = getIntent();
        String scheme = intent.getScheme();
        String dataString = intent.getDataString();
        // Launches without a URI, such as from the home screen, have no scheme or data and are
        // left alone.
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(dataString)) {
            return;
        }
        if (scheme.equals(AppController.getInstance().getAppInfo().scheme)) {
            dataString = dataString.replace(scheme + "://", "app://");
            AppController.getInstance().getFunctionRouter().openUrl(dataString);
        }
    }

    public void netUnable() {
        BasePresenter presenter = getPresenter();
        // With no presenter, or while still online, no dialog is shown.
        if (presenter == null || presenter.isOnline()) {
            return;
        }
        hideProgress();
        openNetSettingDialog(R.string.dialog_title_err_net, R.string.net_unable, R.string.btn_open_net, R.string.btn_open_net_cancel, this, new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int type) {
                dialog.dismiss();
                // Type 0 is the confirm button: the presenter is destroyed and up to 10 checks are
                // started, the tenth at 9 × 1200 = 10800 ms after the first if the network stays
                // down.
                if (type == 0) {
                    getPresenter().onDestroy();
                    showToast(R.string.net_unable_opening_net, 10);
                }
            }
        });
    }

    private void openNetSettingDialog(int title, int msg, int ok_msg, int cancel_msg, Context context, final DialogClickListener listener) {
        // No dialog is built for an activity that is already finishing.
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(msg);
        dialogBuilder.setTitle(title);
        // Not cancelable, so back or an outside tap cannot close it; the user must choose a
        // button, which reaches the listener as type 0 (confirm) or 1 (cancel).
        dialogBuilder.setCancelable(false);

        dialogBuilder.setPositiveButton(ok_msg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Exceptions thrown by the confirm listener are printed and swallowed; the cancel
                // listener below runs without such a guard.
                try {
                    listener.onClick(dialog, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dialogBuilder.setNegativeButton(cancel_msg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onClick(dialog, 1);
            }
        });

        AlertDialog mAlertDialog = dialogBuilder.create();
        mAlertDialog
                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
        mAlertDialog.show();
    }

    /**
     * Shared by showToast, initTimer and cancelTimer: one handler and one polling runnable live
     * for the activity, and timerCount counts failed checks since the last reset.
     */
    private Handler handler = null;
    private Runnable runnable = null;
    private int timerCount = 0;

    /**
     * 每隔一段时间检查网络，恢复则提示成功，超过次数则弹出网络设置对话框
     *
     * @param messageId 等待期间显示的提示
     * @param times     最多检查的次数
     */
    protected void showToast(final int messageId, final int times) {
        // Stops any earlier loop and zeroes the count first, so repeated calls never run two loops
        // at once.
        initTimer();
        // The runnable is built only once and reused by later calls, so the messageId and times it
        // checks against are those of the first call.
        if (runnable == null) {
            runnable = new Runnable() {
                public void run() {
                    BasePresenter presenter = getPresenter();
                    if (presenter != null) {
                        if (presenter.isOnline()) {
                            cancelTimer();
                            showToast(R.string.net_unable_open_net_success);
                            netCanUse();
                        } else {
                            // Each offline check counts once: with times = 3, checks at 0, 1200
                            // and 2400 ms raise the count to 1, 2 and 3, and the third opens the
                            // settings dialog.
                            timerCount++;
                            if (timerCount >= times) {
                                cancelTimer();
                                cancelToast();
                                openNetSettingDialog(R.string.dialog_title_err_net, R.string.net_unable_prompt, R.string.net_unable_open_netsetting, R.string.btn_open_net_cancel, CoreLaunchActivity.this,
                                        new DialogClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int type) {
                                                dialog.dismiss();
                                                if (type == 0) {
                                                    openNetSetting();
                                                }
                                            }
                                        }
                                );
                            } else {
                                showToast(messageId);
                                handler.postDelayed(this, 1200);
                            }
                        }
                    }
                }
            };
        }
        // The first check runs immediately rather than after 1200 ms.
        handler.postDelayed(runnable, 0);
    }

    private void initTimer() {
        cancelTimer();
        if (handler == null) {
            handler = new Handler();
        }
    }

    private void cancelTimer() {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        // Reset even when no runnable exists yet, so the next loop always starts counting from
        // zero.
        timerCount = 0;
    }

    /**
     * 网络可用时执行的操作
     */
    protected void netCanUse() {
    }

    public void netUnablePrompt() {
        hideProgress();
        showToast(R.string.net_unable_prompt);
    }

    public void startRequestData() {
    }

    public void requestDataFail(String message) {
        hideProgress();
        // A null or empty message falls back to the generic request-failure text.
        if (TextUtils.isEmpty(message)) {
            showToast(R.string.error_request_fail);
        } else {
            showToast(message);
        }
    }

    /**
     * SDK注册
     */
    public void registerSDK() {
    }
}
