/*
 * Base activity that manages an optional title bar (centre title, left and right text buttons and
 * icons) and shared user feedback: toasts, a network-settings dialog and a network-retry timer.
 * Title views are looked up by id when first needed, and most setters skip views the layout does
 * not contain. The retry flow starts in netUnable. If the presenter reports offline, a dialog is
 * shown, and accepting it starts showToast(res, showTime). That method polls isOnline every 1200
 * ms through a Handler until the network returns or showTime polls pass. onDestroy cancels the
 * timer and drops the view references.
 */
package com.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.core.R;
import com.app.toast.ToastManager;
import com.app.listener.DialogClickListener;
import com.app.model.AppContext;
import com.app.presenter.BasePresenter;

@SuppressLint("Override")
public abstract class SimpleCoreActivity extends CoreActivity {

    /**
     * Cached by the title-background setters after their first lookup of layout_title.
     */
    protected View viewTitle = null;
    protected TextView btnLeft = null;
    protected TextView btnRight = null;
    protected ImageView ivLeft = null;
    protected ImageView ivRight = null;
    protected View viewLeft = null;
    protected View viewRight = null;
    protected TextView txtTitle = null;
    /**
     * Retry-timer state: the runnable is built once and reused, and timerCount counts offline
     * polls since the last cancelTimer.
     */
    private Handler handler = null;
    private Runnable runnable = null;
    private int timerCount = 0;

    protected void setTransparentStatusbar(){
        // FLAG_TRANSLUCENT_STATUS exists from KitKat (API 19) on; on older versions this does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = this.getWindow();
            window.setFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending retry posts are removed so the runnable does not run after destruction. The view
        // fields are cleared afterwards, so the null-checking setters do nothing if called later.
        this.cancelTimer();
        viewTitle = null;
        btnLeft = null;
        btnRight = null;
        viewLeft = null;
        viewRight = null;
        txtTitle = null;
        handler = null;
        runnable = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 加载页面UI接口
     */
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // Subclasses call setContentView before this method, because the lookups below need the
        // inflated layout.
        super.onCreateContent(savedInstanceState);
        View view = findViewById(R.id.txt_top_center);
        if (view != null) {
            txtTitle = (TextView) view;
        }

        // The theme colour is painted on the title bar.
        if (findViewById(R.id.layout_title) != null
                && AppContext.getInstance().getAppSetting() != null
                && !TextUtils.isEmpty(AppContext.getInstance().getAppSetting().getTheme()
                .getThemeColor())) {
            // Only null or empty theme colours are skipped; any other value must be a string
            // Color.parseColor accepts, such as "#RRGGBB", or the call throws.
            findViewById(R.id.layout_title).setBackgroundColor(Color.parseColor(AppContext.getInstance()
                    .getAppSetting().getTheme().getThemeColor()));

        }

    }

    protected void loadLeftButton() {
        // The left button is looked up only once. loadLeftImageView also sets viewLeft, the shared
        // tappable container for the button and the icon.
        if (btnLeft == null) {
            View view = findViewById(R.id.btn_top_left);
            if (view != null) {
                btnLeft = (TextView) view;
                viewLeft = findViewById(R.id.view_top_left);
            }
        }
    }

    protected void loadRightButton() {
        // Unlike the left-side loaders, this looks the view up on every call and replaces btnRight
        // and viewRight each time.
        View view = findViewById(R.id.btn_top_right);
        if (view != null) {
            btnRight = (TextView) view;
            viewRight = findViewById(R.id.view_top_right);
        }
    }

    protected void loadLeftImageView() {
        if (ivLeft == null) {
            View view = findViewById(R.id.iv_top_left);
            if (view != null) {
                ivLeft = (ImageView) view;
                viewLeft = findViewById(R.id.view_top_left);
            }
        }
    }

    protected void loadRightImageView() {
        View view = findViewById(R.id.iv_top_right);
        if (view != null) {
            ivRight = (ImageView) view;
            viewRight = findViewById(R.id.view_top_right);
        }
    }


