/*
 * Acts as the app-wide facade: a lazily created singleton that forwards most calls to the
 * AppContext singleton, to the AppModel it holds, or to that model's main controller, and keeps a
 * small in-memory key-value cache. start must run before any call that reads the context or model,
 * because it initializes AppContext, registers a connectivity receiver and then initializes the
 * main controller. Page navigation funnels through openActivity, which picks a launching context,
 * merges flags, packs PageParams under the "param" extra and can finish the current activity;
 * parseIntent reads that same extra back. Service requests reuse one service class and are told
 * apart by an integer "type" extra.
 */
package com.app.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.app.activity.CoreActivity;
import com.app.controller.api.AbstractController;
import com.app.download.DownloadTask;
import com.app.model.AppConfig;
import com.app.model.AppContext;
import com.app.model.AppInfo;
import com.app.model.AppModel;
import com.app.model.LocationManager;
import com.app.model.SessionManager;
import com.app.model.param.PageParams;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.ProtocolUrlListP;
import com.app.presenter.ImageLoaderPresenter;
import com.app.util.DeviceInfo;
import com.app.util.LogUtil;
import com.app.util.NetUtil;
import com.app.util.PrefsUtil;

import java.util.HashMap;

public class AppController implements AppFacade {

    /**
     * Set on the first getInstance call and never reset by this class.
     */
    public static AppController instance = null;
    /**
     * Created on the first getLocation call and reused for every later request.
     */
    private LocationManager locationManager = null;
    /**
     * Stays null until the first putCache; getCache and removeCache treat a null map as empty.
     */
    private HashMap<String, Object> cache = null;
    /**
     * Shared by every caller of getImagePresenter and built on the first request.
     */
    private static ImageLoaderPresenter imagePresenter = null;

    public static AppController getInstance() {
        if (instance == null) {
            instance = new AppController();
        }
        return instance;
    }

    private AppController() {
    }

    public void start(Context baseContext, AppModel model) {
        // Order matters: AppContext is initialized before the receiver is registered and before
        // the main controller starts, so both can read the context and model.
        LogUtil.info("appStart");
        AppContext.getInstance().init(baseContext, model);
        IntentFilter filter = new IntentFilter();
        // Only connectivity-change broadcasts reach networkReceiver.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        baseContext.registerReceiver(networkReceiver, filter);
        model.mainController.initialize();
    }

    @Override
    public void login(Context baseContext, AppModel model, AppContext context) {
        // Replaces the AppContext singleton before start runs, so start's init call acts on the
        // supplied context rather than the previous one.
        AppContext.setInstance(context);
        start(baseContext, model);
    }

    //退出
    @Override
    public void initApp() {
        // Clears the session, lets AppContext run its exit handling, then drops the
        // "checkUpdate_doing" cache entry so a later getCache no longer finds it.
        LogUtil.debug("appExit");
        SessionManager.getInstance().clear();
        AppContext.getInstance().onAppExit();
        removeCache("checkUpdate_doing");
    }

