/*
 * Exposes page navigation, a temporary data store, login state, a progress dialog and soft
 * keyboard control to Weex JS. Calls that expect a result from another page store their JSCallback
 * in the AppController cache under the url and pass this module to the router as its WeexCallback.
 * When the router later calls weexCallback, the uri and data are posted to a Handler, which looks
 * up the cached callback by uri and invokes it. The same cache carries JSON between pages through
 * storeTempData and fetchTempData.
 */
package com.app.weexlib.weex.module;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSONObject;
import com.app.activity.CoreActivity;
import com.app.controller.AppController;
import com.app.model.AppContext;
import com.app.util.LogUtil;
import com.app.weex.WeexCallback;
import com.app.weexlib.R;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WXEventModule extends WXModule implements WeexCallback {

    /**
     * A Handler built with no Looper binds to the looper of the thread that constructs the module,
     * so cached callbacks run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Object messageObj = msg.obj;
            if(messageObj != null && messageObj instanceof  CallbackMessage){
                CallbackMessage message = (CallbackMessage)messageObj;

                JSCallback jsCallback = AppController.getInstance().getCache(message.uri, true);

                if(null != jsCallback){
                    jsCallback.invoke(message.data);
                    LogUtil.e("XX", "json数据:" + message.data.toString() + ",url:" + message.uri);
                }
                else{
                    // When no callback was cached under this uri, the data is dropped and only
                    // logged.
                    LogUtil.d("WXEventModule", "JSCallback为Null!,url:" + message.uri);
                }
            }
        }
        };

    @JSMethod(uiThread = true)
    public void openURLBack(String path, String backTo){
        AppController.getInstance().getFunctionRouter().openUrlBack(path, backTo);
    }

    @JSMethod(uiThread = true)
    public void openURL(String path) {
        AppController.getInstance().getFunctionRouter().openUrl(path);
    }

    /**
     *
     * @param url  第一个页面的跳转URL
     * @param sourcePath  第一个页面接收的数据路由
     * @param params  第一个页面跳转到第二个页面传入的JSON参数
     * @param callback  第一个页面接收第二个页面的数据路由
     */
    @JSMethod(uiThread = true)
    public void openURLCallback(String url, String sourcePath, String params, JSCallback callback) {
        LogUtil.e("WXEventModule", "JSCallback:" + callback + ",url:" + url);

        // Same as openURLClose with close set to false, so the current page stays open.
        openURLClose(url, sourcePath, params, callback, false);
    }

    /**
     *
     * @param url  第一个页面的跳转URL
     * @param sourcePath  第一个页面接收的数据路由
     * @param params  第一个页面跳转到第二个页面传入的JSON参数
     * @param callback  第一个页面接收第二个页面的数据路由
     * @param close  跳转页面后是否关闭当前页面
     */
    @JSMethod(uiThread = true)
    public void openURLClose(String url, String sourcePath, String params, JSCallback callback, boolean close) {
        LogUtil.e("WXEventModule", "JSCallback:" + callback + ",url:" + url);

        //先注册回调再跳转
        AppController.getInstance().putCache(url, callback);

        AppController.getInstance().getFunctionRouter().openUrlForResult(url, sourcePath, params, this, close);
    }

    /**
     * JS数据路由到native
     * @param url  路由取key
     * @param config  保存JSON配置
     */
    @JSMethod(uiThread = true)
    public void storeTempData(String url, JSONObject config) {
        if(url.isEmpty()){
            // An empty url uses one shared default key, which fetchTempData also uses for an empty
            // url.
            url = "js_temp_cache_data";
        }
        AppController.getInstance().putCache(url, config);
    }

    /**
     * native数据通过路由请求JS
     * @param url 路由取key
     * @param fetchData 取值回调函数
     */
    @JSMethod(uiThread = true)
    public void fetchTempData(String url, JSCallback fetchData) {
        boolean isDelete = true;

        if(url.isEmpty()){
            url = "js_temp_cache_data";
        }

        if(url.startsWith("reuse://")){
            url = url.replace("reuse://", "");
            isDelete = false;
        }

        JSONObject jsonData = AppController.getInstance().getCache(url, isDelete);

        // The callback is invoked even when nothing is stored, with whatever getCache returned.
        fetchData.invoke(jsonData);
    }

    @JSMethod(uiThread = true)
    public void sid(String reqUrl, JSCallback jsCallback){
        // The requester is cached under reqUrl, and the router answers through weexCallback with
        // that uri.
        AppController.getInstance().putCache(reqUrl, jsCallback);

        AppController.getInstance().getFunctionRouter().requestSid(reqUrl, this);
    }
    /**
     * 设置登录状态
     * @param loginFlag true登录|false注销
     */
    @JSMethod(uiThread = true)
    public void setLoginState(boolean loginFlag, JSCallback jsCallback){
        LogUtil.log("ansen", "设置登录状态:" + loginFlag);

        AppController.getInstance().getFunctionRouter().setLoginState(loginFlag);
        // Echoes the flag back to JS after the router has been told.
        jsCallback.invoke(loginFlag);
    }


    @JSMethod(uiThread = true)
    public void refresh(){
        // Refresh requests are ignored while refreshEnabled is false.
        if(AppContext.getInstance().refreshEnabled){
            AppController.getInstance().getFunctionRouter().refresh(null);
        }
    }

    @JSMethod(uiThread = true)
    public void isLogin(JSCallback jsCallback){
        String userid = AppContext.getInstance().getUserId();

        // The id counts as logged in unless the whole id is leading digits, then "d", then
        // anything. For example, "123d45" matches and gives false, and "12345" does not match and
        // gives true.
        final Pattern pattern = Pattern.compile("(^\\d+d).*");  //数字加字符d开头的id
        final Matcher matcher = pattern.matcher(userid);

        jsCallback.invoke(!matcher.matches());
    }

    @JSMethod
    public void showProcess(Boolean flag){
        Activity act = AppController.getInstance().getTopActivity();
        CoreActivity tmpActivity = null;

        // When the top activity is not a CoreActivity, both showing and hiding do nothing.
        if(act instanceof CoreActivity){
            tmpActivity = (CoreActivity)act;
        }

        if(null != tmpActivity && flag) {
            tmpActivity.showProcess("", R.layout.weex_process_dialog_ios, false);
        }
        else if(null != tmpActivity){
            tmpActivity.hideProgress();
        }

    }

    @JSMethod
    public void hideSoftKeyboard(String ref) {
        final InputMethodManager imm = (InputMethodManager) mWXSDKInstance.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        final WXComponent component = findComponent(ref);


        // findComponent may return null, and then nothing happens. The 16 ms delay defers the
        // keyboard change to a later frame.
        if (component != null && component.getHostView() != null) {
            component.getHostView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    imm.hideSoftInputFromWindow(component.getHostView().getWindowToken(), 0);
                }
            }, 16);
        }
    }


    @JSMethod
    public void showSoftKeyboard(String ref){
        final InputMethodManager imm = (InputMethodManager) mWXSDKInstance.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        final WXComponent component = findComponent(ref);

        if (component != null && component.getHostView() != null) {
            component.getHostView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // SHOW_FORCED keeps the keyboard up until it is hidden explicitly. The lookup
                    // and the 16 ms deferral are the same as in hideSoftKeyboard.
                    imm.showSoftInput(component.getHostView(), InputMethodManager.SHOW_FORCED);
                }
            }, 16);
        }
    }


    @JSMethod
    public void openURLOptions(String url, JSONObject options, JSCallback callback){
        LogUtil.e("cody", "" + url);

        // These defaults apply when options is null or empty: no backTo, keep the current page
        // open, and empty params.
        String backTo = null;
        Boolean closePage = false;
        String params = "";

        // Without a callback nothing is cached, so a later weexCallback for this url finds
        // nothing.
        if(callback != null){
            AppController.getInstance().putCache(url, callback);
        }

        if(options != null && !options.isEmpty()){
            backTo = options.getString("backTo");
            closePage = options.getBoolean("closeCurrentPage");
            // fastjson's getBoolean yields null for a missing key, which is treated here as false.
            if(closePage == null)
                closePage = false;
            // The whole options object, including backTo and closeCurrentPage, is passed on as the
            // params string.
            params = options.toJSONString();
        }

        AppController.getInstance().getFunctionRouter().openUrlForResult(url, backTo, params, this, closePage.booleanValue());

    }

    //路由回调时数据封装
    private class CallbackMessage{
        /**
         * Carries the uri and data together in the single obj slot of a Message.
         */
        public String uri = "";
        public JSONObject data = null;

        public CallbackMessage(String uri, JSONObject data){
            this.uri = uri;
            this.data = data;
        }
    }

    @Override
    public void weexCallback(String uri, JSONObject data) {

        // The uri must match the key used in putCache, or the handler finds no callback.
        Message msg = handler.obtainMessage();

        // Sending the data as a message moves the callback invocation onto the handler's thread.
        msg.obj = new CallbackMessage(uri, data);

        handler.sendMessage(msg);
    }
}
