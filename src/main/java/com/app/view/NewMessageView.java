package com.app.view;

/**
 * A page that shows whether there are unread messages.
 */
public interface NewMessageView {

    /**
     * hasNew is true when there are unread messages.
     */
    void getNewScucced(boolean hasNew);
}
