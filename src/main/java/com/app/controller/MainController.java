/*
 * Declares the central controller that AppFacade.getMainController returns. It covers service
 * start and stop, location, session and login handling, key-value and preference storage, and
 * theme and update checks. It also covers URL management through a replaceable UrlManager and
 * bridges into Weex pages. Network results reach callers through DataCallback parameters, and Weex
 * results through WeexCallback.
 */
package com.app.controller;

import com.app.model.ActionStatus;
import com.app.model.param.PageParams;
import com.app.model.protocol.ClientThemesP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.ProtocolUrlListP;
import com.app.model.protocol.UpdateP;
import com.app.model.protocol.bean.ThirdLogin;
import com.app.weex.WeexCallback;

public interface MainController {
    public abstract void setApiHost(String apiHost);

    public abstract void initialize();

    public abstract void startService();

    public abstract void stopService();

    public abstract void requestLocation(DataCallback<double[]> callBack);

    public abstract void reset();

    public abstract void removeFile(String filePath);

    public abstract void clearAll();

    public abstract void removeKey(String key);

    public abstract void refresh();

    public abstract void openUrl(String url);

    /**
     * getUrlController and setUrlController expose the UrlManager that holds keyed URLs, so a
     * different implementation can be swapped in.
     */
    public abstract UrlManager getUrlController();

    public abstract void setUrlController(UrlManager urlController);

    public abstract void requestRegister(DataCallback<GeneralResultP> callBack);

    public abstract void setProtocol(PageParams params);

    public abstract void setActionStatus(ActionStatus actionStatus);

    public abstract void hasSession();

    /**
     * Unlike ApiController.requestThirdLogin, which answers through a DataCallback<UserP>, this
     * answers through a WeexCallback.
     */
    public abstract void thirdLogin(ThirdLogin thirdLogin, String type, WeexCallback weexCallback);

    /**
     * callWeex, callWeexWithArgs and callWeexAsync all report back through a WeexCallback rather
     * than a DataCallback.
     */
    public abstract void callWeex(String url, WeexCallback callback);

    public abstract void callWeexWithArgs(String propertyName, String url,
                                          String object, WeexCallback callback, boolean resetURL);

    public abstract void requestCheckCode(String phone, String optionType,
                                          String tag, DataCallback<GeneralResultP> callback);

    public abstract void requestThemes(DataCallback<ClientThemesP> callBack);

    public abstract boolean isUrlValid(String url);

    public abstract void resetTheme();

    public abstract void putValue(String name, String value);

    /**
     * setPrefs takes a key and a clear flag besides name and value, whereas putValue and setString
     * take only name and value.
     */
    public abstract void setPrefs(String name, String value,
                                  String key, boolean clear);

    public abstract void setString(String name, String value);

    public abstract void callWeexAsync(String weexName, WeexCallback weexCallback);

    public abstract void checkUpdate(boolean isUpdate, DataCallback<UpdateP> callBack);

    public abstract void clearSession();

    public abstract void saveObject(Object object);

    public abstract void deleteCache(String key);

    public abstract void setPageProtocol(PageParams params);

    public abstract void setNetworkMode(boolean isNetworkMode);

    public abstract void requestUrls(DataCallback<ProtocolUrlListP> callBack);

    public abstract void setFlag(String name, boolean value);

    public abstract boolean isExist(String name);

    public abstract void setShowGuide(boolean showGuide);

    /**
     * The boolean answer comes back through a DataCallback<Boolean>, unlike isExist and
     * isUrlValid, which return their result directly.
     */
    public abstract void requestBooleanFlag(boolean flag,
                                            DataCallback<Boolean> callback);

    public abstract void logout(DataCallback<GeneralResultP> callback);

    /**
     * The server ended the session of sid (push logout notice).
     */
    public abstract void onLogout(String sid);

    public abstract void increaseUnread(Object message);

    public abstract void setOnline(boolean online);

    public abstract void uploadClientId();

    /**
     * Downloads a newer H5 package; the callback reports whether the check succeeded.
     */
    public abstract void checkPackageUpdate(boolean force, DataCallback<Boolean> callback);
}
