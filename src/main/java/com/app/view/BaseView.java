package com.app.view;

/**
 * A page that shows progress for its widgets and presenters: every CoreActivity, and the weex
 * hosts through WeexPresenter.
 */
public interface BaseView {

    /**
     * Shows progress with message. cancelable says whether the user may close it.
     */
    void showProcess(String message, int layoutId, boolean cancelable);

    void hideProgress();

    /** A request has ended; the progress shown for it goes away. */
    void requestDataFinish();
}
