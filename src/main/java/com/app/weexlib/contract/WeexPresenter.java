package com.app.weexlib.contract;

import android.support.v7.app.AppCompatActivity;

import com.app.view.BaseView;
import com.app.weexlib.model.form.WeexForm;

/** The host (activity or fragment) of a WeexWidget: the widget forwards these calls to it. */
public interface WeexPresenter extends BaseView {

    WeexForm getWeexForm();

    void onPreDraw();

    void appStart();

    /**
     * The activity that shows the page.
     */
    AppCompatActivity getAppCompatActivity();

    /**
     * A request was wanted while offline.
     */
    void netUnable();

    void netUnablePrompt();

    /**
     * error is the message of the failed request.
     */
    void requestDataFail(String error);

    void showToast(String message);
}
