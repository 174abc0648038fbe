package com.app.util;

import com.app.model.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Content of server addresses, kept in the cache folder.
 */
public class NetUtil {

    /** The content of address: the cached copy, else fetched and cached; "" when it cannot be had. */
    public static String getCachedContent(String address) {
        // The file is named after the address's hash code in hex; a hash of 255 gives "url_ff".
        // Addresses with equal hashes share one file.
        File file = new File(AppContext.getInstance().getContext().getCacheDir(), "url_" + Integer.toHexString(address.hashCode()));
        // A cached copy is never refreshed here; it lasts until the cache folder is cleared.
        if (file.exists()) {
            return UrlUtil.readFile(file.getAbsolutePath());
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            try {
                String content = UrlUtil.read(connection.getInputStream());
                OutputStream out = new FileOutputStream(file);
                try {
                    out.write(content.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                return content;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            LogUtil.e("NetUtil", address + ": " + e);
            // Failures are not cached, so the next call tries again.
            return "";
        }
    }
}
