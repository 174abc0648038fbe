package com.app.presenter;

import com.app.model.AppConfig;
import com.app.view.NewMessageView;

/**
 * Tells the page, each time it comes back, whether there are unread messages.
 */
public class NewMessagePresenter extends BasePresenter {

    private final NewMessageView view;

    public NewMessagePresenter(NewMessageView view) {
        this.view = view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so the flag is current whenever the page comes back.
        view.getNewScucced(AppConfig.getInstance().hasNew());
    }
}
