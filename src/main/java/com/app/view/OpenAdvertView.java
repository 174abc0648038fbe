package com.app.view;

import com.app.model.protocol.bean.OpenAdvert;

/**
 * The start advert page: it gets the advert to show, or requestDataFinish when there is none.
 */
public interface OpenAdvertView extends BaseView {

    /**
     * Gets the start advert this page is to show.
     */
    void getAdScussed(OpenAdvert openAdvert);
}
