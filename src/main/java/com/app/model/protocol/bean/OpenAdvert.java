package com.app.model.protocol.bean;

/**
 * The advert shown at start: its image, how many seconds it stays and the URL it opens.
 */
public class OpenAdvert {

    public String image_url;
    /**
     * time is in seconds, and 0 when the server sends none.
     */
    public int time;
    public String url;

    public String getImage_url() {
        return image_url;
    }

    public int getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }
}
