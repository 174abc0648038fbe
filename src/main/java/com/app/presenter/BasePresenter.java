package com.app.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.app.model.AppContext;

/**
 * Base of the pages' presenters; the page hands on its pause, resume, destroy and activity
 * results.
 */
public class BasePresenter {

    /** Set by onDestroy; results that arrive later are no longer handed to the page. */
    protected boolean destroyed = false;

    /**
     * False when there is no active network or it is not connected.
     */
    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Lifecycle and result hooks; subclasses override the ones they need. */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        // Subclasses that override onDestroy must call super, or destroyed stays false and late
        // results still reach the page.
        destroyed = true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
