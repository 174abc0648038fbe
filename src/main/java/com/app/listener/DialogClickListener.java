package com.app.listener;

import android.content.DialogInterface;

/**
 * Told which button closed a dialog: 0 the positive one, 1 the negative one.
 */
public interface DialogClickListener {

    /**
     * which tells the closing button as the type comment lists.
     */
    void onClick(DialogInterface dialog, int which);
}
