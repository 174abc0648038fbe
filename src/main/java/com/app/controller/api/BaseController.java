/*
 * Supplies default behavior for the app's main controller: most request methods forward straight
 * to ControllerFactory, several hooks are left empty or return false for subclasses to override,
 * and the rest handle sharing, Weex events, login expiry and H5 package updates. Weex setup runs
 * once per instance, with a flag checked and set under a lock. The H5 update flow has two phases
 * driven by handleUpdatePackage: with false it asks the main controller to check for a package
 * while no check, download or unzip is marked active, and with true it unzips a downloaded package
 * on a worker thread. The updating field and AppConfig's unzipping flag are checked so a new phase
 * is not started while one is marked active.
 */
package com.app.controller.api;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.app.activity.CoreActivity;
import com.app.activity.CoreApplication;
import com.app.activity.SimpleCoreActivity;
import com.app.activity.WebActivity;
import com.app.activity.NavweexActivity;
import com.app.base.qq.QQPresenter;
import com.app.baseProduct.R;
import com.app.controller.ControllerFactory;
import com.app.controller.DataCallback;
import com.app.model.ActionStatus;
import com.app.model.AppConfig;
import com.app.model.AppContext;
import com.app.model.JsonParams;
import com.app.model.param.PageParams;
import com.app.model.param.UrlParams;
import com.app.model.protocol.ClientThemesP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.ProtocolUrlListP;
import com.app.model.protocol.UpdateP;
import com.app.model.protocol.UserP;
import com.app.model.protocol.bean.ThirdLogin;
import com.app.msg.PushMessageDispatcher;
import com.app.pay.PayManager;
import com.app.popup.PopupManager;
import com.app.toast.ToastManager;
import com.app.util.DeviceInfo;
import com.app.util.LogUtil;
import com.app.util.UrlUtil;
import com.app.util.ZipUtil;
import com.app.weex.WXCountDown;
import com.app.weex.WXGif;
import com.app.weex.WeexCallback;
import com.app.weex.module.BaseWXEvenModule;
import com.app.weex.module.WXAreaPickModule;
import com.app.weexlib.manager.WeexManager;
import com.app.widget.DialogCallback;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public abstract class BaseController extends AbstractController {

    /**
     * Kept across share calls and rebuilt whenever the current activity changes, since the
     * presenter is bound to one activity.
     */
    private QQPresenter qqPresenter = null;
    /**
     * Set once inside the lock, so initWeex performs its setup only on the first call.
     */
    private boolean weexInitialized = false;
    private String lock = "";
    /**
     * True while a package check or unzip started by handleUpdatePackage is in flight; reset when
     * the check's callback runs, when the unzip ends, or at once when no package file exists.
     */
    private boolean updating = false;
    private AlertDialog dialog = null;

    @Override
    public void initApp() {
        // Sets the model's version to "1.0", then registers the push dispatcher.
        getAppController().getUserModel().version = "1.0";
        PushMessageDispatcher.getInstance().register();
    }

    @Override
    public void isLogin() {
    }

    @Override
    public void handleAction(String packageName) {
        // Forwards the package name with an empty second argument and no callback.
        ControllerFactory.getInstance().handleAction(packageName, "", null);
    }

    @Override
    public void clearCache() {
    }

    @Override
    public void openMainPage() {
        // Both the main page and its params come from AppConfig.
        ControllerFactory.getInstance().openMain(AppConfig.getInstance().getMainPage(), AppConfig.getInstance().getMainParams());
    }

    @Override
    public void share(ActionStatus status) {
        // Precondition: the current activity must be a CoreActivity, or the cast throws
        // ClassCastException.
        CoreActivity baseActivity = ((CoreActivity) AppContext.getInstance().getCurrentActivity());
        if (status.isQQ()) {
            // The QQ presenter is made once per activity and reused for QQ and QZone.
            if (qqPresenter == null || qqPresenter.activity != baseActivity) {
                qqPresenter = new QQPresenter(baseActivity);
            }
            baseActivity.setActivityResult(qqPresenter);
            qqPresenter.share(baseActivity, status);
        } else if (status.isQZone()) {
            if (qqPresenter == null || qqPresenter.activity != baseActivity) {
                qqPresenter = new QQPresenter(baseActivity);
            }
            baseActivity.setActivityResult(qqPresenter);
            qqPresenter.share(baseActivity, status);
        } else if (status.isWeixinFriend()) {
            // false is passed for the friend case and true for the timeline case; a status
            // matching none of the four checks does nothing.
            PayManager.getInstance(baseActivity).share(false, status);
        } else if (status.isWeixinTimeline()) {
            PayManager.getInstance(baseActivity).share(true, status);
        }
    }

    @Override
    public void checkUpdate(boolean isUpdate, DataCallback<UpdateP> callback) {
        // isUpdate is not forwarded; the factory runs the check with only the callback.
        ControllerFactory.getInstance().checkUpdate(callback);
    }

    @Override
    public void logout(DataCallback<GeneralResultP> callback) {
        ControllerFactory.getInstance().logout(callback);
    }

    //获取验证码
    @Override
    public void requestVerifyCode(String mobile, String codeType, String country_code, DataCallback<GeneralResultP> callback) {
        ControllerFactory.getInstance().getVerifyCode(mobile, codeType, country_code, callback);
    }

    @Override
    public void requestUrlList(DataCallback<ProtocolUrlListP> callback) {
        ControllerFactory.getInstance().getProtocolUrls(callback);
    }

    @Override
    public boolean handleLogin(UrlParams urlParams) {
        return false;
    }

    @Override
    public boolean handlePay(UrlParams urlParams) {
        return false;
    }

    @Override
    public boolean handleShare(UrlParams urlParams) {
        return false;
    }

    //处理weex事件
    @Override
    public void onWeexEvent(String eventName, String message, WeexCallback weexCallback) {
        // The share message must be JSON with "title", "url" and "text", while "image" is
        // optional. A missing required key throws, the exception is caught and logged, and no
        // share popup appears.
        if (eventName.startsWith("app://share/")) {//分享
            try {
                ActionStatus shareStatus = new ActionStatus();
                shareStatus.callback = weexCallback;
                JSONObject json = new JSONObject(message);
                shareStatus.title = json.getString("title");
                String tempurl = json.getString("url");
                shareStatus.url = AppContext.getInstance().buildUrl(tempurl.replace("url://", "") + "?code=" + AppContext.getInstance().getAppModel().appCode);
                shareStatus.text = json.getString("text");
                if (json.has("image")) {
                    shareStatus.image = json.getString("image");
                }
                PopupManager.getInstance().showShare(shareStatus);
            } catch (Exception e) {
                LogUtil.error("分享", e.toString());
            }
        } else if (eventName.startsWith("app://weixin")) {//跳转微信客户端
            ((SimpleCoreActivity) AppContext.getInstance().getCurrentActivity()).showToast("正在打开微信请稍等");
            if (PayManager.getInstance(AppContext.getInstance().getCurrentActivity()).isWeixinInstalled()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                AppContext.getInstance().getContext().startActivity(intent);
            } else {
                ((SimpleCoreActivity) AppContext.getInstance().getCurrentActivity()).showToast("未安装微信客户端");
            }
        } else {
            // Any other event name goes to AbstractController's handling.
            super.onWeexEvent(eventName, message, weexCallback);
        }
    }


    @Override
    public void thirdLogin(final ThirdLogin login, final String key, final WeexCallback callback) {
        // The callback gets sid, user_id and mobile under the caller's key only when the result
        // has error 0; a non-zero error shows the server's reason as a toast, and a null result
        // does nothing.
        ControllerFactory.getInstance().thirdLogin(
                login, new DataCallback<UserP>() {
                    @Override
                    public void dataCallback(UserP object) {
                        if (object != null && object.getError() == 0) {
                            LogUtil.info("zorvin", "第三方登录成功 sid:" + object.getSid() + " callback:" + callback);
                            if (callback != null) {
                                JsonParams jsonParams = new JsonParams();
                                // A failed put is only printed, and the callback still receives
                                // whatever fields were added before it.
                                try {
                                    jsonParams.put("sid", object.getSid());
                                    jsonParams.put("user_id", object.getId());
                                    jsonParams.put("mobile", object.getMobile());
                                    LogUtil.info("zorvin", "设置sid");
                                } catch (JSONException mE) {
                                    mE.printStackTrace();
                                }
                                LogUtil.info("zorvin", "回掉。。。。");
                                callback.weexCallback(key, jsonParams);
                            }
                        } else if (object != null) {
                            ToastManager.getInstance().show(AppConfig.getInstance().getCurrentActivity(),
                                    object.getError_reason(), R.layout.toast_msg, R.id.txt_toast_message);
                        }
                    }
                });

    }

    @Override
    public void buildUrl(String userId) {
        // Only logs the app context and the given id; nothing is built or returned.
        LogUtil.info("zorvin", "context:" + getAppController().getAppContext() + "userId:" + userId);
    }

    @Override
    public void setDebug(boolean isDebug) {
        AppConfig.getInstance().setDebug(isDebug);
    }

    @Override
    public void requestClientThemes(DataCallback<ClientThemesP> callback) {
        ControllerFactory.getInstance().getClientThemes(callback);
    }

    @Override
    public void openWeexPage(PageParams mPageParams) {
        // AppConfig decides whether the page opens in the model's native page class or in
        // NavweexActivity; the current page is never closed here.
        if (AppConfig.getInstance().isNativePage()) {
            openPage(AppConfig.getInstance().getAppModel().nativePageClass, mPageParams, false);
        } else {
            openPage(NavweexActivity.class, mPageParams, false);
        }
    }

    //跳转H5
    @Override
    public void buildUrlWithSign(String url, boolean isShowTitle) {
        // Opens the URL in WebActivity, passing isShowTitle through to openWebPage.
        openWebPage(WebActivity.class, url, isShowTitle);
    }

    @Override
    public void getConfig(String eventName, WeexCallback callback) {

        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();

        if (eventName.equals("app://config/software")) {
            json.put("status", false);
        }

        LogUtil.error("brelt", "" + json.toString());
        callback.weexCallback(eventName, json);

    }

    @Override
    public void onLoginExpired(final String sid) {
        // The logout callback is installed even when sid is empty, but the dialog shows only for a
        // non-empty sid. On confirm, the sid is stored in both AppContext and AppConfig, the user
        // is marked logged out and login.js is opened.
        PopupManager.getInstance().setLogoutCallback(new PopupManager.LogoutCallback() {
            @Override
            public void onConfirm() {
                AppContext.getInstance().setSid(sid);
                AppConfig.getInstance().setSid(sid);
                AppContext.getInstance().setLoggedIn(false);
                openUrl("js://login.js");
            }
        });
        if (!TextUtils.isEmpty(sid)) {
            PopupManager.getInstance().showLogoutDialog();
        }
    }


    public boolean needUpdate() {
        String version = AppConfig.getInstance().getVersion();
        // A null or empty version gives false.
        if (!TextUtils.isEmpty(version)) {
            // 版本号以数字加d开头时返回false
            Pattern p = Pattern.compile("(^\\d+d).*");
            Matcher m = p.matcher(version);
            // matches() needs the whole string to fit, and the trailing .* accepts anything after
            // the digits-then-d prefix: "12d3" matches, so the result is false, while "1.2.3"
            // fails at "." and gives true.
            return !m.matches();
        }
        return false;
    }

    @Override
    public void onDialogResult(int handleType, DialogCallback callback) {
        // Passes the dialog result straight to the callback, so callback must not be null.
        callback.callback(handleType);
    }


    /**
     * 支付宝和微信的链接直接交给系统打开
     */
    @Override
    public boolean shouldOverrideUrl(String url) {
        Uri uri = Uri.parse(url);
        // Only non-http(s) URLs with the alipays or weixin scheme go to openUrl; if no app can
        // handle them, the user gets a toast and true is returned. In every other case, including
        // a successful hand-off, the superclass decides.
        if (!url.startsWith("http:") && !url.startsWith("https:") && ("alipays".equals(uri.getScheme()) || "weixin".equals(uri.getScheme()))) {
            try {
                openUrl(url);
            } catch (ActivityNotFoundException e) {
                ((SimpleCoreActivity) AppConfig.getInstance().getCurrentActivity()).showToast("请安装支付宝或微信");
                return true;
            }
        }
        return super.shouldOverrideUrl(url);
    }

    //初始化WEEX
    @Override
    public void initWeex() {
        // The flag is checked and set inside the lock, but the setup runs outside it, so a second
        // caller returns at once even while the first is still initializing.
        synchronized (lock) {
            if (weexInitialized) {
                return;
            }
            weexInitialized = true;
        }
        WeexManager.getInstance().init(CoreApplication.getApplication());
        // Dynamic mode is turned off before modules and components are registered.
        WXEnvironment.sDynamicMode = false;
        // Registration errors are logged and swallowed; one failure skips the remaining
        // registrations in this block.
        try {
            WXSDKEngine.registerModule("areaPick", WXAreaPickModule.class);
            WXSDKEngine.registerModule("event", BaseWXEvenModule.class);
            WXSDKEngine.registerComponent("yc-countdown", WXCountDown.class, false);
            WXSDKEngine.registerComponent("yc-gif", WXGif.class, false);
        } catch (Exception e) {
            LogUtil.error("XX", "registerComponent:" + e.toString());
        }
    }


    @Override
    public void initWeexModules() {
    }

    @Override
    public void checkH5Status() {
    }

    public void handleUpdatePackage(boolean flag) {
        // Does nothing unless the model supports H5 updates.
        if (AppConfig.getInstance().getAppModel().supportH5Update()) {
            if (flag) {
                // Unzip phase: returns early while an update or unzip is already marked active.
                if (updating == true || AppConfig.getInstance().unzipping == true) {
                    return;
                }
                updating = true;
                // The downloaded package is expected at the update dir under the appCode name;
                // when it is absent, updating is reset at once.
                final File testFile = new File(UrlUtil.getUpdateDir(), AppConfig.getInstance().getAppModel().appCode);
                if (testFile.exists()) {
                    // 在子线程中解压更新包，完成后删除压缩包
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // unzipping is set inside the worker, so between thread start and
                                // this line only updating blocks a new run.
                                AppConfig.getInstance().unzipping = true;
                                // Unzips into the update dir itself, then resets DeviceInfo's
                                // cache and marks AppConfig updated before deleting the archive;
                                // if unzip throws, the archive is kept and updated is not set.
                                ZipUtil.unzip(UrlUtil.getUpdateDir() + File.separator + AppConfig.getInstance().getAppModel().appCode, UrlUtil.getUpdateDir());
                                DeviceInfo.resetCache();
                                AppConfig.getInstance().updated = true;
                                testFile.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Both flags are cleared whether or not the unzip succeeded, so a
                                // later call can retry.
                                AppConfig.getInstance().unzipping = false;
                                updating = false;
                            }
                        }
                    }).start();
                } else {
                    updating = false;
                }
            } else if (AppConfig.getInstance().unzipping == false && updating == false
                    && AppConfig.getInstance().isDownloading() == false && !AppConfig.getInstance().isChecking()) {
                // Check phase: starts only when nothing is unzipping, checking, downloading or
                // already updating, and updating stays true until the check's callback fires.
                updating = true;
                ControllerFactory.getInstance().getMainController().checkPackageUpdate(false, new DataCallback<Boolean>() {
                    @Override
                    public void dataCallback(Boolean object) {
                        // The superclass callback runs first, then updating is released for the
                        // next call.
                        super.dataCallback(object);
                        updating = false;
                    }
                });
            }
        }
    }

    public void sendUnreadCountBroadcast(boolean isShowH5) {
        // The H5 visibility flag is stored before the broadcast, so it is already set when the
        // broadcast goes out.
        AppConfig.getInstance().setShowH5(isShowH5);
        // The action is the package name plus ".action.new.unread.count", so it differs per
        // package; setAction repeats the constructor's action.
        Intent intent = new Intent(AppContext.getInstance().getContext().getPackageName() + ".action.new.unread.count");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction(AppContext.getInstance().getContext().getPackageName() + ".action.new.unread.count");
        // Sent as a global broadcast through the context, unlike the local broadcast in
        // AppController.handleIntent.
        AppContext.getInstance().getContext().sendBroadcast(intent);
    }
}
