package com.app.util;

import android.content.Context;
import android.text.TextUtils;

import com.app.model.AppConfig;
import com.app.model.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Where the app's pages and files are: the local dist folder (files/dist, unpacked from the H5
 * packages) or, for what it lacks, the dist URL of the server.
 */
public class UrlUtil {

    /** The app's files folder. */
    public static String getRootPath() {
        // The app's internal files folder, so it holds no external-storage path.
        return AppContext.getInstance().getContext().getFilesDir().getAbsolutePath();
    }

    /** Where H5 packages are downloaded and unpacked; a package holds the dist folder. */
    public static String getUpdateDir() {
        return getRootPath();
    }

    /** Where the H5 package is downloaded to: the update folder, under the app code. */
    public static String getPackagePath() {
        return new File(getUpdateDir(), AppConfig.getInstance().getAppModel().appCode).getPath();
    }

    /** The local dist folder. */
    public static String getLocalDir() {
        return getRootPath() + "/dist";
    }

    /**
     * A loadable URL for an app URL: http(s) and file URLs stay; js://, image:// and relative
     * paths give the local dist file when it is there, else the file under the dist URL.
     */
    public static String resolveUrl(String url) {
        // Null and empty come back unchanged, and absolute web and file URLs need no lookup.
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
            return url;
        }
        int i = url.indexOf("://");
        String path = i < 0 ? url : url.substring(i + 3);
        // The leading slash is dropped so the server URL gets a single slash: "/home.js" gives
        // distUrl + "/home.js".
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        File local = new File(getLocalDir(), path);
        // The unpacked copy wins, so the server is asked only for files the dist folder lacks.
        if (local.exists()) {
            return "file://" + local.getAbsolutePath();
        }
        return AppConfig.getInstance().getAppInfo().distUrl + "/" + path;
    }

    /** The last path segment of url, without its query. */
    public static String getFileName(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        int q = name.indexOf('?');
        return q < 0 ? name : name.substring(0, q);
    }

    /** The path of the file named fileName in dir or its subfolders, or "" when there is none. */
    public static String getFilePath(String fileName, String dir) {
        // listFiles gives null when dir is no folder or cannot be listed, which ends in "".
        File[] files = new File(dir).listFiles();
        if (files != null) {
            // The search is depth first in listFiles order, and the first match wins. A match in a
            // subfolder listed earlier beats a later file of the same name in dir.
            for (File file : files) {
                if (file.isDirectory()) {
                    String path = getFilePath(fileName, file.getAbsolutePath());
                    if (!path.isEmpty()) {
                        return path;
                    }
                } else if (file.getName().equals(fileName)) {
                    return file.getAbsolutePath();
                }
            }
        }
        return "";
    }

    /** The local copy in dir of the file url names, or "" when there is none. */
    public static String findLocalFile(String url, String dir) {
        return getFilePath(getFileName(url), dir);
    }

    /** The text of a local file (a path or file:// URL), or "" when it cannot be read. */
    public static String readFile(String path) {
        try {
            return read(new FileInputStream(path.replace("file://", "")));
        } catch (IOException e) {
            LogUtil.e("UrlUtil", "readFile " + path + ": " + e);
            return "";
        }
    }

    /** The text of an asset, or "" when it cannot be read. */
    public static String readAsset(String name, Context context) {
        try {
            return read(context.getAssets().open(name));
        } catch (IOException e) {
            LogUtil.e("UrlUtil", "readAsset " + name + ": " + e);
            return "";
        }
    }

    /**
     * Reads in to its end and decodes the bytes as UTF-8. in is closed here, also when reading
     * fails.
     */
    static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
