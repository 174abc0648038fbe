package com.app.weexlib.weex;

import com.app.model.event.GlobalEvent;
import com.app.weexlib.model.form.WeexForm;

/** A page that WeexManager tells of refresh requests and global events. */
public interface WeexFormListener {

    /** Renders weexForm, or the current form again when it is null. */
    void loadForm(WeexForm weexForm);

    /**
     * Gets an app-wide event relayed by WeexManager.
     */
    void onGlobalEvent(GlobalEvent event);
}
