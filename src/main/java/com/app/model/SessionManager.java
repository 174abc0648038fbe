package com.app.model;

import android.webkit.CookieManager;

/**
 * The web session of the app's pages: its session cookies end when the app exits.
 */
public class SessionManager {

    private static SessionManager instance = null;

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * Only session cookies go; persistent cookies stay.
     */
    public void clear() {
        CookieManager.getInstance().removeSessionCookie();
    }
}
