package com.app.widget;

/**
 * Receives the button a dialog was closed with.
 */
public interface DialogCallback {

    /**
     * Each dialog sets its own tag values.
     */
    void callback(int callbackTag);
}
