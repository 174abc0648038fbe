package com.app.download;

import java.io.Serializable;

/**
 * A file for AppService to download: the URL it comes from and the path it is saved to.
 */
public class DownloadTask implements Serializable {

    public String url;
    public String filePath;

    /**
     * Stores both values as given; neither is checked for null or form.
     */
    public DownloadTask(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }
}