    protected void setTitleBackgroundColor(int color) {
        // layout_title is looked up once and cached in viewTitle for later calls.
        if (viewTitle == null) {
            viewTitle = findViewById(R.id.layout_title);
        }
        if (viewTitle != null) {
            viewTitle.setBackgroundColor(color);
        }
    }

    protected void setTitleBackgroundResource(int res) {
        if (viewTitle == null) {
            viewTitle = findViewById(R.id.layout_title);
        }
        if (viewTitle != null) {
            viewTitle.setBackgroundResource(res);
        }
    }

    protected void setTitleTextSize(float size, boolean isbold) {
        if (txtTitle != null) {
            txtTitle.setTextSize(size);
            TextPaint tp = txtTitle.getPaint();
            // Fake bold draws a synthetic bold stroke on the paint instead of switching the
            // typeface.
            tp.setFakeBoldText(isbold);
        }
    }

    /**
     * 设置 TextView 里面的文本
     *
     * @param resId 显示的文本
     */
    @Override
    public void setTitle(int resId) {
        if (txtTitle != null) {
            txtTitle.setText(resId);
        }
    }

    public void setTitle(String str) {
        if (txtTitle != null) {
            txtTitle.setText(str);
        }
    }

    protected void showLeftClose(View.OnClickListener leftClick) {
        setLeftPic(R.mipmap.close_icon_white, leftClick);
    }

    protected void showLeftBack(View.OnClickListener leftClick) {
        setLeftPic(R.mipmap.icon_title_back, leftClick);
    }

    /**
     * The image is set as the view background, so it stretches to the view bounds. A null listener
     * keeps any listener attached earlier.
     */
    protected void setLeftPic(int resID, View.OnClickListener leftClick) {
        loadLeftImageView();
        if (ivLeft != null) {
            ivLeft.setVisibility(View.VISIBLE);
            ivLeft.setBackgroundResource(resID);
            if (leftClick != null) {
                ivLeft.setOnClickListener(leftClick);
                viewLeft.setOnClickListener(leftClick);
            }
        }
    }

    protected void setLeftText(int resId) {
        setLeftText(getResString(resId));
    }

    protected void setLeftText(String res) {
        setLeftText(res, null);
    }

    protected void setLeftText(int res, View.OnClickListener click) {
        setLeftText(getResString(res), click);
    }

    protected void setLeftText(String res, View.OnClickListener click) {
        loadLeftButton();
        if (btnLeft != null) {
            btnLeft.setVisibility(View.VISIBLE);
            btnLeft.setText(res);
            if (click != null) {
                btnLeft.setOnClickListener(click);
                viewLeft.setOnClickListener(click);
            }
        }
    }

    protected void setRightText(int resId) {
        setRightText(getResString(resId));
    }

    protected void setRightText(String res) {
        setRightText(res, null);
    }

    protected void setRightText(int res, View.OnClickListener click) {
        setRightText(getResString(res), click);
    }

    /**
     * Here color is a colour resource id and size is in dp. setRightTextColor instead takes a
     * resolved ARGB value and a size in sp, the setTextSize default. btnRight is used without a
     * null check after setRightText.
     */
    protected void setRightText(int res, int color, int size, View.OnClickListener click) {
        setRightText(getResString(res), click);

        btnRight.setTextColor(getResources().getColor(color));
        btnRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        TextPaint tp = btnRight.getPaint();
        tp.setFakeBoldText(false);

    }

    protected void setRightText(String res, View.OnClickListener click) {
        loadRightButton();
        if (btnRight != null) {
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText(res);
            if (click != null) {
                btnRight.setOnClickListener(click);
                viewRight.setOnClickListener(click);
            }
        }
    }

