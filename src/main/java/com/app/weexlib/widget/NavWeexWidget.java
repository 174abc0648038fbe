/*
 * Lets a Weex page drive the native navigation bar and hear taps on it. On content creation it
 * hands the Weex engine a setter; each nav bar request arrives as a JSON string, is read key by
 * key with extractJsonString, and becomes a call on the presenter seen as a NavBarListener. Taps
 * go the other way as global events on the current instance.
 */
package com.app.weexlib.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.app.model.AppContext;
import com.app.util.LogUtil;
import com.app.util.UrlUtil;
import com.app.weexlib.contract.NavBarListener;
import com.app.weexlib.util.PixelUtil;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;
import com.taobao.weex.utils.WXResourceUtils;
import com.taobao.weex.utils.WXUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NavWeexWidget extends WeexWidget {
    public NavWeexWidget(Context context) {
        super(context);
    }

    public NavWeexWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavWeexWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onCreateContent() {
        super.onCreateContent();
        // The setter reads presenter only when a request arrives, so setWidgetView must have
        // supplied a presenter that also implements NavBarListener, or the cast throws
        // ClassCastException.
        WXSDKEngine.setActivityNavBarSetter(new NavBarSetter());
    }


    public void onNavLeftClick() {
        LogUtil.d("miro", "navLeftItemClick");
        // Uses the instance made by renderPage, so a page must have been rendered first; the event
        // carries no parameters.
        instance.fireGlobalEventCallback("nav-left-click", null);
    }

    public void onNavRightClick() {
        LogUtil.d("miro", "navRightItemClick");
        instance.fireGlobalEventCallback("nav-right-click", null);
    }

    /**
     * Setters that act return true; push, pop and the clear methods do nothing and return false.
     */
    private class NavBarSetter implements IActivityNavBarSetter {
        @Override
        public boolean push(String param) {
            return false;
        }

        @Override
        public boolean pop(String param) {
            return false;
        }

        @Override
        public boolean setNavBarRightItem(String param) {
            String text = extractJsonString(param, "text");
            String textColor = extractJsonString(param, "textColor");
            String textSize = extractJsonString(param, "textSize");
            String imageUrl = extractJsonString(param, "imageUrl");
            // With no textSize the string "32px" is parsed instead, and PixelUtil then converts
            // the result against the application context.
            int nTextSize = WXUtils.getInt(TextUtils.isEmpty(textSize) ? "32px" : textSize);
            // Text wins over an image: imageUrl is used only when text is empty, and if both are
            // empty nothing is shown but true is still returned.
            if (!TextUtils.isEmpty(text)) {
                ((NavBarListener) presenter).onNavRightTitle(text,
                        WXResourceUtils.getColor(textColor),
                        PixelUtil.convert(AppContext.getInstance().getContext(), nTextSize)
                );
            } else if (!TextUtils.isEmpty(imageUrl)) {
                imageUrl = UrlUtil.resolveUrl(imageUrl);
                ((NavBarListener) presenter).onNavRightImage(imageUrl);
            }
            return true;
        }

        @Override
        public boolean clearNavBarRightItem(String param) {
            return false;
        }

        @Override
        public boolean setNavBarLeftItem(String param) {
            String text = extractJsonString(param, "text");
            String textColor = extractJsonString(param, "textColor");
            String textSize = extractJsonString(param, "textSize");
            String imageUrl = extractJsonString(param, "imageUrl");
            // Same default and precedence as the right item.
            int nTextSize = WXUtils.getInt(TextUtils.isEmpty(textSize) ? "32px" : textSize);
            if (!TextUtils.isEmpty(text)) {
                ((NavBarListener) presenter).onNavLeftTitle(text,
                        WXResourceUtils.getColor(textColor),
                        PixelUtil.convert(AppContext.getInstance().getContext(), nTextSize)
                );
            } else if (!TextUtils.isEmpty(imageUrl)) {
                imageUrl = UrlUtil.resolveUrl(imageUrl);
                ((NavBarListener) presenter).onNavLeftImage(imageUrl);
            }
            return true;
        }

        @Override
        public boolean clearNavBarLeftItem(String param) {
            return false;
        }

        @Override
        public boolean setNavBarMoreItem(String param) {
            // This request only carries a background color under "color"; when the key is missing
            // the empty string still goes to WXResourceUtils.getColor.
            String color = extractJsonString(param, "color");
            ((NavBarListener) presenter).onNavBackgroundColor(WXResourceUtils.getColor(color));
            return true;
        }

        @Override
        public boolean clearNavBarMoreItem(String param) {
            return false;
        }

        @Override
        public boolean setNavBarTitle(String param) {
            String text = extractJsonString(param, "text");
            String textColor = extractJsonString(param, "textColor");
            String textSize = extractJsonString(param, "textSize");
            // The title defaults to "36px" rather than "32px", and onNavTitle is called even when
            // text is empty.
            int nTextSize = WXUtils.getInt(TextUtils.isEmpty(textSize) ? "36px" : textSize);
            ((NavBarListener) presenter).onNavTitle(text,
                    WXResourceUtils.getColor(textColor),
                    PixelUtil.convert(AppContext.getInstance().getContext(), nTextSize)
            );
            return true;
        }
    }

    /**
     * Returns the value under keyName, or "" when either argument is empty or the JSON fails to
     * parse or lacks the key, in which case the stack trace is printed.
     */
    private static String extractJsonString(String strJson, String keyName) {
        String result = "";
        if (TextUtils.isEmpty(strJson) || TextUtils.isEmpty(keyName)) {
            return result;
        }

        try {
            JSONObject jsonObject = new JSONObject(strJson);
            result = jsonObject.getString(keyName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;

    }
}
