package com.app.model;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.app.controller.AppController;
import com.app.model.param.PageParams;
import com.app.model.param.TabbarParam;
import com.app.model.protocol.ThemeConfig;
import com.app.util.LogUtil;
import com.app.util.PrefsUtil;
import com.app.util.UrlUtil;
import com.json.util.JsonUtil;

/**
 * App-wide configuration and state: the settings (AppInfo), the theme config, the guide flag,
 * the H5 package update state and the launch screens' flags.
 */
public class AppConfig {

    /**
     * Created on first getInstance; reset() drops it so the next call starts from fresh settings.
     */
    private static AppConfig instance = null;

    public boolean clipboardEmpty;
    public boolean inBackground;
    public boolean offline;
    public boolean keepOffline;
    /** Set when the theme config changes while the main page is open; it then rebuilds its tabs. */
    public boolean needReload;
    public boolean unzipping;
    public boolean updated;
    /** The settings, as getAppInfo() returns them. */
    public AppInfo environment;
    public AppInfo lastState;
    /** The native main page; AppContext.init sets both from AppModel.mainActivityClass. */
    public Class<? extends Activity> nativeHomePage;
    public Class<? extends Activity> mainPage;
    /** The Weex home page, and the base of the server's relative page URLs. */
    public String homeUrl;
    public String jsBaseUrl;
    private ThemeConfig themeConfig;
    /**
     * hasNew and showH5 are kept apart; hasUnread is true when either is set.
     */
    private boolean hasNew;
    private boolean showH5;

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /** A new application (AppContext.init) begins with the settings and state read afresh. */
    static void reset() {
        instance = null;
    }

    public AppInfo getAppInfo() {
        // Built once per instance. homeUrl and jsBaseUrl are copied only here, so later edits to
        // environment.distUrl do not reach jsBaseUrl.
        if (environment == null) {
            environment = new AppInfo(AppContext.getInstance().getContext());
            homeUrl = environment.weexTabUrl;
            jsBaseUrl = environment.distUrl;
        }
        return environment;
    }

    public String getLaunchMode() {
        return getAppInfo().launchMode;
    }

    /** Pages are Weex pages unless the launch mode is "native". */
    public boolean isWeexEnabled() {
        // A null or any other launch mode also means Weex pages.
        return !"native".equals(getLaunchMode());
    }

    /** WeexWidget's name for isWeexEnabled. */
    public boolean isEnabled() {
        return isWeexEnabled();
    }

    /** The dist is downloaded from the server as H5 packages. */
    public boolean isRemoteDist() {
        return getAppModel().supportH5Update();
    }

    public boolean isNativePage() {
        return getAppModel().nativePageClass != null;
    }

    /** The last theme config set; kept in prefs across runs. */
    public ThemeConfig getThemeConfig() {
        // When the prefs give no config, themeConfig stays null and prefs are read again on every
        // call.
        if (themeConfig == null) {
            themeConfig = JsonUtil.fromJson(PrefsUtil.getInstance().getString("theme_config"), ThemeConfig.class);
        }
        return themeConfig;
    }

    public void setThemeConfig(ThemeConfig config) {
        // The field is set first, so getThemeConfig returns this config without rereading prefs.
        themeConfig = config;
        PrefsUtil.getInstance().putString("theme_config", JSON.toJSONString(config));
        // A main page opened later reads the new config itself.
        needReload = mainPage != null && AppContext.getInstance().isOpen(mainPage);
    }

    public boolean isShowGuide() {
        // True until setGuideShown(true) is stored.
        return !PrefsUtil.getInstance().getBoolean("guide_shown");
    }

    public void setGuideShown(boolean shown) {
        PrefsUtil.getInstance().putBoolean("guide_shown", shown);
    }

    public void setHasClipboardData(boolean hasData) {
        clipboardEmpty = !hasData;
    }

    public void setActive(boolean active) {
        inBackground = !active;
    }

    public void setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
    }

    /** New notices (from push messages); the H5 pages' unread flag is kept apart. */
    public boolean hasNew() {
        return hasNew;
    }

    public void setShowH5(boolean showH5) {
        this.showH5 = showH5;
    }

    /** New notices, or an unread count the H5 pages asked to show. */
    public boolean hasUnread() {
        return hasNew || showH5;
    }

    public String getOfflineDir() {
        return UrlUtil.getLocalDir();
    }

    public Class<? extends Activity> getMainPage() {
        return mainPage;
    }

    /** The main page opens on its first tab. */
    public PageParams getMainParams() {
        // A fresh TabbarParam on each call; its tabIndex is 0.
        return new TabbarParam();
    }

    public void setDebug(boolean debug) {
        // Both debug flags always move together.
        LogUtil.debug = debug;
        LogUtil.DEBUG = debug;
    }

    public AppModel getAppModel() {
        return AppContext.getInstance().getAppModel();
    }

    public Activity getCurrentActivity() {
        return AppContext.getInstance().getCurrentActivity();
    }

    public void setSid(String sid) {
        AppContext.getInstance().setSid(sid);
    }

    /** The version of the H5 resources on the device (AppContext.setResourceVersion); "" when none. */
    public String getVersion() {
        return PrefsUtil.getInstance().getString("resource_version");
    }

    /** An H5 package download is under way (cache key "download_doing"). */
    public boolean isDownloading() {
        // Any non-null cache entry under the key counts as under way.
        return AppController.getInstance().getCache("download_doing", false) != null;
    }

    /** An update check is under way (cache key "checkUpdate_doing"). */
    public boolean isChecking() {
        return AppController.getInstance().getCache("checkUpdate_doing", false) != null;
    }
}