    /**
     * Precondition: btnRight must already be loaded, as setRightText does through loadRightButton.
     */
    protected void setRightTextColor(int color, float size) {
        btnRight.setTextColor(color);
        btnRight.setTextSize(size);
        TextPaint tp = btnRight.getPaint();
        tp.setFakeBoldText(false);
    }

    protected void showRightRefresh(
            View.OnClickListener rightClick) {
        setRightPic(R.mipmap.refresh,
                rightClick);
    }

    protected void setRightPic(int resID, View.OnClickListener rightClick) {
        loadRightImageView();
        if (ivRight != null) {
            ivRight.setVisibility(View.VISIBLE);
            ivRight.setBackgroundResource(resID);
            if (rightClick != null) {
                ivRight.setOnClickListener(rightClick);
                viewRight.setOnClickListener(rightClick);
            }
        }
    }

    /**
     * Hides only the text button; the right icon and its container keep their visibility.
     */
    protected void hiddenRight() {
        if (btnRight != null) {
            btnRight.setVisibility(View.GONE);
        }
    }

    protected void hiddenLeft() {
        if (btnLeft != null) {
            btnLeft.setVisibility(View.GONE);
        }
    }

    //--左边按钮 ---
    public void setLeftBackgroudResourceId(int resourceId) {
        if (btnLeft != null) {
            btnLeft.setBackgroundResource(resourceId);
        }
    }

    public Drawable getLeftBackgroudDrawable() {
        if (btnLeft != null) {
            return btnLeft.getBackground();
        }
        return null;
    }

    //--右边按钮 ---
    public void setRightBackgroudResourceId(int resourceId) {
        if (btnRight != null) {
            btnRight.setBackgroundResource(resourceId);
        }
    }

    public Drawable getRightBackgroudDrawable() {
        if (btnRight != null) {
            return btnRight.getBackground();
        }
        return null;
    }

    //--title---
    public void setTitleBackgroudResourceId(int resourceId) {
        if (txtTitle != null) {
            txtTitle.setBackgroundResource(resourceId);
        }
    }

    public Drawable getTitleBackgroudDrawable() {
        if (txtTitle != null) {
            return txtTitle.getBackground();
        }
        return null;
    }

