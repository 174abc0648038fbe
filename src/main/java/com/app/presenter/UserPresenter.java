package com.app.presenter;

import com.app.controller.ControllerFactory;
import com.app.controller.DataCallback;
import com.app.model.protocol.UserP;
import com.app.view.UserView;

/**
 * Loads the signed-in user's data for the page.
 */
public class UserPresenter extends BasePresenter {

    private final UserView view;

    public UserPresenter(UserView view) {
        this.view = view;
    }

    /** Offline, the page gets netUnable instead of a request. */
    public void loadUser() {
        // isOnline only looks at the active network, so the request can still fail afterwards.
        if (!isOnline()) {
            view.netUnable();
            return;
        }
        ControllerFactory.getController().requestUserInfo(new DataCallback<UserP>() {
            @Override
            public void dataCallback(UserP userP) {
                super.dataCallback(userP);
                // userP goes to the page as received, null included.
                view.getUsersData(userP);
            }
        });
    }
}
