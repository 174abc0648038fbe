/*
 * A lazily created singleton for string and boolean reads and writes on the preferences file NAME.
 * Each call fetches the preferences again from AppContext's context, so nothing is held between
 * calls.
 */
package com.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.model.AppContext;

/**
 * The app's preferences (file "app_prefs" of AppContext's context).
 */
public class PrefsUtil {

    /**
     * Public so other code, such as DeviceInfo.isLogin, can open the same file directly.
     */
    public static final String NAME = "app_prefs";
    private static PrefsUtil instance = null;

    public static PrefsUtil getInstance() {
        if (instance == null) {
            instance = new PrefsUtil();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return AppContext.getInstance().getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** The stored string, or "" when there is none. */
    public String getString(String key) {
        return prefs().getString(key, "");
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but the new value is readable from memory at
        // once.
        prefs().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false.
        return prefs().getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
