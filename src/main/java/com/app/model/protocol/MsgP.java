/*
 * Holds a push message's fields under the payload's own key names. Each getter returns its field
 * unchanged, and id stays 0 when it is not set.
 */
package com.app.model.protocol;

/**
 * A push message's payload.
 */
public class MsgP {

    /**
     * created_at is kept as text and is never parsed to a time here.
     */
    public String client_url;
    public String push_type;
    public String created_at;
    public int id;
    public String push_code;
    public String sid;

    public String getClient_url() {
        return client_url;
    }

    public String getPush_type() {
        return push_type;
    }

    public String getCreated_at() {
        return created_at;
    }

    public int getId() {
        return id;
    }

    public String getPush_code() {
        return push_code;
    }

    public String getSid() {
        return sid;
    }
}
