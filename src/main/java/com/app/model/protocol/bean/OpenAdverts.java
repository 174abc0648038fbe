package com.app.model.protocol.bean;

import com.app.model.protocol.BaseProtocol;

import java.util.List;

/**
 * The server's list of start adverts.
 */
public class OpenAdverts extends BaseProtocol {

    /**
     * May be null or empty; OpenAdvertPresenter checks both and uses only the first advert.
     */
    public List<OpenAdvert> adverts;
}
