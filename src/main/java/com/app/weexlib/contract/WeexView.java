package com.app.weexlib.contract;

import android.support.v7.app.AppCompatActivity;

import com.app.weexlib.model.form.WeexForm;

/** What a WeexWidget offers its host; it hands each call on to its WeexPresenter. */
public interface WeexView {

    WeexForm getWeexForm();

    void onPreDraw();

    void appStart();

    AppCompatActivity getAppCompatActivity();

    void netUnable();

    void netUnablePrompt();

    void requestDataFinish();

    void requestDataFail(String error);

    void showToast(String message);

    void showProcess(String message, int layoutId, boolean cancelable);

    void hideProgress();
}
