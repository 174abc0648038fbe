package com.app.widget;

/**
 * Told when the network is back.
 */
public interface NetworkCallback {

    /**
     * Called once the network is available again.
     */
    void netCallback();
}
