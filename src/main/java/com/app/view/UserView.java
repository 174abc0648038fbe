package com.app.view;

import android.webkit.WebView;

import com.app.controller.DataCallback;
import com.app.model.form.WebForm;
import com.app.model.protocol.UserP;

/**
 * The web page host: it gets the user's data from UserPresenter and the page events from its
 * WebWidget.
 */
public interface UserView {

    /**
     * Gets the user's data as UserPresenter delivers it.
     */
    void getUsersData(UserP userP);

    /** The page's parameters; its url is loaded when the widget was given none. */
    WebForm getForm();

    /** Back was pressed on the first page of the history. */
    void onFinish();

    /** The page failed to load. */
    void webError();

    /**
     * The title the loaded page reports.
     */
    void title(String title);

    /** 1 closes the page; 2 shows the close button (the history has more than one page). */
    void onWebViewStatus(int type);

    /** The page asks for a picture file; the callback gets its path, or null when cancelled. */
    void getPicture(DataCallback<String> callback);

    /**
     * The page has finished loading. view is the widget's WebView, so the host can act on it.
     */
    void onPageFinish(WebView view);

    /** A request was wanted while offline. */
    void netUnable();
}
