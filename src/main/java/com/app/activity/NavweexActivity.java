/*
 * Hosts a NavWeexWidget page inside the shared title-bar activity and lets the widget drive that
 * bar through NavBarListener callbacks. The widget is found and set up in onCreateWidget. The
 * page's WeexForm comes from the activity's launch parameter, and its url is also the analytics
 * event key sent on each resume. The title, colour and left/right text or image callbacks write
 * into the title views inherited from SimpleCoreActivity. Left taps go back to the widget's
 * handleEmptyBundle, and right taps go to its onNavRightClick.
 */
package com.app.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.app.baseProduct.R;
import com.app.controller.AppController;
import com.app.util.LogUtil;
import com.app.weexlib.contract.NavBarListener;
import com.app.weexlib.model.form.WeexForm;
import com.app.weexlib.widget.NavWeexWidget;
import com.app.widget.CoreWidget;
import com.umeng.analytics.MobclickAgent;

public class NavweexActivity extends SimpleCoreActivity implements NavBarListener {

    private NavWeexWidget weexWidget = null;
    private long exitTime = 0L;

    @Override
    protected void onResume() {
        super.onResume();
        // The event id comes from getActivityTAG, which is the page url, so each Weex page is
        // counted under its own url.
        MobclickAgent.onEvent(this, getActivityTAG());
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // The layout must be set before the superclass runs, because
        // SimpleCoreActivity.onCreateContent finds the title views with findViewById.
        setContentView(R.layout.activity_navweex);
        super.onCreateContent(savedInstanceState);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
    }

    @Override
    protected CoreWidget onCreateWidget() {
        weexWidget = findViewById(R.id.widget_weex);
        // setWidgetView is called before initView, so the widget already has this activity as its
        // listener when it builds its view.
        weexWidget.setWidgetView(this);
        weexWidget.initView();
        return weexWidget;
    }

    @Override
    public void startFinish(boolean isDestroy) {
        // weexWidget stays null until onCreateWidget has run; a call before that is ignored.
        if (weexWidget != null) {
            weexWidget.reloadPage(isDestroy);
        }
    }

    @Override
    public AppCompatActivity getAppCompatActivity() {
        return this;
    }

    @Override
    public WeexForm getWeexForm() {
        // The launch parameter is cast without a check, so it must be a WeexForm for this method
        // and getActivityTAG to work.
        return (WeexForm) getParam();
    }

    @Override
    public void onPreDraw() {
    }

    @Override
    public String getActivityTAG() {
        WeexForm weexForm = getWeexForm();
        return weexForm.url;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Precondition: btnLeft must already be loaded, which setLeftText does through loadLeftButton;
     * this method has no null check of its own.
     */
    private void setLeftTextColor(int color, float size) {
        btnLeft.setTextColor(color);
        btnLeft.setTextSize(size);
    }

    /**
     * Loads a remote image into the left icon through the app's image presenter, alongside the
     * resource-id setLeftPic in the base class. The listener goes on both the icon and the
     * surrounding left view, so taps on the wider container work too.
     */
    private void setLeftPic(String url, View.OnClickListener click) {
        loadLeftImageView();
        if (ivLeft != null) {
            ivLeft.setVisibility(View.VISIBLE);
            AppController.getImagePresenter().displayImage(url, ivLeft, true);
            if (click != null) {
                ivLeft.setOnClickListener(click);
                viewLeft.setOnClickListener(click);
            }
        }
    }

    private void setRightPic(String url, View.OnClickListener click) {
        loadRightImageView();
        if (ivRight != null) {
            ivRight.setVisibility(View.VISIBLE);
            AppController.getImagePresenter().displayImage(url, ivRight, true);
            if (click != null) {
                ivRight.setOnClickListener(click);
                viewRight.setOnClickListener(click);
            }
        }
    }

    @Override
    public void onNavBackgroundColor(int color) {
        setTitleBackgroundColor(color);
    }

    @Override
    public void onNavTitle(String title, int color, float textSize) {
        LogUtil.d("navweex", "title=" + title + ";color=" + color + ";textSize=" + textSize);
        setTitle(title);
        if (txtTitle != null) {
            txtTitle.setTextColor(color);
            txtTitle.setTextSize(textSize);
            txtTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    @Override
    public void onNavLeftTitle(String title, int color, float textSize) {
        LogUtil.d("navweex", "title=" + title + ";color=" + color + ";textSize=" + textSize);
        // An empty title keeps whatever left text was there before, but the colour and size below
        // are still applied.
        if (!TextUtils.isEmpty(title)) {
            setLeftText(title, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    weexWidget.handleEmptyBundle();
                }
            });
        }
        setLeftTextColor(color, textSize);
    }

    @Override
    public void onNavLeftImage(String url) {
        if (!TextUtils.isEmpty(url)) {
            setLeftPic(url, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    weexWidget.handleEmptyBundle();
                }
            });
        }
    }

    @Override
    public void onNavRightTitle(String title, int color, float textSize) {
        LogUtil.d("navweex", "title=" + title + ";color=" + color + ";textSize=" + textSize);
        // Unlike the left side, the right text is set even when the title is empty, which still
        // makes the right button visible.
        setRightText(title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weexWidget.onNavRightClick();
            }
        });
        setRightTextColor(color, textSize);
    }

    @Override
    public void onNavRightImage(String url) {
        // An empty url leaves the right icon unchanged and attaches no listener.
        if (!TextUtils.isEmpty(url)) {
            setRightPic(url, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    weexWidget.onNavRightClick();
                }
            });
        }
    }

}
