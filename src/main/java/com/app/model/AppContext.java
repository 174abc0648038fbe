package com.app.model;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.app.controller.AppController;
import com.app.controller.UrlManager;
import com.app.controller.api.AbstractController;
import com.app.model.param.UrlParams;
import com.app.model.protocol.ThemeConfig;
import com.app.util.DeviceInfo;
import com.app.util.PrefsUtil;
import com.app.widget.NetworkCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The running app: its context and model, the open activities, network state, session and the
 * configuration objects.
 */
public class AppContext {

    /**
     * Replaced by setInstance; otherwise created empty on first use, with no context until
     * init(Context, AppModel) runs.
     */
    private static AppContext instance = null;

    public boolean launched;
    /** Set while init() runs; pages wait for it before rendering. */
    public volatile boolean initializing;
    public boolean networkAvailable;
    public boolean refreshEnabled = true;
    public boolean notNetworkRefresh = true;
    private Context context;
    private AppModel appModel;
    private final ServiceConfig serviceConfig = new ServiceConfig();
    private final List<Activity> activities = new ArrayList<Activity>();
    private Activity currentActivity;
    /**
     * Started minus stopped activities; 0 means none is visible (isInBackground).
     */
    private int startedActivities;
    /**
     * One callback per key: adding under an existing key replaces the earlier callback.
     */
    private final Map<String, NetworkCallback> networkCallbacks = new HashMap<String, NetworkCallback>();
    private String currentUrl;

    public static AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    public static void setInstance(AppContext appContext) {
        instance = appContext;
    }

    /**
     * Must run before anything that needs the context, such as isConnected or getSession.
     */
    public void init(Context baseContext, AppModel model) {
        // A new application starts with none of the old one's activities open.
        if (context != baseContext.getApplicationContext()) {
            activities.clear();
            currentActivity = null;
            AppConfig.reset();
            startedActivities = 0;
        }
        context = baseContext.getApplicationContext();
        appModel = model;
        serviceConfig.msgServiceClass = model.serviceClass;
        AppConfig config = AppConfig.getInstance();
        config.nativeHomePage = model.mainActivityClass;
        config.mainPage = model.mainActivityClass;
        // Debug logging is on unless the settings say release.
        config.setDebug(!config.getAppInfo().isRelease());
        networkAvailable = isConnected();
        // Unregistered first, so a second init (login) does not count every activity twice.
        ((Application) context).unregisterActivityLifecycleCallbacks(lifecycle);
        ((Application) context).registerActivityLifecycleCallbacks(lifecycle);
    }

    /** Runs at each launch: refreshes the network state and loads the local dist info. */
    public void init() {
        // launched becomes true only here and false again only in onAppExit.
        initializing = true;
        networkAvailable = isConnected();
        DeviceInfo.refresh();
        launched = true;
        initializing = false;
    }

    public Context getContext() {
        return context;
    }

    public AppModel getAppModel() {
        return appModel;
    }

    public ServiceConfig getServiceConfig() {
        return serviceConfig;
    }

    public AppConfig getAppConfig() {
        return AppConfig.getInstance();
    }

    public AppConfig getConfig() {
        return AppConfig.getInstance();
    }

    public AppConfig getPageConfig() {
        return AppConfig.getInstance();
    }

    /** The theme config, or null before one is loaded. */
    public ThemeConfig getAppSetting() {
        return AppConfig.getInstance().getThemeConfig();
    }

    /** The info of the dist on the device (its app.json), or null before it is loaded. */
    public ThemeConfig getDistInfo() {
        return AppConfig.getInstance().getThemeConfig();
    }

    public UrlManager getUrlManager() {
        return AppController.getInstance().getFunctionRouter().getUrlController();
    }

    public String getStartMode() {
        return AppConfig.getInstance().getLaunchMode();
    }

