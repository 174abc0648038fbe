package com.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.app.model.AppConfig;
import com.app.model.AppContext;
import com.app.model.protocol.ThemeConfig;
import com.json.util.JsonUtil;

import java.io.File;

/**
 * The app's data on the device: cache and data files, the sign-in state and the local dist info.
 */
public class DeviceInfo {

    /** Deletes the files in the cache folder, and its subfolders too when withDirs is set. */
    public static void clearCacheFiles(Context context, boolean withDirs) {
        clear(context.getCacheDir(), withDirs);
    }

    /** Deletes the files in the files folder, and its subfolders too when withDirs is set. */
    public static void clearDataFiles(Context context, boolean withDirs) {
        clear(context.getFilesDir(), withDirs);
    }

    /**
     * Without withDirs, subfolders and their contents stay. With it, each subfolder is emptied
     * first, because File.delete fails on a non-empty folder.
     */
    private static void clear(File dir, boolean withDirs) {
        // listFiles returns null for a missing or unreadable folder, and then nothing is deleted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    if (withDirs) {
                        clear(file, true);
                        file.delete();
                    }
                } else {
                    file.delete();
                }
            }
        }
    }

    /** Signed in: the session is marked logged in and its sid is stored. */
    public static boolean isLogin(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PrefsUtil.NAME, Context.MODE_PRIVATE);
        // Both are required: the logged_in flag alone, or a sid alone, does not count as signed
        // in.
        return prefs.getBoolean("logged_in", false) && !TextUtils.isEmpty(prefs.getString("sid", ""));
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** Drops cached copies after new H5 resources were unpacked and reads the new dist info. */
    public static void resetCache() {
        clearCacheFiles(AppContext.getInstance().getContext(), true);
        refresh();
    }

    /** Loads the info of the local dist (dist/app.json) as the theme config, when it is there. */
    public static void refresh() {
        File file = new File(UrlUtil.getLocalDir(), "app.json");
        // Without app.json, the current theme config stays.
        if (file.exists()) {
            ThemeConfig config = JsonUtil.fromJson(UrlUtil.readFile(file.getAbsolutePath()), ThemeConfig.class);
            // A null parse result also keeps the current config.
            if (config != null) {
                AppConfig.getInstance().setThemeConfig(config);
            }
        }
    }
}
