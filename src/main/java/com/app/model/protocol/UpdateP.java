package com.app.model.protocol;

/**
 * Server answer to the update check: where the newest H5 package is downloaded from.
 */
public class UpdateP extends BaseProtocol {

    /**
     * Stays null when the server answer does not carry it.
     */
    public String h5_url;
}