    public String getAppMode() {
        return getStartMode();
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** Whether an activity of this class is open (created and not yet destroyed). */
    public boolean isOpen(Class<? extends Activity> activityClass) {
        // isInstance also matches subclasses of activityClass.
        for (Activity activity : activities) {
            if (activityClass.isInstance(activity)) {
                return true;
            }
        }
        return false;
    }

    public boolean isInBackground() {
        return startedActivities == 0;
    }

    /** Finishes every open activity and forgets the app's running state. */
    public void onAppExit() {
        // Iterates over a copy, as each finish later leads onActivityDestroyed to remove that
        // activity from the list.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
        currentActivity = null;
        networkCallbacks.clear();
        currentUrl = null;
        launched = false;
    }

    /** Network changed: when it is back, the registered callbacks run once. */
    public void onNetworkChanged() {
        // Callbacks run only on the change from unavailable to available, not while the network
        // stays up.
        boolean wasAvailable = networkAvailable;
        networkAvailable = isConnected();
        if (networkAvailable && !wasAvailable) {
            // Cleared before running, so a callback may register itself again for the next
            // reconnect.
            List<NetworkCallback> callbacks = new ArrayList<NetworkCallback>(networkCallbacks.values());
            networkCallbacks.clear();
            for (NetworkCallback callback : callbacks) {
                callback.netCallback();
            }
        }
    }

    public void addNetworkCallback(String key, NetworkCallback callback) {
        networkCallbacks.put(key, callback);
    }

    private boolean isConnected() {
        // Uses the context from init(Context, AppModel); before that call context is null.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The API host's URL of path. */
    public String buildUrl(String path) {
        // Full http or https URLs pass through unchanged.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return AppConfig.getInstance().getAppInfo().apiHost + (path.startsWith("/") ? "" : "/") + path;
    }

    /** buildUrl with the app code and sid added, and the user id when addUserInfo is set. */
    public String buildUrlWithSign(String path, boolean addUserInfo) {
        String url = buildUrl(path);
        url += (url.contains("?") ? "&" : "?") + "code=" + appModel.appCode + "&sid=" + getSid();
        if (addUserInfo) {
            url += "&user_id=" + getUserId();
        }
        return url;
    }

    public String getSid() {
        return PrefsUtil.getInstance().getString("sid");
    }

    public void setSid(String sid) {
        PrefsUtil.getInstance().putString("sid", sid);
    }

    public void setLoggedIn(boolean loggedIn) {
        PrefsUtil.getInstance().putBoolean("logged_in", loggedIn);
    }

    /** The signed-in session's sid, or null when nobody is signed in. */
    public String getSession() {
        // Returns the stored sid only while DeviceInfo reports a login.
        return DeviceInfo.isLogin(context) ? getSid() : null;
    }

    public String getUserId() {
        return PrefsUtil.getInstance().getString("user_id");
    }

    public String getClientId() {
        return PrefsUtil.getInstance().getString("client_id");
    }

    /** Stores the push client id and the push channel's name (e.g. "getui"). */
    public void saveClientId(String cid, String channel) {
        PrefsUtil.getInstance().putString("client_id", cid);
        PrefsUtil.getInstance().putString("client_channel", channel);
    }

    /** The version of the H5 resources on the device; "0" asks for a fresh download. */
    public void setResourceVersion(String version) {
        PrefsUtil.getInstance().putString("resource_version", version);
    }

    /** The resource state; "0" means the resources must be fetched again (as setResourceVersion). */
    public void setState(String state) {
        setResourceVersion(state);
    }

    /** The "tn" parameter of the last app URL that carried one. */
    public void setTn(String tn) {
        PrefsUtil.getInstance().putString("tn", tn);
    }

    /** The URL of the page shown now. */
    public void setCurrentUrl(String url) {
        currentUrl = url;
    }

    /** True for a URL that the main controller's login, pay or share handler takes over. */
    public boolean interceptUrl(String url) {
        AbstractController router = AppController.getInstance().getFunctionRouter();
        UrlParams params = new UrlParams();
        params.url = url;
        // Checked in this order; stops at the first handler that takes the URL.
        return router.handleLogin(params) || router.handlePay(params) || router.handleShare(params);
    }

    /**
     * Registered in init(Context, AppModel); keeps activities, currentActivity and
     * startedActivities up to date.
     */
    private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // A new activity is current at once, before it resumes.
            activities.add(activity);
            currentActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
            if (currentActivity == activity) {
                // Falls back to the most recently created activity still open, or null when none
                // is.
                currentActivity = activities.isEmpty() ? null : activities.get(activities.size() - 1);
            }
        }
    };
}
