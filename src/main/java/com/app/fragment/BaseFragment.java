/*
 * Ties a presenter and a set of CoreWidget objects to the fragment lifecycle. onCreate obtains the
 * presenter; onActivityCreated then builds the main widget through createWidget, registers it,
 * hands it the host activity's intent and calls afterInit. Start, resume, pause, stop, destroy,
 * new-intent and key events are fanned out to every registered widget. Page start and end are
 * reported to MobclickAgent under getPageName, and the activity captured in onAttach backs the
 * progress dialog and toasts.
 */
package com.app.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.app.core.R;
import com.app.presenter.BasePresenter;
import com.app.toast.ToastManager;
import com.app.util.LogUtil;
import com.app.widget.CoreWidget;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseFragment extends Fragment {
    private BasePresenter presenter = null;
    private ProgressDialog progressDialog = null;
    protected Activity activity = null;
    private CoreWidget mainWidget = null;
    /**
     * Being a HashSet, it visits widgets in no defined order and holds a widget added twice only
     * once.
     */
    private Set<CoreWidget> widgets = null;
    private FragmentListener listener = null;

    /**
     * The page name reported to MobclickAgent; subclasses override it, as WeexFragment does with
     * its page URL.
     */
    public String getPageName() {
        return this.getClass().getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenter(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initWidget(savedInstanceState);
    }

    protected void initPresenter(Bundle savedInstanceState) {
        // When called from onCreate this runs before initWidget, so mainWidget is still null and
        // the presenter is the one createPresenter returns; a widget's presenter replaces it only
        // when mainWidget is already set.
        presenter = createPresenter();
        if (mainWidget != null) {
            presenter = mainWidget.getPresenter();
        }
    }

    protected void initWidget(Bundle savedInstanceState) {
        mainWidget = createWidget();
        addWidget(mainWidget);
        // addWidget skips null and this guard does too, so subclasses without a widget still reach
        // afterInit.
        if (mainWidget != null) mainWidget.initIntent(getActivity().getIntent());
        afterInit();
    }

    protected void afterInit() {

    }

    protected abstract BasePresenter createPresenter();

    public void showProcess(String message, int layoutId, boolean isCanceledOnTouchOutside) {
        // Skipped while the activity is finishing; otherwise any dialog already shown is dismissed
        // first, so only one is tracked.
        if (!activity.isFinishing()) {
            hideProgress();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(isCanceledOnTouchOutside);
            progressDialog.show();
            // -1 keeps the stock dialog; any other id swaps in that layout on a transparent
            // background, and that layout needs a TextView with id message for a non-empty message
            // to be set.
            if (layoutId != -1) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
                progressDialog.setContentView(layoutId);
                if (!TextUtils.isEmpty(message)) {
                    TextView view = progressDialog.findViewById(R.id.message);
                    view.setText(message);
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // Errors from dismiss are swallowed and printed only when LogUtil.debug is set; the
            // field is cleared below in every case, so a dialog of a finishing activity is dropped
            // without being dismissed.
            try {
                if (!activity.isFinishing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
                if (LogUtil.debug)
                    e.printStackTrace();
            }
        }
        progressDialog = null;
    }

    public void hideWidgetProgress() {
        if (null != widgets) {
            for (CoreWidget widget : widgets) {
                widget.hideProgress();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The base cancelRequests only calls ToastManager's cancel; subclasses may override it to
        // stop their own work before the presenter pauses.
        cancelRequests();
        if (presenter != null) {
            presenter.onPause();
        }
        MobclickAgent.onPageEnd(getPageName());
        if (null != widgets) {
            for (CoreWidget widget : widgets) {
                widget.onPause();
            }
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing a fragment does not pause or resume it, so page timing is ended and
        // restarted here as well.
        if (hidden)
            MobclickAgent.onPageEnd(getPageName());
        else
            MobclickAgent.onPageStart(getPageName());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
        MobclickAgent.onPageStart(getPageName());
        if (null != widgets) {
            for (CoreWidget widget : widgets) {
                widget.onResume();
            }
        }
    }

    /**
     * The fragment's own and its widgets' progress dialogs are hidden before each widget's
     * onDestroy runs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
            // Cleared after its onDestroy so the presenter is released with the fragment.
            presenter = null;
        }
        hideProgress();
        hideWidgetProgress();
        if (null != widgets) {
            for (CoreWidget widget : widgets) {
                widget.onDestroy();
            }
        }
    }

    public void onNewIntent(Intent intent) {
        if (null != widgets) {
            for (CoreWidget widget : widgets) {
                widget.onNewIntent(intent);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != widgets) {
            for (CoreWidget widget : widgets) {
                widget.onStop();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for showProcess, hideProgress and showToast, which therefore need the fragment
        // attached first.
        this.activity = activity;
    }

    protected CoreWidget createWidget() {
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (null != widgets) {
            for (CoreWidget widget : widgets) {
                widget.onStart();
            }
        }
    }

    protected void addWidget(CoreWidget widget) {
        if (widgets == null) {
            widgets = new HashSet<CoreWidget>();
        }
        if (widget != null && !widgets.contains(widget)) {
            widgets.add(widget);
        }
    }

    public void showToast(String text) {
        ToastManager.getInstance().show(activity, text);
    }

    protected void cancelRequests() {
        ToastManager.getInstance().cancel();
    }

    public void requestDataFinish() {
        hideProgress();
    }

    public void setListener(FragmentListener listener) {
        this.listener = listener;
    }

    // Every widget receives the event; the result tells whether any of them consumed it.
    public boolean dispatchKeyDown(int key, KeyEvent event) {
        boolean hasDispat = false;
        if (null != widgets) {
            for (CoreWidget widget : widgets) {
                // Once a widget returns true, the remaining widgets still receive the key but
                // their results are ignored; which widget counts first depends on the set's order.
                if (hasDispat) {
                    widget.onKeyDown(key, event);
                } else {
                    hasDispat = widget.onKeyDown(key, event);
                }
            }
        }
        return hasDispat;
    }

    /**
     * Same fan-out as dispatchKeyDown, applied to key releases.
     */
    public boolean dispatchKeyUp(int key, KeyEvent event) {
        boolean hasDispat = false;
        if (null != widgets) {
            for (CoreWidget widget : widgets) {
                if (hasDispat) {
                    widget.onKeyUp(key, event);
                } else {
                    hasDispat = widget.onKeyUp(key, event);
                }
            }
        }
        return hasDispat;
    }
}
