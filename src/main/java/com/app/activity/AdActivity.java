/*
 * Shows a launch advert image with a skip countdown and then hands off to the first page.
 * onCreateContent asks the presenter for adverts. getAdScussed loads the image and, only when it
 * loads, enables taps and starts a countdown whose end routes on. An empty image URL, a failed or
 * null load, or requestDataFinish routes on at once. gotoFristByLogin picks the web first page or
 * MainActivity from the theme's first-show type and the login state, and tapping the image also
 * opens the advert's URL.
 */
package com.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.baseProduct.R;
import com.app.controller.AppController;
import com.app.controller.ControllerFactory;
import com.app.controller.DataCallback;
import com.app.model.AppConfig;
import com.app.model.protocol.ThemeConfig;
import com.app.model.protocol.bean.OpenAdvert;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoaderPresenter;
import com.app.presenter.OpenAdvertPresenter;
import com.app.view.OpenAdvertView;
import com.app.weexlib.model.form.WeexForm;
import com.app.widget.TextCountDownTimer;

public class AdActivity extends BaseSimpleCoreActivity implements View.OnClickListener, OpenAdvertView {
    /**
     * Read once in onCreateContent; gotoFristByLogin calls methods on it with no null check, so
     * the theme config must already be loaded.
     */
    private ThemeConfig themeConfig = null;
    private OpenAdvertPresenter presenter = null;
    private ImageLoaderPresenter imagePresenter;
    private ImageView image_ad;
    private TextView txt_ad_time;
    private TextCountDownTimer countDownTimer;
    private OpenAdvert openAdvert;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ad);
        super.onCreateContent(savedInstanceState);
        themeConfig = AppConfig.getInstance().getThemeConfig();
        imagePresenter = new ImageLoaderPresenter(-1);
        image_ad = findViewById(R.id.image_ad);
        // A disabled view does not deliver clicks, so the advert cannot be tapped until its image
        // has loaded and the handler below enables it.
        image_ad.setEnabled(false);
        txt_ad_time = findViewById(R.id.txt_ad_time);
        // presenter is assigned only in getPresenter, so that method must already have run by this
        // point.
        presenter.loadOpenAdverts();
    }

    /**
     * 根据用户是否登录跳转app
     */
    private void gotoFristByLogin() {
        // "all" always opens the web first page, while "login" and "unlogin" do so only when the
        // login state matches. Every other value, including a state mismatch, opens MainActivity;
        // a null show type would throw on equals.
        if (themeConfig.getFirstShowType().equals("all")) {
            gotoWeexActivity();
        } else if (themeConfig.getFirstShowType().equals("login") && ControllerFactory.getUserController().isLogin()) {
            gotoWeexActivity();
        } else if (themeConfig.getFirstShowType().equals("unlogin") && !ControllerFactory.getUserController().isLogin()) {
            gotoWeexActivity();
        } else {
            goTo(MainActivity.class, null);
            finish();
        }
    }

    @Override
    protected void addViewAction() {
        super.addViewAction();
        image_ad.setOnClickListener(this);
        txt_ad_time.setOnClickListener(this);
    }

    /**
     * 跳首页
     */
    private void gotoWeexActivity() {
        WeexForm form = new WeexForm();
        form.url = themeConfig.getFirstPageUrl();
        // closeCurrentPage together with finish() keeps this advert screen off the back stack once
        // the first page opens.
        form.closeCurrentPage = true;
        goTo(NavweexActivity.class, form);
        finish();
    }

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new OpenAdvertPresenter(this);
        }
        return presenter;
    }

    @Override
    public void getAdScussed(final OpenAdvert openAdvert) {
        // TextUtils.isEmpty treats null like an empty string, so an advert without an image routes
        // on immediately. openAdvert is stored only in this branch, and onClick reads it later.
        if (!TextUtils.isEmpty(openAdvert.getImage_url())) {
            this.openAdvert = openAdvert;
            imagePresenter.loadImage(openAdvert.getImage_url(), image_ad, new DataCallback<Boolean>() {

                @Override
                public void dataCallback(Boolean result) {
                    super.dataCallback(result);
                    // A null result and a false result are handled like a failed load: no
                    // countdown starts and routing happens at once.
                    if (result != null) {
                        if (result) {
                            image_ad.setEnabled(true);
                            // getTime() is treated as seconds; for example, 5 becomes a 5000 ms
                            // countdown that ticks every 1000 ms, with the skip label shown beside
                            // the remaining time.
                            countDownTimer = new TextCountDownTimer(txt_ad_time, openAdvert.getTime() * 1000, 1000);
                            countDownTimer.setLabel("跳过");
                            txt_ad_time.setVisibility(View.VISIBLE);
                            countDownTimer.start();
                            countDownTimer.setOnFinishListener(new TextCountDownTimer.OnFinishListener() {
                                @Override
                                public void setfinish() {
                                    gotoFristByLogin();
                                }
                            });
                        } else {
                            gotoFristByLogin();
                        }
                    } else {
                        gotoFristByLogin();
                    }

                }
            });
        } else {
            gotoFristByLogin();
        }

    }

    @Override
    public void requestDataFinish() {
        // Routes on whenever the presenter reports that its request has finished, separately from
        // the success path in getAdScussed.
        super.requestDataFinish();
        gotoFristByLogin();
    }

    @Override
    public void onClick(View view) {
        // The image works as a link: it routes to the first page, then has the function router
        // open the advert URL. The countdown text works as a skip button that only routes on.
        if (view.getId() == R.id.image_ad) {
            gotoFristByLogin();
            AppController.getInstance().getFunctionRouter().openUrl(openAdvert.getUrl());
            finish();
        } else if (view.getId() == R.id.txt_ad_time) {
            gotoFristByLogin();
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // countDownTimer stays null unless an advert image loaded, which is why the null check is
        // needed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
