package com.app.model.form;

import com.app.model.param.PageParams;

/**
 * Parameters of a web page: the URL it shows.
 */
public class WebForm extends PageParams {

    /**
     * The page to show; no check for null or form here.
     */
    public String url;
}
