/*
 * Launch screen that picks the first page after startup. registerSDK, run from the base class's
 * deferred startup, registers the SDK and calls init. Debug builds show a panel for a dev server
 * address whose theme config is fetched before routing, while release builds either post message 1
 * from a worker thread or go straight to the main flow. Leaving needs two flags, launched (the
 * user or configuration asked to go on) and activited (startFinish has reported), and toMain
 * navigates only once both are set, so whichever arrives second triggers it. Routing then opens a
 * Weex tab page, a theme-configured first page chosen by login state, or MainActivity.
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
import com.app.controller.AppController;
import com.app.controller.ControllerFactory;
import com.app.controller.DataCallback;
import com.app.clipboard.ClipboardUtil;
import com.app.model.AppConfig;
import com.app.model.protocol.ThemeConfig;
import com.app.util.PrefsUtil;
import com.app.util.LogUtil;
import com.app.util.UrlUtil;
import com.app.views.CanotSlidingViewpager;
import com.app.weexlib.model.form.WeexForm;

import java.util.ArrayList;
import java.util.List;

public class LauncherActivity extends CoreLaunchActivity implements View.OnClickListener {
    private long startTime = 0;
    private final long waitTime = 1000;
    private CanotSlidingViewpager viewPager;
    private List<View> mImageViews = null;
    private final int MAX_POINT = 3;
    private Button tvGotoMain;
    private Handler handler = null;
    /**
     * Set by startFinish; together with launched it gates toMain.
     */
    private boolean activited = false;
    /**
     * Set when leaving is requested: by the guide button, by direct launch, or by message 1 when
     * no guide is shown.
     */
    private boolean launched = false;
    private ThemeConfig themeConfig = null;

    // 过度界面
    private View layout_excessive;
    private View layout_frist;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_launcher);
        // Created here, before init can run, because asyncLoad and the theme-config callback both
        // send messages to it. Message 1 decides between the guide and the main flow; message 2
        // routes after the debug panel has loaded a theme config.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    // Guide path: one full-screen cropped image page is built per guide picture,
                    // and the first layout is swapped for the guide layout. layout_frist was found
                    // in init before asyncLoad sent this message.
                    if (AppConfig.getInstance().isShowGuide()) {
                        layout_excessive = findViewById(R.id.layout_excessive_launcher);
                        mImageViews = new ArrayList<View>();
                        viewPager = findViewById(R.id.viewPager);
                        tvGotoMain = findViewById(R.id.tv_goto_main);
                        if (tvGotoMain != null) {
                            tvGotoMain.setOnClickListener(LauncherActivity.this);
                        }
                        ImageView imageView;
                        // MAX_POINT is 3, so the loop adds exactly three guide images, at indexes
                        // 0 to 2.
                        for (int i = 0; i < MAX_POINT; i++) {
                            imageView = new ImageView(LauncherActivity.this);
                            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            if (i == 0) {
                                imageView.setImageResource(R.mipmap.bg_launcher_one);
                                mImageViews.add(imageView);
                            } else if (i == 1) {
                                imageView.setImageResource(R.mipmap.bg_launcher_two);
                                mImageViews.add(imageView);
                            } else if (i == 2) {
                                imageView.setImageResource(R.mipmap.bg_launcher_three);
                                mImageViews.add(imageView);
                            }
                        }
                        viewPager.setScrollble(true);
                        viewPager.setAdapter(new PreviewImageAdapter());
                        // A limit of MAX_POINT - 1 = 2 keeps every guide page alive whichever one
                        // is shown.
                        viewPager.setOffscreenPageLimit(MAX_POINT - 1);
                        viewPager.addOnPageChangeListener(onPageChangeListener);
                        viewPager.setCurrentItem(0);
                        layout_excessive.setVisibility(View.VISIBLE);
                        layout_frist.setVisibility(View.GONE);
                        // Recorded as shown as soon as the pages are set up, before the user
                        // reaches the last one.
                        AppConfig.getInstance().setGuideShown(true);
                    } else {
                        // No guide: leaving is requested. Navigation happens now if startFinish
                        // already ran; otherwise a progress dialog waits for it.
                        launched = true;
                        toMain();
                        if (!activited) {
                            showProcess("正在加载数据", R.layout.process_dialog_ios, true);
                        }
                    }
                } else if (msg.what == 2) {
                    // Debug-panel route: in weextab mode the tab URL is resolved through UrlUtil
                    // and opened without a title bar; any other mode goes through the theme-config
                    // first-page rules.
                    if (AppConfig.getInstance().getLaunchMode().equals("weextab")) {
                        WeexForm form = new WeexForm();
                        form.url = UrlUtil.resolveUrl(AppConfig.getInstance().getAppInfo().weexTabUrl);
                        form.showTitleBar = false;
                        goTo(NavweexActivity.class, form);
                        finish();
                    } else {
                        gotoFrist();
                    }
                }
            }
        };
        // Foreground state is checked on a worker thread and stored inverted as inBackground.
        new Thread() {
            public void run() {
                AppConfig.getInstance().inBackground = !ClipboardUtil.isAppForeground(LauncherActivity.this);
            }
        }.start();
    }

    //监听手动滑动viewpager，并显示按钮
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The go-on button is visible only on the last page, index MAX_POINT - 1 = 2, and is
            // hidden but still takes up layout space on the others.
            if (position == MAX_POINT - 1) {
                tvGotoMain.setVisibility(View.VISIBLE);
            } else {
                tvGotoMain.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Pages are the prebuilt views in mImageViews. instantiateItem adds a view and returns that
     * same view as the page key, which is why isViewFromObject compares by identity.
     */
    public class PreviewImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            if (position < mImageViews.size()) {
                ((ViewPager) container).removeView(mImageViews.get(position));
            }
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mImageViews.get(position));
            return mImageViews.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed when notified, so all
            // pages are rebuilt.
            return POSITION_NONE;
        }
    }

    @Override
    public void registerSDK() {
        // Overrides the hook called in the base class's deferred startup, so init runs after
        // context init and the permission check.
        AppController.getInstance().getFunctionRouter().registerSdk();
        init();
    }

    private EditText editText;
    private Button bnt_test;

    private void init() {
        // Non-release builds show the test panel, prefilled with the address stored under
        // server_adress by the last send.
        if (!AppConfig.getInstance().getAppInfo().isRelease()) {
            //没有配置信息
            bnt_test = findViewById(R.id.bnt_test);
            editText = findViewById(R.id.editText);
            String adress = PrefsUtil.getInstance().getString("server_adress");
            if (!TextUtils.isEmpty(adress)) {
                editText.setText(adress);
            }
            findViewById(R.id.layout_test).setVisibility(View.VISIBLE);
            if (bnt_test != null) {
                bnt_test.setOnClickListener(this);
            }
        } else {
            layout_frist = findViewById(R.id.layout_frist_launcher);
            // Both a pending guide and a configuration without directLaunch go through message 1,
            // which either shows the guide or requests leaving. directLaunch requests leaving
            // here, without the handler round trip.
            if (AppConfig.getInstance().isShowGuide()) {
                asyncLoad();
            } else if (AppConfig.getInstance().getAppInfo().directLaunch) {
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

    private void toMain() {
        // Navigates only when both flags are set. Both are reset first, so a second call, e.g.
        // from startFinish after the button, does not navigate again.
        if (launched && activited) {
            launched = false;
            activited = false;

            // In weextab mode the raw weexTabUrl is opened with closeCurrentPage set; the
            // message-2 path resolves it through UrlUtil instead.
            if (AppConfig.getInstance().getLaunchMode().equals("weextab")) {

                WeexForm form = new WeexForm();
                form.url = AppConfig.getInstance().getAppInfo().weexTabUrl;
                form.closeCurrentPage = true;
                LauncherActivity.this.goTo(NavweexActivity.class, form);
            } else {
                gotoFrist();

            }
            LauncherActivity.this.finish();
        }
    }

    private void asyncLoad() {
        new Thread() {
            public void run() {
                // The message is handled on the handler's main-thread queue, so the guide or main
                // flow runs after the current startup step returns.
                handler.sendEmptyMessage(1);
            }
        }.start();
    }

    private void gotoFrist() {
        // Without a theme config, or when the config has no first-page URL, MainActivity opens
        // directly.
        if (AppConfig.getInstance().getThemeConfig() != null) {
            themeConfig = AppConfig.getInstance().getThemeConfig();
            if (!TextUtils.isEmpty(themeConfig.getFirstPageUrl())) {
                gotoFristByLogin();//判断与登录有关的
            } else {
                goTo(MainActivity.class, null);
                finish();

            }
        } else {
            goTo(MainActivity.class, null);
            finish();

        }
    }

    private void gotoFristByLogin() {
        // firstShowType decides who sees the configured first page: "all" means everyone, "login"
        // only logged-in users, "unlogin" only guests. A guest under "login", a user under
        // "unlogin", or any other value gets MainActivity.
        if (themeConfig.getFirstShowType().equals("all")) {
            gotoWeexActivity();
        } else if (themeConfig.getFirstShowType().equals("login")) {//登陆了才显示
            if (ControllerFactory.getUserController().isLogin()) {
                gotoWeexActivity();
            } else {
                goTo(MainActivity.class, null);
                finish();

            }
        } else if (themeConfig.getFirstShowType().equals("unlogin")) {
            if (ControllerFactory.getUserController().isLogin()) {
                goTo(MainActivity.class, null);
                finish();
            } else {
                gotoWeexActivity();
            }
        } else {
            goTo(MainActivity.class, null);
            finish();

        }
    }

    private void gotoWeexActivity() {
        WeexForm form = new WeexForm();
        form.url = themeConfig.getFirstPageUrl();
        form.closeCurrentPage = true;
        LauncherActivity.this.goTo(NavweexActivity.class, form);
        LauncherActivity.this.finish();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bnt_test) {
            goToTestMain();
        } else if (id == R.id.tv_goto_main) {
            // The guide button requests leaving; if startFinish has not run yet, a progress dialog
            // is shown and startFinish completes the navigation later.
            LogUtil.debug("click: " + launched + activited);
            launched = true;
            toMain();
            if (!activited) {
                showProcess("正在加载数据", R.layout.process_dialog_ios, true);
            }
        }
    }

    private void goToTestMain() {
        String adress = editText.getText().toString();
        if (TextUtils.isEmpty(adress)) {
            showToast("服务器地址为空");
        } else {
            String distUrl = "http://" + adress + ":8081/dist";
            String hybridUrl = "http://" + adress + ":8081/hybrid/" + AppConfig.getInstance().getAppInfo().appName;
            AppConfig.getInstance().getAppInfo().distUrl = distUrl;
            AppConfig.getInstance().getAppInfo().hybridUrl = hybridUrl;
            ControllerFactory.getController().requestThemeConfig(distUrl + "/app.json", new DataCallback<ThemeConfig>() {
                @Override
                public void dataCallback(ThemeConfig entity) {
                    super.dataCallback(entity);
                    // A received config is stored and message 2 routes from the main thread; a
                    // null result only shows an error toast.
                    if (entity != null) {
                        AppConfig.getInstance().setThemeConfig(entity);
                        handler.sendEmptyMessage(2);
                    } else {
                        showToast("服务器地址有问题或检查网络");
                    }
                }
            });
            // The address is saved as soon as the request is sent, before its result is known.
            PrefsUtil.getInstance().putString("server_adress", adress);
        }

    }

    @Override
    protected void startFinish(boolean success) {
        super.startFinish(success);
        // Marks startup as done and tries to leave; toMain navigates only if launched was already
        // set.
        activited = true;
        LogUtil.debug("startFinish:" + launched + " " + activited);
        toMain();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back re-initialises the app through the controller and closes the launcher; the key
            // is still passed on to the superclass.
            AppController.getInstance().initApp();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records whether the app is still in the foreground and copies the current environment
        // into lastState.
        AppConfig.getInstance().setActive(ClipboardUtil.isAppForeground(this));
        AppConfig.getInstance().lastState = AppConfig.getInstance().environment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The app is marked inactive once the launcher is destroyed.
        AppConfig.getInstance().setActive(false);
    }
}
