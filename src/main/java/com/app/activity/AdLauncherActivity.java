/*
 * Runs the launch screen: it can show a three-page guide, waits for both a go-ahead and the base
 * class's startup, then routes to the advert screen or the first page. Two flags gate toMain:
 * launched is set by the guide button or the no-guide paths, and activited is set by startFinish.
 * Only when both are set do they reset and navigation happens. A Handler carries the steps:
 * message 1 builds the guide or launches, 2 opens the weex tab page after a test-server config
 * load, and 5 retries routing while the theme config is missing. Non-release builds show a
 * server-address test form instead.
 */
package com.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.baseProduct.R;
import com.app.clipboard.ClipboardUtil;
import com.app.controller.AppController;
import com.app.controller.ControllerFactory;
import com.app.controller.DataCallback;
import com.app.model.AppConfig;
import com.app.model.protocol.ThemeConfig;
import com.app.util.LogUtil;
import com.app.util.PrefsUtil;
import com.app.util.UrlUtil;
import com.app.views.CanotSlidingViewpager;
import com.app.weexlib.model.form.WeexForm;

import java.util.ArrayList;
import java.util.List;

/**
 * app启动首页
 */
public class AdLauncherActivity extends CoreLaunchActivity implements View.OnClickListener {
    private List<View> mImageViews = null;
    private View layout_excessive, layout_frist;
    private CanotSlidingViewpager viewPager;
    /**
     * Number of guide pages. The loop that builds them only has images for indices 0 to 2, and the
     * page listener shows the button on page 2.
     */
    private final int MAX_POINT = 3;
    private Button tvGotoMain;
    private Handler handler = null;

