package com.app.model;

import android.app.Activity;

import com.app.controller.MainController;

/**
 * What the application hands to AppController.start: its main page, service and main controller.
 */
public class AppModel {

    public Class<? extends Activity> mainActivityClass;
    /**
     * Copied into ServiceConfig.msgServiceClass by AppContext.init.
     */
    public Class<?> serviceClass;
    public MainController mainController;
    public String version;
    /**
     * Sent as the code parameter by AppContext.buildUrlWithSign.
     */
    public String appCode;
    /** The native activity that hosts Weex pages; null opens them in NavweexActivity. */
    public Class nativePageClass;
    /** Whether the app downloads its H5 (dist) packages from the server. */
    public boolean h5Update;

    public boolean supportH5Update() {
        return h5Update;
    }
}
