package com.app.model;

import android.content.Context;
import android.content.res.Resources;

import com.app.baseProduct.R;

/**
 * The app's settings (res/values/config.xml), read once; distUrl and hybridUrl may be pointed at
 * another server later (the test-server panel).
 */
public class AppInfo {

    public String scheme;
    public String weexTabUrl;
    public boolean directLaunch;
    public String appName;
    public String apiHost;
    public String launchMode;
    /** Where page bundles and app.json are served: the API host's /dist. */
    public String distUrl;
    public String hybridUrl;
    private boolean release;

    /**
     * Reads the settings once; a missing resource makes the Resources getter throw.
     */
    public AppInfo(Context context) {
        Resources res = context.getResources();
        release = res.getBoolean(R.bool.app_release);
        directLaunch = res.getBoolean(R.bool.direct_launch);
        scheme = res.getString(R.string.app_scheme);
        weexTabUrl = res.getString(R.string.weex_tab_url);
        appName = res.getString(R.string.app_name);
        apiHost = res.getString(R.string.api_host);
        launchMode = res.getString(R.string.launch_mode);
        distUrl = apiHost + "/dist";
        hybridUrl = apiHost + "/hybrid/" + appName;
    }

    public boolean isRelease() {
        return release;
    }
}
