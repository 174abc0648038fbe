/*
 * Adds the signed-in user's session id, numeric id, mobile and id_no to the common error fields;
 * id is 0 when it is absent.
 */
package com.app.model.protocol;

/**
 * The signed-in user as the server returns it.
 */
public class UserP extends BaseProtocol {

    public String sid;
    public int id;
    public String mobile;
    public String id_no;

    public String getSid() {
        return sid;
    }

    public int getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getId_no() {
        return id_no;
    }
}
