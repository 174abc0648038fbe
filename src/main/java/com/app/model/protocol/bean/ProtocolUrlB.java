package com.app.model.protocol.bean;

/**
 * One entry of the server's URL table: an app URL and the page (js_url) that serves it.
 */
public class ProtocolUrlB {

    /**
     * Both stay null when the table entry lacks them.
     */
    public String app_url;
    public String js_url;

    public String getApp_url() {
        return app_url;
    }

    public String getJs_url() {
        return js_url;
    }
}