    //是否跳转成功
    private boolean launched = false;
    private ThemeConfig themeConfig = null;
    /**
     * Counts message-5 retries made while the theme config is still null; it is never reset.
     */
    private int errorNum = 0;
    private Button bnt_test;
    private EditText editText;


    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_launcher);
        // A Handler built without a Looper binds to the current thread's looper, so messages
        // posted from the worker thread in asyncLoad are handled on the UI thread.
        handler = new Handler() {

            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                // Message 1 either fills the pager and swaps layout_frist for the guide, or, with
                // no guide, marks launched and tries toMain.
                if (msg.what == 1) {
                    if (AppConfig.getInstance().isShowGuide()) {
                        layout_excessive = findViewById(R.id.layout_excessive_launcher);
                        mImageViews = new ArrayList<>();
                        viewPager = findViewById(R.id.viewPager);
                        tvGotoMain = findViewById(R.id.tv_goto_main);

                        if (tvGotoMain != null) {
                            tvGotoMain.setOnClickListener(AdLauncherActivity.this);
                        }

                        for (int i = 0; i < MAX_POINT; i++) {
                            ImageView picture = new ImageView(AdLauncherActivity.this);
                            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            picture.setLayoutParams(params);
                            picture.setScaleType(ImageView.ScaleType.CENTER_CROP);

                            if (i == 0) {
                                picture.setImageResource(R.mipmap.bg_launcher_one);
                                mImageViews.add(picture);

                            } else if (i == 1) {
                                picture.setImageResource(R.mipmap.bg_launcher_two);
                                mImageViews.add(picture);

                            } else if (i == 2) {
                                picture.setImageResource(R.mipmap.bg_launcher_three);
                                mImageViews.add(picture);
                            }

                        }

                        // The guide uses three full-screen, centre-cropped images. An offscreen
                        // limit of 2 keeps all three pages alive, and the "go to main" button
                        // appears only on the last one.
                        viewPager.setScrollble(true);
                        viewPager.setAdapter(new PreviewImageAdapter());
                        viewPager.setOffscreenPageLimit(2);
                        viewPager.addOnPageChangeListener(onPageChangeListener);
                        viewPager.setCurrentItem(0);
                        layout_excessive.setVisibility(View.VISIBLE);
                        // layout_frist is assigned in init's release branch, and that branch is
                        // the only caller of asyncLoad, so it is set before message 1 arrives.
                        layout_frist.setVisibility(View.GONE);
                    } else {
                        launched = true;
                        toMain();
                        // If startup has not finished, toMain did nothing, so a loading dialog
                        // covers the wait until startFinish calls toMain again.
                        if (!activited) {
                            showProcess("正在加载数据", R.layout.process_dialog_ios, true);
                        }

                    }

                } else if (msg.what == 2) {
                    // Message 2 follows a successful test-server config load. The "weextab" launch
                    // mode opens the resolved weexTabUrl without a title bar; any other mode uses
                    // the normal first-page routing.
                    if (AppConfig.getInstance().getLaunchMode().equals("weextab")) {
                        WeexForm form = new WeexForm();
                        form.url = UrlUtil.resolveUrl(AppConfig.getInstance().getAppInfo().weexTabUrl);
                        form.showTitleBar = false;
                        goTo(NavweexActivity.class, form);
                        finish();
                    } else gotoFristByLogin();

                } else if (msg.what == 5) {
                    // With the config still missing, these messages arrive one second apart. The
                    // first five each retry routing, and the sixth (errorNum 6) re-initialises the
                    // app and exits the process.
                    errorNum++;
                    if (errorNum > 5) {
                        AppController.getInstance().initApp();
                        System.exit(0);
                    } else
                        gotoFristByLogin();
                }
            }

        };

        new Thread() {

            @Override
            public void run() {
                // Records, off the main thread, whether the clipboard was empty when the launch
                // screen opened.
                AppConfig.getInstance().clipboardEmpty = !ClipboardUtil.hasClipboardData(AdLauncherActivity.this);
            }
        }.start();

    }

    @Override
    public void registerSDK() {
        // SDK registration comes first, and only then does init start the launch flow.
        AppController.getInstance().getFunctionRouter().registerSdk();
        init();

    }

    /**
     * 进入程序
     */
    private void init() {
        // Non-release builds stop here with the test form visible. Navigation then happens only
        // through the test button and message 2.
        if (!AppConfig.getInstance().getAppInfo().isRelease()) {
            bnt_test = findViewById(R.id.bnt_test);

            editText = findViewById(R.id.editText);
            // Refills the field with the address that goToTestMain saved last time.
            String serverAdress = PrefsUtil.getInstance().getString("server_adress");
            if (!TextUtils.isEmpty(serverAdress))
                editText.setText(serverAdress);
            View layout_test = findViewById(R.id.layout_test);
            layout_test.setVisibility(View.VISIBLE);
            if (bnt_test != null) {
                bnt_test.setOnClickListener(this);
            }

        } else {
            layout_frist = findViewById(R.id.layout_frist_launcher);
            // With the guide enabled, the flow always goes through asyncLoad. Otherwise,
            // directLaunch does the no-guide steps at once, and without it message 1 does the same
            // steps from the handler.
            if (AppConfig.getInstance().isShowGuide()) {
                asyncLoad();
            } else {
                if (AppConfig.getInstance().getAppInfo().directLaunch) {
                    launched = true;
                    toMain();
                    if (!activited) {
                        showProcess("正在加载数据", R.layout.process_dialog_ios, true);
                    }
                } else {
                    asyncLoad();
                }

            }

        }
    }


    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int page) {
            // The "go to main" button is visible only on the last guide page, index 2.
            if (page == 2) {
                tvGotoMain.setVisibility(View.VISIBLE);
            } else {
                tvGotoMain.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Set by startFinish and cleared together with launched once toMain navigates.
     */
    private boolean activited = false;

    @Override
    protected void startFinish(boolean success) {
        super.startFinish(success);
        // Marks startup finished whatever success is, then tries to navigate. If launched is
        // already set, this call is the one that moves on.
        activited = true;
        LogUtil.debug("startFinish:" + launched + " " + activited);
        toMain();
    }

    /**
     * 跳转主页
     */
    private void toMain() {
        // Both flags must be set, in either order, for example the guide button first and then
        // startFinish, or the reverse. Clearing them before navigating makes any later call do
        // nothing until both are set again.
        if (launched && activited) {
            launched = false;
            activited = false;

            // After the guide, the advert screen is skipped and the guide is recorded as shown.
            if (AppConfig.getInstance().isShowGuide()) {
                gotoFristByLogin();
                AppConfig.getInstance().setGuideShown(true);
            } else {
                gotoAd();
            }
        }
    }

    /**
     * 跳转广告页
     */
    private void gotoAd() {
        // The advert screen opens only when the ad controller reports an advert; otherwise the
        // first-page routing runs directly.
        if (ControllerFactory.getAdController().hasOpenAdvert()) {
            goTo(AdActivity.class);
            finish();
        } else {
            gotoFristByLogin();
        }

    }

    /**
     * 根据用户登录状态跳转首页
     */
    private void gotoFristByLogin() {
        // Takes the current config each time and keeps the last non-null one. While none has
        // arrived, it schedules message 5 one second later instead of navigating.
        if (AppConfig.getInstance().getThemeConfig() != null) {
            themeConfig = AppConfig.getInstance().getThemeConfig();
        }
        if (themeConfig == null) {
            handler.sendEmptyMessageDelayed(5, 1000);
            return;
        }
        // Each web-page branch also needs a non-empty first-page URL. Any other case, including an
        // unknown show type, opens MainActivity.
        if (themeConfig.getFirstShowType().equals("all")
                && !TextUtils.isEmpty(themeConfig.getFirstPageUrl())) {
            gotoWeexActivity();
            finish();
        } else if (themeConfig.getFirstShowType().equals("login") && ControllerFactory.getUserController().isLogin()
                && !TextUtils.isEmpty(themeConfig.getFirstPageUrl())) {
            gotoWeexActivity();
            finish();
        } else if (themeConfig.getFirstShowType().equals("unlogin") && !ControllerFactory.getUserController().isLogin()
                && !TextUtils.isEmpty(themeConfig.getFirstPageUrl())) {
            gotoWeexActivity();
            finish();
        } else {
            goTo(MainActivity.class, null);
            finish();
        }
    }

    /**
     * 异步加载
     */
    private void asyncLoad() {
        new Thread() {

            @Override
            public void run() {
                // Only posts message 1, so the guide or launch work still runs on the handler's
                // thread.
                handler.sendEmptyMessage(1);
            }
        }.start();
    }

    /**
     * 跳转主页
     */
    private void gotoWeexActivity() {
        WeexForm form = new WeexForm();
        form.url = themeConfig.getFirstPageUrl();
        form.closeCurrentPage = true;//关闭当前页面
        goTo(NavweexActivity.class, form);
        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.bnt_test) {
            goToTestMain();
        } else if (id == R.id.tv_goto_main) {
            LogUtil.debug("click: " + launched + activited);
            // The guide button provides the go-ahead. If startup is still running, toMain waits
            // for startFinish and the dialog shows until then.
            launched = true;
            toMain();
            if (!activited) {
                showProcess("正在加载数据", R.layout.process_dialog_ios, true);
            }
        }
    }


    /**
     * 联网测试
     */
    private void goToTestMain() {
        String url = editText.getText().toString();
        if (TextUtils.isEmpty(url)) {
            showToast("服务器地址为空");
        } else {
            String distUrl, hybridUrl;
            distUrl = "http://" + url + ":8081/dist";
            hybridUrl = "http://" + url + ":8081/hybrid/" + AppConfig.getInstance().getAppInfo().appName;
            AppConfig.getInstance().getAppInfo().distUrl = distUrl;
            AppConfig.getInstance().getAppInfo().hybridUrl = hybridUrl;
            ControllerFactory.getController().requestThemeConfig(distUrl + "/app.json", new DataCallback<ThemeConfig>() {

                @Override
                public void dataCallback(ThemeConfig themeConfig) {
                    super.dataCallback(themeConfig);
                    // A non-null config is stored globally before message 2 routes, so
                    // gotoFristByLogin can find it. A null config only shows a toast.
                    if (themeConfig != null) {
                        AppConfig.getInstance().setThemeConfig(themeConfig);
                        handler.sendEmptyMessage(2);
                    } else {
                        showToast("服务器地址有问题或检查网络");

                    }

                }
            });
            // The address is saved right after the request is sent, before any response, so it is
            // kept even if the load fails.
            PrefsUtil.getInstance().putString("server_adress", url);
        }


    }

    public class PreviewImageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The pages come straight from mImageViews, which is built only in the guide branch of
            // message 1.
            return mImageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Guards the index before removing the view from the pager.
            if (position < mImageViews.size())
                ((ViewPager) container).removeView(mImageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mImageViews.get(position));
            return mImageViews.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager rebuild every page whenever the data set
            // changes.
            return PagerAdapter.POSITION_NONE;
        }
    }

    //按返回键退出应用
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back re-initialises the app and finishes this screen, and the key is still passed to
        // super afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            AppController.getInstance().initApp();
            finish();


        }


        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stores the clipboard state on pause and resets offline to the kept keepOffline setting.
        AppConfig.getInstance().setHasClipboardData(ClipboardUtil.hasClipboardData(this));
        AppConfig.getInstance().offline = AppConfig.getInstance().keepOffline;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending handler messages, including queued message 5 retries, so none run after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        AppConfig.getInstance().setHasClipboardData(false);
    }
}
