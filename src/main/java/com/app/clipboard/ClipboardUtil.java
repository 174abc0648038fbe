package com.app.clipboard;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

/**
 * Clipboard and foreground helpers of the launch screens, and offline paths of tab icons.
 */
public class ClipboardUtil {

    /** The clipboard holds a non-empty text. */
    public static boolean hasClipboardData(Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = manager.getPrimaryClip();
        // Only the first item is checked. An item with no text, such as a bare URI, gives false.
        return clip != null && !TextUtils.isEmpty(clip.getItemAt(0).getText());
    }

    /** This app's process is the one in the foreground. */
    public static boolean isAppForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only the process named exactly like the package is matched; a process with a ":"
                // suffix does not count.
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /** The file:// URL in dir of an icon's path without scheme, host and a leading "dist/". */
    public static String toOfflinePath(String path, String dir) {
        String rest = path;
        int i = rest.indexOf("://");
        if (i >= 0) {
            rest = rest.substring(i + 3);
            if (path.startsWith("http")) {
                // An http URL with no "/" after the host keeps the host, since indexOf then
                // returns -1.
                rest = rest.substring(rest.indexOf('/') + 1);
            }
        }
        if (rest.startsWith("dist/")) {
            rest = rest.substring(5);
        }
        return "file://" + dir + "/" + rest;
    }

    public static void copy(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
