/*
 * Declares the application-wide entry point that screens call into. It covers app startup,
 * activity registration and navigation with optional finishing and request codes, login state and
 * logout, and a key-value cache and string storage. It also covers location, downloads,
 * verification codes, URL building, and access to the MainController and the user AppModel.
 * Asynchronous results such as location, logout and the URL list come back through DataCallback
 * parameters.
 */
package com.app.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.app.activity.CoreActivity;
import com.app.download.DownloadTask;
import com.app.model.AppContext;
import com.app.model.AppModel;
import com.app.model.param.PageParams;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.ProtocolUrlListP;

public interface AppFacade {
    public abstract void initApp();

    public abstract void registerActivity(Activity activity);

    /**
     * isFinish and requestCode travel with the target class and PageParams; openPageForResult
     * takes the same pair but no source activity.
     */
    public abstract void openActivity(Activity act, Class<? extends Activity> clazz, PageParams pageParams, boolean isFinish, int requestCode);

    public abstract void createShortcut(Context context, int noticeIconId, String classPageName);

    public abstract void login(Context context, AppModel appModel, AppContext appContext);

    public abstract void handleIntent(Intent intent, PageParams pageParams);

    public abstract void getLocation(DataCallback<double[]> callBack);

    public abstract void startDownload(DownloadTask task);

    public abstract void putCache(String key, Object object);

    public CoreActivity getMainActivity();

    public abstract void saveString(String key, String value);

    public abstract void requestVerifyCode(String phone, String tip, String optionType, DataCallback<GeneralResultP> callBack);

    public abstract void setDebug(boolean debug);

    public abstract void clearCache();

    public abstract void requestLogout(DataCallback<GeneralResultP> callBack);

    public abstract void removeCache(String key);

    public abstract Context getAppContext();

    public abstract String getCacheString(String key);

    public abstract void requestUrlList(DataCallback<ProtocolUrlListP> callBack);

    public abstract boolean isLogin();

    public abstract void openPage(Class<? extends Activity> activityClass, PageParams params);

    public abstract Activity getTopActivity();

    public abstract String buildUrl(String url);

    public abstract void openPageForResult(Class<? extends Activity> activityClass, PageParams params, boolean isFinish, int requestCode);

    /**
     * The generic return type is fixed by the caller's assignment, so a wrong target type surfaces
     * as a ClassCastException at the call site, not inside the implementation.
     */
    public abstract <T> T parseIntent(Intent intent);

    public abstract <T> T getCache(String key, boolean remove);

    public abstract MainController getMainController();

    public abstract AppModel getUserModel();

    public abstract String buildUrlWithSign(String url, boolean showDialog);

}
