package com.app.controller.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.activity.CoreActivity;
import com.app.activity.WebActivity;
import com.app.controller.AppController;
import com.app.controller.ControllerFactory;
import com.app.controller.DataCallback;
import com.app.controller.MainController;
import com.app.controller.UrlManager;
import com.app.download.DownloadTask;
import com.app.model.ActionStatus;
import com.app.model.AppConfig;
import com.app.model.AppContext;
import com.app.model.SessionManager;
import com.app.model.form.WebForm;
import com.app.model.param.PageParams;
import com.app.model.param.UrlParams;
import com.app.model.protocol.ClientThemesP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.ProtocolUrlListP;
import com.app.model.protocol.ThemeConfig;
import com.app.model.protocol.UpdateP;
import com.app.util.LogUtil;
import com.app.util.PrefsUtil;
import com.app.util.UrlUtil;
import com.app.weex.WeexCallback;
import com.app.widget.DialogCallback;

import java.io.File;

/**
 * The main controller and function router: opens app URLs by scheme (js://, url://, urls://,
 * browser://, apk://, app://), pages and Weex pages, and carries the MainController actions.
 * BaseController adds the app's default behaviour.
 */
public abstract class AbstractController implements MainController {

    /**
     * Set through setUrlController; open and isUrlValid treat null as an empty table.
     */
    private UrlManager urlManager = null;
    /** The tag the next opened Weex page carries (WeexManager.putUrl sets it). */
    private String tag = null;
    /**
     * These three hold one pending result request; a second openUrlForResult replaces the first
     * before it is answered.
     */
    private WeexCallback resultCallback = null;
    private String resultUrl = null;
    private String resultPath = null;

    public AppController getAppController() {
        return AppController.getInstance();
    }

    public abstract void initApp();

    public abstract void isLogin();

    public abstract void handleAction(String packageName);

    public abstract void clearCache();

    public abstract void openMainPage();

    public abstract void share(ActionStatus status);

    public abstract void requestVerifyCode(String mobile, String codeType, String countryCode, DataCallback<GeneralResultP> callback);

    public abstract void requestUrlList(DataCallback<ProtocolUrlListP> callback);

    public abstract boolean handleLogin(UrlParams urlParams);

    public abstract boolean handlePay(UrlParams urlParams);

    public abstract boolean handleShare(UrlParams urlParams);

    public abstract void buildUrl(String userId);

    public abstract void setDebug(boolean isDebug);

    public abstract void requestClientThemes(DataCallback<ClientThemesP> callback);

    public abstract void openWeexPage(PageParams params);

    /** Opens url in the web page. */
    public abstract void buildUrlWithSign(String url, boolean isShowTitle);

    public abstract void getConfig(String eventName, WeexCallback callback);

    public abstract void onLoginExpired(String sid);

    public abstract void onDialogResult(int handleType, DialogCallback callback);

    public abstract void initWeex();

    public abstract void initWeexModules();

    public abstract void checkH5Status();

    public abstract boolean needUpdate();

    public abstract void handleUpdatePackage(boolean flag);

    public abstract void sendUnreadCountBroadcast(boolean isShowH5);

    /** app:// events: app://config/... answers the page's config request. */
    public void onWeexEvent(String eventName, String message, WeexCallback weexCallback) {
        // A prefix match, so the full event name, with any query, reaches getConfig.
        if (eventName.startsWith("app://config/")) {
            getConfig(eventName, weexCallback);
        } else {
            LogUtil.error("onWeexEvent", "unhandled " + eventName + " " + message);
        }
    }

    /** The web page loads http(s) itself; app URLs are opened by the router. */
    public boolean shouldOverrideUrl(String url) {
        // false lets the web view load the page itself. true means the page is handled here: it is
        // opened by the router, or dropped when the table has no entry for it.
        if (url.startsWith("http:") || url.startsWith("https:")) {
            return false;
        }
        if (isUrlValid(url)) {
            openUrl(url);
        }
        return true;
    }

