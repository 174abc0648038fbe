/*
 * Sets up the Weex engine with custom image, HTTP and URI adapters, registers the script modules,
 * makes this object the router's URL controller, and relays two local broadcast actions to
 * registered page listeners. Raw app URLs are resolved by getUrl, first through the protocol table
 * filled by setUrls and otherwise by scheme rules. putUrl then opens the result directly, through
 * broadcastUrl, or after a bundle download. putUrlWithFlags instead wraps the raw URL in a
 * WeexForm for the router. init must run before any broadcast reaches the receiver, and setUrls
 * must run before getUrl can use table entries.
 */
package com.app.weexlib.manager;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.app.activity.CoreActivity;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.UrlManager;
import com.app.model.AppContext;
import com.app.model.protocol.bean.ClientUrl;
import com.app.model.protocol.bean.ProtocolUrlB;
import com.app.util.DeviceInfo;
import com.app.util.FileUtil;
import com.app.util.LogUtil;
import com.app.util.UrlUtil;
import com.app.weexlib.model.form.WeexForm;
import com.app.weexlib.weex.WeexFormListener;
import com.app.weexlib.weex.WeexHttpAdapter;
import com.app.weexlib.weex.WeexImageAdapter;
import com.app.weexlib.weex.WeexUriAdapter;
import com.app.weexlib.weex.module.NavigatorModule;
import com.app.weexlib.weex.module.PhotographModule;
import com.app.weexlib.weex.module.WXEventModule;
import com.app.weexlib.weex.module.WeexLibWXPickModule;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class WeexManager implements UrlManager {

    /**
     * Listeners for refresh and global events; null until addPageListener creates the set.
     */
    private HashSet<WeexFormListener> pageListeners = null;
    private InitConfig.Builder configBuilder = null;
    private BroadcastReceiver broadcastReceiver = null;
    private IntentFilter intentFilter = null;
    private LocalBroadcastManager localBroadcastManager = null;
    /**
     * Protocol entries keyed by their app URL; null until setUrls runs, after which getUrl looks
     * entries up by the parsed full path.
     */
    private Map<String, ProtocolUrlB> protocolUrls;

    /**
     * Creates the shared instance on first call; the constructor is private, so every caller goes
     * through here.
     */
    public static WeexManager getInstance() {
        if (instance == null) {
            instance = new WeexManager();
        }
        return instance;
    }

    private WeexManager() {
    }

    private static WeexManager instance = null;

    /**
     * Built once and then reused, so every caller of this method shares the same adapter
     * instances.
     */
    public InitConfig.Builder getConfigBuilder() {
        if (configBuilder == null) {
            configBuilder = new InitConfig.Builder().setImgAdapter(new WeexImageAdapter()).setHttpAdapter(new WeexHttpAdapter()).setURIAdapter(new WeexUriAdapter());
        }
        return configBuilder;
    }


    /**
     * The engine is initialized before modules are registered. If one registration throws, the
     * remaining registrations in the block are skipped and only a log line is written, but router
     * and receiver setup still run.
     */
    public void init(Application application) {
        WXSDKEngine.initialize(application, getConfigBuilder().build());
        try {
            WXSDKEngine.registerModule("PhotographModule", PhotographModule.class);
            WXSDKEngine.registerModule("event", WXEventModule.class);
            WXSDKEngine.registerModule("navigator", NavigatorModule.class);
            WXSDKEngine.registerModule("picker", WeexLibWXPickModule.class);
        } catch (WXException exception) {
            LogUtil.d("corelib", "weex初始化错误:" + exception.toString());
        }
        AppController.getInstance().getFunctionRouter().setUrlController(this);
        broadcastReceiver = new WeexBroadcastReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(application.getApplicationContext());
        intentFilter = new IntentFilter();
        // These action strings must match the ones WeexBroadcastReceiver compares against, or
        // broadcasts are delivered but ignored.
        intentFilter.addAction("action.weex.js.refresh");
        intentFilter.addAction("action.weex.global.event");
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }


    @Override
    public void putUrl(final String rawUrl, String tag) {
        if (!TextUtils.isEmpty(tag)) {
            AppController.getInstance().getFunctionRouter().setTag(tag);
        }
        final String targetUrl = getUrl(rawUrl);
        if (!TextUtils.isEmpty(targetUrl)) {
            if (AppContext.getInstance().getAppConfig().isWeexEnabled()) {
                // When dist is remote and no dist info is loaded yet, a missing app.json triggers
                // a package update and an early return. The page opens only if the callback
                // reports true, so a failed update opens nothing.
                if (AppContext.getInstance().getAppConfig().isRemoteDist() && AppContext.getInstance().getDistInfo() == null) {
                    // download the weex bundle first when it is not on the device yet
                    if (!FileUtil.exists(UrlUtil.getRootPath() + "/dist/app.json")) {
                        AppContext.getInstance().setResourceVersion("0");
                        // The callback opens the page only if the update reports success.
                        AppController.getInstance().getFunctionRouter().checkPackageUpdate(true, new DataCallback<Boolean>() {
                            @Override
                            public void dataCallback(Boolean result) {
                                super.dataCallback(result);
                                if (result) {
                                    broadcastUrl(targetUrl);
                                }
                            }
                        });
                        return;
                    } else {
                        // The bundle file is already present, so device info is refreshed and the
                        // flow falls through to broadcastUrl.
                        DeviceInfo.refresh();
                    }
                }
                broadcastUrl(targetUrl);
            } else {
                LogUtil.i("devlog", "收到广播:" + targetUrl);
                AppController.getInstance().getFunctionRouter().openUrl(targetUrl);
            }
        }
    }

    private void broadcastUrl(String targetUrl){
        if(targetUrl.startsWith("js://")&&TextUtils.isEmpty(UrlUtil.getFilePath(UrlUtil.getFileName(targetUrl),UrlUtil.getRootPath()))){
            if(AppContext.getInstance().getStartMode().equals("native")){
                AppController.getInstance().openPage(AppContext.getInstance().getAppConfig().nativeHomePage,null);
                return;
            }else{
                targetUrl=AppContext.getInstance().getAppConfig().homeUrl;
            }
        }
        LogUtil.i("devlog", "收到广播:" + targetUrl);
        AppController.getInstance().getFunctionRouter().openUrl(targetUrl);

    }



    @Override
    public void putUrlWithFlag(String rawUrl, String tag, boolean closeCurrentPage) {
        putUrlWithFlags(rawUrl,tag,closeCurrentPage,false);
    }


    @Override
    public void putUrlWithFlags(String rawUrl, String tag, boolean closeCurrentPage,boolean isOpenNewTask) {
        if (!AppContext.getInstance().interceptUrl(rawUrl)) {
            WeexForm weexForm = new WeexForm();
            weexForm.url = rawUrl;
            weexForm.tag = tag;
            weexForm.isOpenNewTask=isOpenNewTask;
            weexForm.closeCurrentPage = closeCurrentPage;
            // With Weex enabled, no top activity and an active session, the form keeps the current
            // page open and carries the home URL as its tag. reset later reads that tag and
            // reopens it.
            if (AppContext.getInstance().getAppConfig().isWeexEnabled() && AppController.getInstance().getTopActivity() == null && AppContext.getInstance().getSession() != null) {
                weexForm.closeCurrentPage = false;
                weexForm.tag=AppContext.getInstance().getAppConfig().homeUrl;
            }
            AppController.getInstance().getFunctionRouter().openWeexPage(weexForm);
        }
    }


    @Override
    public void reset() {
        Activity activity = AppController.getInstance().getTopActivity();
        if (activity instanceof CoreActivity) {
            WeexForm weexForm = (WeexForm) ((CoreActivity) activity).getParam();
            if(weexForm!=null){
                if (AppContext.getInstance().getStartMode().equals("native")) {
                    if(!TextUtils.isEmpty(weexForm.tag)){
                        AppController.getInstance().openPage(AppContext.getInstance().getAppConfig().nativeHomePage, null);
                    }
                }else {
                    if(!TextUtils.isEmpty(weexForm.tag)){
                        AppController.getInstance().getFunctionRouter().openUrl(weexForm.tag);
                    }
                }
            }
            activity.finish();
        }
    }

    @Override
    public void setUrls(List<ProtocolUrlB> urls) {
        if (protocolUrls == null) {
            protocolUrls = new HashMap<String, ProtocolUrlB>();
        } else {
            protocolUrls.clear();
        }
        for (ProtocolUrlB url : urls) {
            protocolUrls.put(url.getApp_url(), url);
        }
    }

    @Override
    public String getUrl(String appUrl) {
        String ret = "";
        if (!TextUtils.isEmpty(appUrl)) {
            ClientUrl clientUrl = new ClientUrl(appUrl);
            ProtocolUrlB url = null;
            if (protocolUrls != null) {
                url = protocolUrls.get(clientUrl.getFullPath());
            }
            if (url == null) {
                //根据规则处理
                if (appUrl.startsWith("url://")) {
                    ret = "url://" + clientUrl.getFullPathWithoutScheme();
                } else if (appUrl.startsWith("urls://")) {
                    ret = "urls://" + clientUrl.getFullPathWithoutScheme();
                } else if (appUrl.startsWith("js://") || appUrl.startsWith("tab://")) {
                    if (clientUrl.getFullPathWithoutScheme().endsWith(".js")) {
                        ret = "js://" + clientUrl.getFullPathWithoutScheme();
                    } else {
                        ret = "js://" + clientUrl.getFullPathWithoutScheme() + ".js";
                    }
                } else if (appUrl.startsWith("app://")) {
                    ret = "app://" + clientUrl.getFullPathWithoutScheme();
                } else if (appUrl.startsWith("apk://")) {
                    ret = "apk://" + clientUrl.getFullPathWithoutScheme();
                } else if (appUrl.startsWith("apks://")) {
                    ret = "apks://" + clientUrl.getFullPathWithoutScheme();
                } else if (appUrl.startsWith("browser://")) {
                    ret = "browser://" + clientUrl.getFullPathWithoutScheme();
                } else if (appUrl.startsWith("browsers://")) {
                    ret = "browsers://" + clientUrl.getFullPathWithoutScheme();
                } else {
                    ret = "";
                }
                if (!ret.isEmpty() && clientUrl.hasParameters()) {
                    ret += "?" + clientUrl.getQuery();
                }

            } else {
                if (url.getJs_url().startsWith("url://")) {
                    ret = url.getJs_url();
                } else if (url.getJs_url().startsWith("js://")) {
                    ret = url.getJs_url();
                } else if (url.getJs_url().startsWith("app://")) {
                    ret = appUrl;
                } else {
                    // A relative js_url is joined to jsBaseUrl with exactly one slash: a base B
                    // with "a.js" or "/a.js" both give "B/a.js". The caller's query is then
                    // appended.
                    if (url.getJs_url().startsWith("/")) {
                        ret = AppContext.getInstance().getAppConfig().jsBaseUrl + url.getJs_url();
                    } else {
                        ret = AppContext.getInstance().getAppConfig().jsBaseUrl + "/" + url.getJs_url();
                    }
                    if (clientUrl.hasParameters()) {
                        ret += "?" + clientUrl.getQuery();
                    }
                }
            }

            // A non-empty tn parameter is saved to AppContext whenever the URL has a query, even
            // when the resolved result is empty.
            if (clientUrl.hasParameters()) {
                String tn = clientUrl.getQuery("tn");
                if (!TextUtils.isEmpty(tn)) {
                    AppContext.getInstance().setTn(tn);
                }
            }
        }
        return ret;
    }


    /**
     * The set is created on first use, and adding the same listener twice keeps only one copy.
     */
    public void addPageListener(WeexFormListener listener) {
        if (pageListeners == null) {
            pageListeners = new HashSet<>(2);
        }
        pageListeners.add(listener);
    }

    public void removePageListener(WeexFormListener listener) {
        pageListeners.remove(listener);
    }

    /**
     * Each listener gets its own form, because parseIntent is called once per listener inside the
     * loops. Actions other than the two registered ones are ignored, and events are dropped while
     * no listener has been added.
     */
    private class WeexBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i("devlog", "收到广播:" + intent.getAction());
            if (intent.getAction().equals("action.weex.js.refresh")) {
                if (pageListeners != null) {

                    for (WeexFormListener listener : pageListeners) {
                        listener.loadForm(AppController.getInstance().parseIntent(intent));
                    }
                }
            } else if (intent.getAction().equals("action.weex.global.event")) {
                if (pageListeners != null) {
                    for (WeexFormListener listener : pageListeners) {
                        listener.onGlobalEvent(AppController.getInstance().parseIntent(intent));
                    }
                }
            }
        }
    }
}