    @Override
    protected void openNetSetting() {
        Intent intent;
        // Above API 10 (Gingerbread MR1) the public wireless-settings action is used; older
        // versions target the settings component directly by class name.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        } else {
            intent = new Intent();
            ComponentName component = new ComponentName(
                    "com.android.settings",
                    "com.android.settings.WirelessSettings");
            intent.setComponent(component);
            intent.setAction("android.intent.action.VIEW");
        }
        startActivity(intent);
    }

    @Override
    public void showToast(int res) {
        showToast(getResources().getString(res));
    }

    @Override
    public void showToast(String res) {
        showToast(res, -1, -1);
    }

    protected void showToast(String res, int width, int height) {
        // The centre, bottom and top variants differ only in gravity; all use the same toast
        // layout and text view id.
        ToastManager.getInstance().showToast(this, res, R.layout.toast_msg,
                R.id.txt_toast_message, Gravity.CENTER, width, height);
    }

    protected void showToastBottom(String res) {
        showToastBottom(res, -1, -1);
    }

    protected void showToastBottom(String res, int width, int height) {
        ToastManager.getInstance().showToast(this, res, R.layout.toast_msg,
                R.id.txt_toast_message, Gravity.BOTTOM, width, height);
    }

    protected void showToastTop(String res) {
        showToastTop(res, -1, -1);
    }

    protected void showToastTop(String res, int width, int height) {
        ToastManager.getInstance().showToast(this, res, R.layout.toast_msg,
                R.id.txt_toast_message, Gravity.TOP, width, height);
    }

    private void cancelTimer() {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        // The count is reset on every cancel, so each new polling run starts from zero.
        timerCount = 0;
    }

    private void initTimer() {
        // Any pending post is removed before reuse. A new Handler binds to the calling thread's
        // Looper, so this should first run on the main thread.
        cancelTimer();
        if (handler == null) {
            handler = new Handler();
        }
    }

    protected void netCanUse() {
    }

    /**
     * Polls connectivity and repeats a toast while offline. Example with showTime 10: the first
     * poll runs at 0 ms and poll k runs at (k-1)*1200 ms with timerCount k. Polls 1 to 9 show res
     * and re-post. Poll 10, at 10800 ms, reaches the limit, stops and shows the settings dialog.
     * Later calls reuse the first runnable, which keeps the res and showTime it captured then.
     */
    protected void showToast(final int res, final int showTime) {
        initTimer();
        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    BasePresenter presenter = getPresenter();
                    if (presenter != null) {
                        // Back online: stop polling, confirm with a toast, then let subclasses
                        // react through netCanUse.
                        if (presenter.isOnline()) {
                            cancelTimer();
                            showToast(R.string.net_unable_open_net_success);
                            netCanUse();
                        } else {
                            timerCount++;
                            if (timerCount >= showTime) {
                                cancelTimer();
                                cancelToast();
                                openNetSettingDialog(
                                        R.string.dialog_title_err_net,
                                        R.string.net_unable_prompt,
                                        R.string.net_unable_open_netsetting,
                                        R.string.btn_open_net_cancel,
                                        SimpleCoreActivity.this,
                                        new DialogClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                                // openNetSettingDialog maps the positive button to 0
                                                // and the negative button to 1.
                                                if (which == 0) {//设定网络
                                                    openNetSetting();
                                                }
                                            }
                                        });
                            } else {
                                showToast(res);
                                handler.postDelayed(this, 1200);
                            }
                        }
                    }
                }
            };
        }
        // A zero delay still posts to the queue, so the first poll runs on a later loop pass, not
        // inside this call.
        handler.postDelayed(runnable, 0);
    }

    public void netUnable() {
        BasePresenter presenter = getPresenter();
        // Nothing happens unless a subclass supplies a presenter that reports offline.
        if (presenter != null && !presenter.isOnline()) {
            hideProgress();
            openNetSettingDialog(R.string.dialog_title_err_net,
                    R.string.net_unable, R.string.btn_open_net,
                    R.string.btn_open_net_cancel, this,
                    new DialogClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            if (which == 0) {
                                // The presenter is torn down before polling for up to 10 rounds of
                                // 1200 ms each.
                                getPresenter().onDestroy();
                                showToast(R.string.net_unable_opening_net,
                                        10);
                            }
                        }
                    });
        }
    }

    public void netUnablePrompt() {
        hideProgress();
        showToast(R.string.net_unable_prompt);
    }

    public void startRequestData() {
    }

    private void openNetSettingDialog(int title, int msg, int openRes,
                                      int cancelRes, Context activity, final DialogClickListener listener) {
        // No dialog is shown while the activity is finishing, so no window is opened on a closing
        // activity.
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msg);
        builder.setTitle(title);
        // The dialog cannot be cancelled, so only its two buttons close it, and each button
        // reports to the listener.
        builder.setCancelable(false);
        builder.setPositiveButton(openRes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            // Exceptions from the positive callback are only printed, while the
                            // negative callback below has no such catch.
                            listener.onClick(dialog, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        builder.setNegativeButton(cancelRes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onClick(dialog, 1);
                    }
                });
        Dialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    public void requestDataFail(String message) {
        hideProgress();
        // A null or empty message falls back to the generic request-failure string.
        if (TextUtils.isEmpty(message)) {
            showToast(R.string.error_request_fail);
        } else {
            showToast(message);
        }
    }

    @Override
    protected BasePresenter getPresenter() {
        // Returns null here, so netUnable and the polling runnable do nothing unless a subclass
        // overrides this.
        return null;
    }

    public TextView getBtnRight() {
        return btnRight;
    }

    public ImageView getIvRight() {
        return ivRight;
    }

}