    /**
     * Sets up Weex and the app and reports the finished start to the page (the launcher); then
     * loads the server's URL table and checks for a new H5 package.
     */
    public void registerSdk() {
        // Weex and its modules are set up before initApp, and appStart runs only after all three,
        // so the page sees a started app.
        initWeex();
        initWeexModules();
        initApp();
        CoreActivity activity = getAppController().getMainActivity();
        if (activity != null) {
            activity.appStart();
        }
        // An empty callback: the reply only refreshes the UrlManager table.
        requestUrls(new DataCallback<ProtocolUrlListP>());
        handleUpdatePackage(false);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public void openUrl(String url) {
        open(url, false, null, null);
    }

    /** Opens url with back as the tag of the page to return to. */
    public void openUrlBack(String url, String back) {
        urlManager.putUrl(url, back);
    }

    /** Opens url with params (JSON) stored under sourcePath; goBack answers callback with what is stored there then. */
    public void openUrlForResult(String url, String sourcePath, String params, WeexCallback callback, boolean closeCurrentPage) {
        // Stored before open so goBack can answer even when the new page closes right away.
        resultCallback = callback;
        resultUrl = url;
        resultPath = sourcePath;
        // The params are cached under sourcePath only when both are non-empty. Their entries are
        // copied into a fresh JSONObject, and the same string is still handed to open.
        if (!TextUtils.isEmpty(sourcePath) && !TextUtils.isEmpty(params)) {
            JSONObject json = new JSONObject();
            json.putAll(JSON.parseObject(params));
            getAppController().putCache(sourcePath, json);
        }
        open(url, closeCurrentPage, params, callback);
    }

    /** Closes the top page and answers a pending openUrlForResult with the data stored under its path, if any. */
    public void goBack() {
        // The top page is closed first, then the pending result is answered.
        Activity activity = getAppController().getTopActivity();
        if (activity != null) {
            activity.finish();
        }
        if (resultCallback != null) {
            WeexCallback callback = resultCallback;
            // Cleared before the call, so each request is answered at most once, even if the
            // callback starts another.
            resultCallback = null;
            JSONObject data = getAppController().getCache(resultPath, true);
            // With no data under the path, the callback is dropped without a reply.
            if (data != null) {
                callback.weexCallback(resultUrl, data);
            }
        }
    }

    /** Reopens the main page: in a fresh task when newTask is set, else over activity. */
    public void restart(boolean newTask, Activity activity) {
        if (newTask) {
            getAppController().registerActivity(activity);
        } else {
            getAppController().openActivity(activity, AppContext.getInstance().getAppModel().mainActivityClass, null, true, -1);
        }
    }

    public void exit() {
        getAppController().initApp();
        Activity activity = getAppController().getTopActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /** Answers the page's sid request under reqUrl. */
    public void requestSid(String reqUrl, WeexCallback callback) {
        // fluentPut returns the object, so the reply is {"sid": ...} under the request's URL.
        callback.weexCallback(reqUrl, new JSONObject().fluentPut("sid", AppContext.getInstance().getSid()));
    }

    public void setLoginState(boolean isLogin) {
        AppContext.getInstance().setLoggedIn(isLogin);
    }

    /** Reloads the Weex pages; null keeps their current form. */
    public void refresh(PageParams params) {
        getAppController().handleIntent(new Intent("action.weex.js.refresh"), params);
    }

    public void openPage(Class<? extends Activity> activityClass, PageParams params, boolean closeCurrentPage) {
        getAppController().openPageForResult(activityClass, params, closeCurrentPage, -1);
    }

    public void openWebPage(Class<? extends Activity> activityClass, String url, boolean isShowTitle) {
        WebForm form = new WebForm();
        form.url = url;
        openPage(activityClass, form, false);
    }

    /** An app:// event gets params (else its query) as its message and is answered to callback. */
    private void open(String url, boolean closeCurrentPage, String params, WeexCallback callback) {
        // The table maps a URL to its target; with no manager or no entry, the URL is opened as it
        // stands.
        String target = urlManager == null ? "" : urlManager.getUrl(url);
        if (TextUtils.isEmpty(target)) {
            target = url;
        }
        if (target.startsWith("js://")) {
            // The pending tag goes with this page only and is cleared after it.
            urlManager.putUrlWithFlag(target, tag, closeCurrentPage);
            tag = null;
        } else if (target.startsWith("url://") || target.startsWith("urls://")) {
            openWebPage(WebActivity.class, toHttp(target), true);
        } else if (target.startsWith("apk://") || target.startsWith("apks://")) {
            String apk = toHttp(target);
            getAppController().startDownload(new DownloadTask(apk, new File(UrlUtil.getUpdateDir(), Uri.parse(apk).getLastPathSegment()).getPath()));
        } else if (target.startsWith("app://")) {
            Uri uri = Uri.parse(target);
            JSONObject message = new JSONObject();
            for (String name : uri.getQueryParameterNames()) {
                message.put(name, uri.getQueryParameter(name));
            }
            onWeexEvent(target, TextUtils.isEmpty(params) ? message.toString() : params, callback);
        } else {
            // browser:// and browsers:// in the system browser; other schemes (alipays://, weixin://) to their apps
            Uri uri = Uri.parse(target.startsWith("browser") ? toHttp(target) : target);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is needed because the start comes from the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAppController().getAppContext().startActivity(intent);
        }
    }

    /** url://, browser://, apk:// become http://; urls://, browsers://, apks:// become https://. */
    private static String toHttp(String url) {
        int i = url.indexOf("://");
        return (url.charAt(i - 1) == 's' ? "https://" : "http://") + url.substring(i + 3);
    }

    @Override
    public void setApiHost(String apiHost) {
        AppConfig.getInstance().getAppInfo().apiHost = apiHost;
    }

    @Override
    public void initialize() {
        // The service is started before the adverts are requested.
        startService();
        ControllerFactory.getAdController().loadOpenAdverts();
    }

    @Override
    public void startService() {
        Context context = getAppController().getAppContext();
        // serviceClass comes from the AppModel built in CoreApplication.onCreate.
        context.startService(new Intent(context, AppContext.getInstance().getAppModel().serviceClass));
    }

    @Override
    public void stopService() {
        Context context = getAppController().getAppContext();
        context.stopService(new Intent(context, AppContext.getInstance().getAppModel().serviceClass));
    }

    @Override
    public void requestLocation(DataCallback<double[]> callBack) {
        getAppController().getLocation(callBack);
    }

    /** Reopens the page the current one was opened from (its tag) and closes it. */
    @Override
    public void reset() {
        urlManager.reset();
    }

    @Override
    public void removeFile(String filePath) {
        // The result of delete is ignored, so a missing file raises nothing.
        new File(filePath).delete();
    }

    @Override
    public void clearAll() {
        getAppController().clearCache();
    }

    @Override
    public void removeKey(String key) {
        getAppController().removeCache(key);
    }

    @Override
    public void refresh() {
        refresh(null);
    }

    @Override
    public UrlManager getUrlController() {
        return urlManager;
    }

    @Override
    public void setUrlController(UrlManager urlController) {
        urlManager = urlController;
    }

    @Override
    public void requestRegister(DataCallback<GeneralResultP> callBack) {
        ControllerFactory.getController().requestWithParam(HttpApiController.PATH_REGISTER, "register", callBack);
    }

    @Override
    public void setProtocol(PageParams params) {
        setPageProtocol(params);
    }

    @Override
    public void setActionStatus(ActionStatus actionStatus) {
        share(actionStatus);
    }

    /** The user counts as logged in while a session exists. */
    @Override
    public void hasSession() {
        // Recomputed from the session on each call, so a cleared session reads as logged out.
        AppContext.getInstance().setLoggedIn(AppContext.getInstance().getSession() != null);
    }

    @Override
    public void callWeex(String url, WeexCallback callback) {
        callWeexWithArgs(null, url, null, callback, false);
    }

    @Override
    public void callWeexWithArgs(String propertyName, String url, String object, WeexCallback callback, boolean resetURL) {
        // resetURL drops the value cached under the URL key before the page opens.
        if (resetURL) {
            getAppController().removeCache(url);
        }
        // propertyName becomes the cache path that goBack later reads the result from.
        openUrlForResult(url, propertyName, object, callback, false);
    }

    @Override
    public void requestCheckCode(String phone, String optionType, String tag, DataCallback<GeneralResultP> callback) {
        requestVerifyCode(phone, optionType, tag, callback);
    }

    @Override
    public void requestThemes(DataCallback<ClientThemesP> callBack) {
        requestClientThemes(callBack);
    }

    /** Whether the router knows the scheme of the URL. */
    @Override
    public boolean isUrlValid(String url) {
        // Only URLs the table maps to a non-empty target count; false while no manager is set.
        return urlManager != null && !TextUtils.isEmpty(urlManager.getUrl(url));
    }

    /** Loads the theme config (app.json) from the dist server again. */
    @Override
    public void resetTheme() {
        // A null reply keeps the current theme.
        ControllerFactory.getController().requestThemeConfig(AppConfig.getInstance().getAppInfo().distUrl + "/app.json", new DataCallback<ThemeConfig>() {
            @Override
            public void dataCallback(ThemeConfig themeConfig) {
                super.dataCallback(themeConfig);
                if (themeConfig != null) {
                    AppConfig.getInstance().setThemeConfig(themeConfig);
                }
            }
        });
    }

    @Override
    public void putValue(String name, String value) {
        PrefsUtil.getInstance().putString(name, value);
    }

    /** Stores value under key in the preferences file name. */
    @Override
    public void setPrefs(String name, String value, String key, boolean clear) {
        SharedPreferences.Editor editor = getAppController().getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        // With clear set, the file keeps only this one key; apply writes in the background.
        if (clear) {
            editor.clear();
        }
        editor.putString(key, value).apply();
    }

    @Override
    public void setString(String name, String value) {
        getAppController().putCache(name, value);
    }

    @Override
    public void callWeexAsync(final String weexName, final WeexCallback weexCallback) {
        // Posted to the main looper, so callWeex runs later on the UI thread, whatever thread
        // calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callWeex(weexName, weexCallback);
            }
        });
    }

    @Override
    public void clearSession() {
        SessionManager.getInstance().clear();
    }

    @Override
    public void saveObject(Object object) {
        getAppController().putCache(object.getClass().getName(), object);
    }

    @Override
    public void deleteCache(String key) {
        // Deletes a file named key in the cache folder, unlike removeKey, which goes to the
        // AppController's cache.
        new File(getAppController().getAppContext().getCacheDir(), key).delete();
    }

    /** Refreshes the Weex pages; null keeps their current form. */
    @Override
    public void setPageProtocol(PageParams params) {
        refresh(params);
    }

    @Override
    public void setNetworkMode(boolean isNetworkMode) {
        AppContext.getInstance().networkAvailable = isNetworkMode;
    }

    /** Loads the server's URL table and hands it to the UrlManager. */
    @Override
    public void requestUrls(final DataCallback<ProtocolUrlListP> callBack) {
        requestUrlList(new DataCallback<ProtocolUrlListP>() {
            @Override
            public void dataCallback(ProtocolUrlListP result) {
                super.dataCallback(result);
                // The table changes only for a reply with URLs. callBack is called for every
                // reply, null included, so it must not be null.
                if (result != null && result.urls != null && urlManager != null) {
                    urlManager.setUrls(result.urls);
                }
                callBack.dataCallback(result);
            }
        });
    }

    @Override
    public void setFlag(String name, boolean value) {
        PrefsUtil.getInstance().putBoolean(name, value);
    }

    @Override
    public boolean isExist(String name) {
        return !TextUtils.isEmpty(PrefsUtil.getInstance().getString(name));
    }

    @Override
    public void setShowGuide(boolean showGuide) {
        // Inverted: showGuide true marks the guide as not shown, so it appears again.
        AppConfig.getInstance().setGuideShown(!showGuide);
    }

    @Override
    public void requestBooleanFlag(boolean flag, DataCallback<Boolean> callback) {
        checkPackageUpdate(flag, callback);
    }

    @Override
    public void onLogout(String sid) {
        onLoginExpired(sid);
    }

    @Override
    public void increaseUnread(Object message) {
        AppConfig.getInstance().setHasNew(true);
        sendUnreadCountBroadcast(true);
    }

    @Override
    public void setOnline(boolean online) {
        setFlag("online", online);
    }

    @Override
    public void uploadClientId() {
        // The client id is URL-encoded into the query; no callback receives the reply.
        ControllerFactory.getController().requestWithParam(HttpApiController.PATH_CLIENT_ID + "?client_id=" + Uri.encode(AppContext.getInstance().getClientId()), "client_id", null);
    }

    /** Downloads the H5 package the server names when forced, when the device has no dist yet or when the version asks for it. */
    @Override
    public void checkPackageUpdate(final boolean force, final DataCallback<Boolean> callback) {
        // Marks a check in flight; removed as soon as any reply arrives, null included.
        getAppController().putCache("checkUpdate_doing", true);
        ControllerFactory.getController().requestUpdate(new DataCallback<UpdateP>() {
            @Override
            public void dataCallback(UpdateP update) {
                super.dataCallback(update);
                getAppController().removeCache("checkUpdate_doing");
                // Downloads when the reply names an h5_url and force is set, needUpdate() says so,
                // or the local dir has no app.json. For example, with force and needUpdate both
                // false, a device without app.json still downloads.
                if (update != null && !TextUtils.isEmpty(update.h5_url) && (force || needUpdate() || !new File(UrlUtil.getLocalDir(), "app.json").exists())) {
                    getAppController().startDownload(new DownloadTask(update.h5_url, UrlUtil.getPackagePath()));
                }
                // true for any reply, whether or not a download started; false only for a null
                // reply.
                callback.dataCallback(update != null);
            }
        });
    }
}
