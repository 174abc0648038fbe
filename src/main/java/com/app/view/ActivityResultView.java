package com.app.view;

import android.content.Intent;

/**
 * Starts the pickers of ImagePickerPresenter; their results come back to the presenter.
 */
public interface ActivityResultView {

    /**
     * The result comes back with requestCode, telling which picker it answers.
     */
    void startActivityForResult(Intent intent, int requestCode);
}