    @Override
    public void registerActivity(Activity mActivity) {
        // Resets the launched flag, then restarts the model's main activity; NEW_TASK with
        // CLEAR_TASK removes the existing back stack, and passing true finishes mActivity after
        // the launch.
        AppContext.getInstance().launched = false;
        openActivity(mActivity, AppContext.getInstance().getAppModel().mainActivityClass, null, true, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Override
    public void setDebug(boolean isDebug) {
        Context application = AppContext.getInstance().getContext();
        Intent service = new Intent(application, AppContext.getInstance().getAppModel().serviceClass);
        // The service tells requests apart by the "type" extra: 3 is used here and 2 by
        // startDownload.
        service.putExtra("type", 3);
        service.putExtra("isshow", isDebug);
        application.startService(service);
    }

    //获取定位
    @Override
    public void getLocation(DataCallback<double[]> callback) {
        // Lazily created, so repeated calls share the same LocationManager.
        if (locationManager == null) {
            locationManager = new LocationManager(AppContext.getInstance().getContext());
        }
        locationManager.requestLocation(callback);
    }

    @Override
    public void requestLogout(DataCallback<GeneralResultP> callback) {
        getMainController().logout(callback);
    }

    //获取验证码
    @Override
    public void requestVerifyCode(String mobile, String codeType, String country_code, DataCallback<GeneralResultP> callback) {
        getMainController().requestCheckCode(mobile, codeType, country_code, callback);
    }

    @Override
    public void requestUrlList(DataCallback<ProtocolUrlListP> callback) {
        getMainController().requestUrls(callback);
    }

    @Override
    public void saveString(String key, String url) {
        // If AppContext has no UrlManager, the value is dropped without error.
        UrlManager urlManager = AppContext.getInstance().getUrlManager();
        if (urlManager != null) {
            urlManager.putUrl(key, url);
        }
    }

    @Override
    public void clearCache() {
        Context application = AppContext.getInstance().getContext();
        // Cache files are cleared first, then data files, both against the application context.
        DeviceInfo.clearCacheFiles(application, true);
        DeviceInfo.clearDataFiles(application, true);
    }

    @Override
    public boolean isLogin() {
        return DeviceInfo.isLogin(AppContext.getInstance().getContext());
    }


    //创建桌面快捷方式，只创建一次
    @Override
    public void createShortcut(Context mContext, int noticeIconId, String classPageName) {
        // The "shortcut" preference is set before the broadcast is sent, so later calls skip the
        // broadcast even if the launcher ignored this one.
        if (!PrefsUtil.getInstance().getBoolean("shortcut")) {
            PrefsUtil.getInstance().putBoolean("shortcut", true);
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            String title = DeviceInfo.getAppName(mContext);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
            // duplicate=false asks the launcher not to add a second icon with the same name.
            shortcut.putExtra("duplicate", false);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName(mContext, classPageName);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            // Adding the category after putExtra still takes effect, because the extra holds this
            // same Intent object until sendBroadcast parcels it.
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(mContext, noticeIconId));
            mContext.sendBroadcast(shortcut);
        }
    }

    @Override
    public String buildUrl(String url) {
        return AppContext.getInstance().buildUrl(url);
    }

    @Override
    public String buildUrlWithSign(String url, boolean addUserInfo) {
        return AppContext.getInstance().buildUrlWithSign(url, addUserInfo);
    }

    @Override
    public void startDownload(DownloadTask down) {
        Context application = AppContext.getInstance().getContext();
        Intent service = new Intent(application, AppContext.getInstance().getAppModel().serviceClass);
        service.putExtra("type", 2);
        Bundle bundle = new Bundle();
        bundle.putSerializable("down", down);
        service.putExtras(bundle);
        application.startService(service);
    }

    @Override
    public Activity getTopActivity() {
        return AppContext.getInstance().getCurrentActivity();
    }

    @Override
    public CoreActivity getMainActivity() {
        Activity activity = getTopActivity();
        // Returns null when no activity is on top or the top one is not a CoreActivity.
        if (activity != null && activity instanceof CoreActivity) {
            return (CoreActivity) activity;
        }
        return null;
    }

    @Override
    public <T> T getCache(String key, boolean isRemove) {
        // The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
        // assignment, not here. A missing key, a null value and a not-yet-created map all give
        // null; isRemove=true also deletes the entry.
        T data = null;
        if (cache != null) {
            Object localdata;
            if (isRemove) {
                localdata = cache.remove(key);
            } else {
                localdata = cache.get(key);
            }
            if (localdata != null) {
                data = (T) localdata;
            }
        }
        return data;
    }

    @Override
    public void removeCache(String key) {
        if (cache != null) {
            cache.remove(key);
        }
    }

    @Override
    public void putCache(String key, Object save) {
        if (cache == null) {
            cache = new HashMap<String, Object>();
        }
        cache.put(key, save);
    }

    @Override
    public MainController getMainController() {
        return AppContext.getInstance().getAppModel().mainController;
    }

    @Override
    public void handleIntent(Intent intent, PageParams params) {
        // setFlags replaces any flags already on the intent; FLAG_INCLUDE_STOPPED_PACKAGES exists
        // only from API 12 (HONEYCOMB_MR1), hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        putParam(params, intent);
        // Sent through LocalBroadcastManager, so only receivers registered in this process get it.
        LocalBroadcastManager.getInstance(AppContext.getInstance().getContext()).sendBroadcast(intent);
    }

    //打开Activity [closeCurrentPage]是否关闭当前页
    @Override
    public void openPage(Class<? extends Activity> activityClass, PageParams params) {
        // With params, their closeCurrentPage decides whether the current page is finished; flags
        // -1 means no explicit flags.
        if (params == null) {
            openPageForResult(activityClass, null, false, -1);
        } else {
            openPageForResult(activityClass, params, params.closeCurrentPage, -1);
        }
    }

    //打开Activity [closeCurrentPage]是否关闭当前页[flags]Page标准标识
    @Override
    public void openPageForResult(Class<? extends Activity> activityClass, PageParams params, boolean closeCurrentPage, int flags) {
        // Passing null as the activity makes openActivity launch from the top activity.
        openActivity(null, activityClass, params, closeCurrentPage, flags);
    }

    //打开Activity [mActivity]为空时使用栈顶Activity
    @Override
    public void openActivity(Activity mActivity, Class<? extends Activity> activityClass, PageParams params, boolean closeCurrentPage, int flags) {
        Intent intent = new Intent();
        Activity currentActivity;
        if (mActivity == null) {
            currentActivity = getTopActivity();
        } else {
            currentActivity = mActivity;
        }
        Context context;
        // With no activity, the application context can only start an activity in a new task, so
        // NEW_TASK and CLEAR_TASK are added.
        if (currentActivity == null) {
            context = AppContext.getInstance().getContext();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            // While the app is in the background, the launch also gets NEW_TASK.
            if (AppContext.getInstance().isInBackground()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context = currentActivity;
        }
        // Any flags value of 0 or more replaces every flag set above, including NEW_TASK: flags 0
        // clears them all, while -1 keeps them.
        if (flags > -1) {
            intent.setFlags(flags);
        }
        // isOpenNewTask adds NEW_TASK and CLEAR_TASK on top of whatever flags remain, even after
        // an explicit flags value.
        if (params != null && params.isOpenNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.setClass(context, activityClass);
        putParam(params, intent);
        // The target is launched before any finish, so the current page is still alive when
        // startActivity is called.
        context.startActivity(intent);
        //关闭当前页
        if (currentActivity != null) {
            // The page is finished when either the argument or params.closeCurrentPage is true;
            // with null params only the argument counts, and nothing is finished when no activity
            // was found.
            if (params == null) {
                if (closeCurrentPage) {
                    currentActivity.finish();
                }
            } else {
                if (closeCurrentPage || params.closeCurrentPage) {
                    currentActivity.finish();
                }
            }

        }
    }

    /**
     * 放入参数
     */
    private void putParam(PageParams params, Intent intent) {
        // Params travel as one Serializable under the "param" key, which parseIntent reads back.
        if (params != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("param", params);
            intent.putExtras(bundle);
        }
    }

    @Override
    public <T> T parseIntent(Intent intent) {
        // Returns null when the intent has no extras or no "param" entry; the cast is unchecked,
        // so a mismatched T fails at the caller.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Object param = bundle.getSerializable("param");
            if (param != null) {
                return (T) param;
            }
        }
        return null;
    }

    @Override
    public Context getAppContext() {
        return AppContext.getInstance().getContext();
    }


    @Override
    public AppModel getUserModel() {
        return AppContext.getInstance().getAppModel();
    }

    @Override
    public String getCacheString(String appUrl) {
        // The app-relative URL is expanded through AppContext.buildUrl, and the cached content is
        // then looked up by that full address.
        String address = AppContext.getInstance().buildUrl(appUrl);
        return NetUtil.getCachedContent(address);
    }

    /** The function router: the main controller that CoreApplication set in the AppModel. */
    public AbstractController getFunctionRouter() {
        // Throws ClassCastException if the model's main controller is not an AbstractController.
        return (AbstractController) getMainController();
    }

    public AppInfo getAppInfo() {
        return AppConfig.getInstance().getAppInfo();
    }

    /** One shared image loader for pages that show remote icons. */
    public static ImageLoaderPresenter getImagePresenter() {
        if (imagePresenter == null) {
            imagePresenter = new ImageLoaderPresenter(-1);
        }
        return imagePresenter;
    }

    public static ApiController getRequestController() {
        // Delegates to ControllerFactory's static accessor; this class keeps no reference to the
        // result.
        return ControllerFactory.getController();
    }

    /**
     * 网络变化广播监听
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on every connectivity broadcast; the intent's contents are ignored and
            // AppContext decides what to do.
            AppContext.getInstance().onNetworkChanged();
        }
    };
}
