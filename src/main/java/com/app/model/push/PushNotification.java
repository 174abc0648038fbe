package com.app.model.push;

import java.io.Serializable;

/**
 * A push message shown as a notification; it travels as the "param" extra of the broadcast.
 */
public class PushNotification implements Serializable {

    /**
     * There are only setters. All four fields are non-transient, so they travel with the object
     * when it is serialized as the "param" extra.
     */
    private String createdAt;
    private String clientUrl;
    private int id;
    private String pushCode;

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setClientUrl(String clientUrl) {
        this.clientUrl = clientUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPushCode(String pushCode) {
        this.pushCode = pushCode;
    }
}
