package com.app.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.app.presenter.BasePresenter;
import com.app.view.BaseView;

/**
 * A self-contained part of a page. initView runs onCreate, onCreateContent, registerListeners and
 * onAfterCreate; the host page hands on its lifecycle (onStart ... onDestroy, onNewIntent, keys).
 */
public abstract class CoreWidget extends FrameLayout {

    /** The page this widget reports to. */
    protected BaseView widgetView = null;

    public CoreWidget(Context context) {
        super(context);
    }

    public CoreWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoreWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The order matters: the content views exist before listeners are set, and both exist before
     * onAfterCreate.
     */
    public void initView() {
        onCreate();
        onCreateContent();
        registerListeners();
        onAfterCreate();
    }

    /** Inflates layoutId into this widget. */
    public void setContentView(int layoutId) {
        // The layout's root becomes a child of this FrameLayout.
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
    }

    public void setWidgetView(BaseView widgetView) {
        this.widgetView = widgetView;
    }

    /**
     * Does nothing until setWidgetView has been called.
     */
    public void hideProgress() {
        if (widgetView != null) {
            widgetView.hideProgress();
        }
    }

    /**
     * May be null for widgets without a presenter.
     */
    public abstract BasePresenter getPresenter();

    protected abstract void onCreateContent();

    protected abstract void registerListeners();

    protected abstract void onAfterCreate();

    /** Lifecycle hooks, run by the host page; subclasses override the ones they need. */
    public void onCreate() {
    }

    public void initIntent(Intent intent) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
