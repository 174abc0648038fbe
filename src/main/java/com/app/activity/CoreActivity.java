package com.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.core.R;
import com.app.fragment.BaseFragment;
import com.app.model.param.PageParams;
import com.app.presenter.BasePresenter;
import com.app.toast.ToastManager;
import com.app.view.BaseView;
import com.app.weexlib.model.form.WeexForm;
import com.app.widget.CoreWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every page: onCreate runs onBeforeCreate, getPresenter, onCreateContent, onCreateWidget,
 * addViewAction and onAfterCreate in that order, and the lifecycle is handed on to the presenter,
 * the widget and the fragment set with setFragment.
 */
public abstract class CoreActivity extends AppCompatActivity implements BaseView {

    /** Answers a runtime permission request made while registered with setOnRequestPermissionInterface. */
    public interface onRequestPermissionsResult {
        /**
         * Called for any answer to a request this activity makes, whatever permissions were asked
         * for.
         */
        void storageAccepted();

        void storageRefuse();
    }

    /**
     * This is the only request code used here, and onRequestPermissionsResult does not compare it.
     */
    private static final int REQUEST_PERMISSIONS = 100;

    private Object param = null;
    private BasePresenter presenter = null;
    private CoreWidget widget = null;
    private BaseFragment fragment = null;
    private BasePresenter resultPresenter = null;
    private onRequestPermissionsResult permissionInterface = null;
    private Dialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The param is parsed first so that onBeforeCreate and every later hook can read getParam.
        param = AppController.getInstance().parseIntent(getIntent());
        onBeforeCreate(savedInstanceState);
        // Taken after onBeforeCreate, so a presenter may rely on what that hook set up.
        presenter = getPresenter();
        onCreateContent(savedInstanceState);
        // A Weex page opened with showTitleBar off (the "weextab" launch) hides its title bar.
        if (param instanceof WeexForm && !((WeexForm) param).showTitleBar && findViewById(R.id.layout_title) != null) {
            findViewById(R.id.layout_title).setVisibility(View.GONE);
        }
        widget = onCreateWidget();
        if (widget != null) {
            // The widget sees the launch intent before addViewAction binds listeners.
            widget.initIntent(getIntent());
        }
        addViewAction();
        onAfterCreate(savedInstanceState);
    }

    /** Hook run first in onCreate, before the presenter and the content exist. */
    protected void onBeforeCreate(Bundle savedInstanceState) {
    }

    /** Hook that builds the page; subclasses set their content view here. */
    protected void onCreateContent(Bundle savedInstanceState) {
    }

    /** The page's widget, which then receives the lifecycle calls; null when there is none. */
    protected CoreWidget onCreateWidget() {
        return null;
    }

    /** Hook that binds listeners to the views made in onCreateContent. */
    protected void addViewAction() {
    }

    /** Hook run last in onCreate. */
    protected void onAfterCreate(Bundle savedInstanceState) {
    }

    /** The page's presenter, taken once before onCreateContent; null when there is none. */
    protected BasePresenter getPresenter() {
        return null;
    }

    /** The page's parameters: the "param" extra of the intent that started (or last reached) it. */
    public Object getParam() {
        return param;
    }

    public void goTo(Class cls, PageParams params) {
        AppController.getInstance().openActivity(this, cls, params, false, -1);
    }

    public void goTo(Class cls) {
        goTo(cls, null);
    }

    /** Shows a dialog with layoutId, writing a non-empty message into its R.id.message view. */
    public void showProcess(String message, int layoutId, boolean cancelable) {
        // No dialog is shown for a page that is already finishing.
        if (isFinishing()) {
            return;
        }
        // Any earlier dialog is dismissed first, so only one is ever held.
        hideProgress();
        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(layoutId);
        // A ColorDrawable with no colour is transparent, so only the layout itself is drawn.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        progressDialog.setCancelable(cancelable);
        // With a non-empty message, the layout must contain a TextView with id message.
        if (!TextUtils.isEmpty(message)) {
            ((TextView) progressDialog.findViewById(R.id.message)).setText(message);
        }
        progressDialog.show();
    }

    public void hideProgress() {
        // The reference is dropped whether or not the dialog was still showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public void requestDataFinish() {
        hideProgress();
    }

    public void showToast(int resId) {
        showToast(getResString(resId));
    }

    public void showToast(String text) {
        ToastManager.getInstance().show(this, text);
    }

    protected String getResString(int resId) {
        return getResources().getString(resId);
    }

    public void cancelToast() {
        ToastManager.getInstance().cancel();
    }

    /** Reruns the start of the page: it reports a finished core start to startFinish. */
    public void appStart() {
        // Always reports success.
        startFinish(true);
    }

    /** Called through appStart when the core start has finished; the progress shown meanwhile is hidden. */
    protected void startFinish(boolean success) {
        hideProgress();
    }

    /** Asks for every permission of the manifest that is not granted yet. */
    protected void checkPermissions() {
        List<String> missing = new ArrayList<String>();
        try {
            // requestedPermissions is null when the manifest declares none.
            String[] requested = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (requested != null) {
                for (String permission : requested) {
                    if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // When this lookup fails, nothing is requested.
            e.printStackTrace();
        }
        if (!missing.isEmpty()) {
            // All missing permissions go in one request, and the answer reaches
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), REQUEST_PERMISSIONS);
        }
    }

    protected void openNetSetting() {
        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    /** Keeps the shown fragment so new intents and key events reach it. */
    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /** Activity results go to this presenter from now on; until then they go to getPresenter's. */
    public void setActivityResult(BasePresenter presenter) {
        resultPresenter = presenter;
    }

    public void setOnRequestPermissionInterface(onRequestPermissionsResult listener) {
        permissionInterface = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A presenter set with setActivityResult takes precedence over getPresenter's.
        BasePresenter target = resultPresenter != null ? resultPresenter : presenter;
        if (target != null) {
            target.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionInterface != null) {
            // Only the first result decides. Asking for A and B with A granted and B denied calls
            // storageAccepted. An empty result, as when the request is cancelled, counts as
            // refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionInterface.storageAccepted();
            } else {
                permissionInterface.storageRefuse();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent now returns the new intent, and param is re-read from it. It becomes null when
        // the new intent has no "param" extra.
        setIntent(intent);
        param = AppController.getInstance().parseIntent(intent);
        if (widget != null) {
            widget.onNewIntent(intent);
        }
        if (fragment != null) {
            fragment.onNewIntent(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The presenter gets resume, pause and destroy but not start or stop; those two go to the
        // widget only.
        if (widget != null) {
            widget.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
        if (widget != null) {
            widget.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
        if (widget != null) {
            widget.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (widget != null) {
            widget.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy, while the window still exists.
        hideProgress();
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
        if (widget != null) {
            widget.onDestroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment is asked first, then the widget, then the default handling. The first to
        // return true consumes the key.
        if (fragment != null && fragment.dispatchKeyDown(keyCode, event)) {
            return true;
        }
        if (widget != null && widget.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (fragment != null && fragment.dispatchKeyUp(keyCode, event)) {
            return true;
        }
        if (widget != null && widget.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
