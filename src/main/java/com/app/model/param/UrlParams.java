package com.app.model.param;

/**
 * An app URL handed to the login, pay and share handlers.
 */
public class UrlParams extends PageParams {

    /**
     * interceptUrl sets only this; the PageParams flags stay false.
     */
    public String url;
}
