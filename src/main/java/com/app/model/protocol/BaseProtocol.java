package com.app.model.protocol;

/**
 * Common part of every server answer: error 0 means success, error_reason tells why not.
 */
public class BaseProtocol {

    /**
     * Field names match the server's JSON keys; renaming one breaks parsing.
     */
    public int error;
    public int error_code;
    public String error_reason;

    public int getError() {
        return error;
    }

    public int getError_code() {
        return error_code;
    }

    public String getError_reason() {
        return error_reason;
    }
}
