/*
 * Bridges Weex page navigation to the app's router. push reads "url" and "back" from a JSON
 * string, opens the url through the function router, and reports "WX_SUCCESS" or "WX_FAILED"
 * through the bridge callback keyed by the instance id and callbackId. pop either asks the router
 * to go back, when "back" is true, or hands the request to the inherited framework pop.
 */
package com.app.weexlib.weex.module;

import android.text.TextUtils;

import com.app.controller.AppController;
import com.taobao.weex.appfram.navigator.WXNavigatorModule;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.common.WXModuleAnno;
import com.taobao.weex.utils.WXLogUtils;

import org.json.JSONObject;

public class NavigatorModule extends WXNavigatorModule{

    private static final String CATEGORY = "com.app.intent.category.WEEX";

    /**
     * 入栈
     */
    @WXModuleAnno
    public void push(String param,String callbackId) {

        // An empty or null param fails at once, without parsing or navigating.
        if(TextUtils.isEmpty(param)){
            WXBridgeManager.getInstance().callback(this.mWXSDKInstance.getInstanceId(),callbackId,"WX_FAILED");
        }else {
            try {
                JSONObject params = new JSONObject(param);
                // Missing keys become empty strings rather than throwing, so only malformed JSON
                // reaches the catch block.
                String url = params.optString("url", "");
                String back = params.optString("back", "");
                // With no url nothing is opened, yet success is still reported below.
                if(!TextUtils.isEmpty(url)) {
                    AppController.getInstance().getFunctionRouter().openUrlBack(url, back);
                }
                WXBridgeManager.getInstance().callback(this.mWXSDKInstance.getInstanceId(),callbackId,"WX_SUCCESS");
            } catch (Exception e) {
                // Any parse or router exception is logged and turned into a failure answer, so the
                // JS side always gets a reply.
                WXLogUtils.eTag("weex导航栏", e);
                WXBridgeManager.getInstance().callback(this.mWXSDKInstance.getInstanceId(),callbackId,"WX_FAILED");
            }
        }
    }

    /** 弹栈 */
    @Override
    @WXModuleAnno
    public void pop(String param, JSCallback callback) {
        // Stays false unless "back" is true and goBack ran. A parse failure answers failure and
        // returns; in every other case control falls through to the framework's own pop.
        boolean result = false;
        if(!TextUtils.isEmpty(param)){
            try {
                JSONObject params = new JSONObject(param);
                // A missing or non-boolean "back" reads as false, which leaves the request to the
                // inherited pop.
                boolean backTo = params.optBoolean("back", false);
                if(backTo){
                    AppController.getInstance().getFunctionRouter().goBack();
                    result = true;
                    callback.invoke("WX_SUCCESS");
                }
            } catch (Exception e) {
                WXLogUtils.eTag("weex导航栏", e);
                callback.invoke("WX_FAILED");
                return;
            }
        }

        if(!result){
            super.pop(param,callback);
        }
    }
}
