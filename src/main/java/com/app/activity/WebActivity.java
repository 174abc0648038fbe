/*
 * Shows a web page through WebWidget with its own top bar (back, close, title and refresh), a
 * network-error panel, and a popup that copies the user's mobile or ID number. On creation it sets
 * the layout, binds the views, builds a UserPresenter and asks it to load the user; the result
 * arrives in getUsersData and is kept for the popup. Clicks from the bar views and the error
 * button go to one listener that dispatches by view id. WebWidget calls back into webError, title,
 * onWebViewStatus and getPicture.
 */
package com.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.popup.PopupManager;
import com.app.baseProduct.R;
import com.app.controller.AppController;
import com.app.controller.ControllerFactory;
import com.app.controller.DataCallback;
import com.app.clipboard.ClipboardUtil;
import com.app.model.AppContext;
import com.app.model.form.WebForm;
import com.app.model.protocol.UserP;
import com.app.presenter.UserPresenter;
import com.app.view.UserView;
import com.app.webwidget.WebWidget;
import com.app.widget.CoreWidget;
import com.app.widget.DialogCallback;

public class WebActivity extends CameraActivity implements UserView, DialogCallback {

    private WebForm form;
    private WebWidget webWidget = null;
    private UserPresenter presenter;
    private UserP userP;
    private View netErrorView = null;
    private TextView txt_back = null;
    private TextView txt_close = null;
    private TextView txt_title = null;
    private TextView btnRefresh = null;

    /**
     * One listener serves every bar view and the error button and chooses its action by view id.
     * The back view sends a back key code to the widget with a null KeyEvent.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_network_error) {
                refresh();
            } else if (v.getId() == R.id.iv_top_left) {
                webWidget.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            } else if (v.getId() == R.id.iv_top_right) {
                refresh();
            } else if (v.getId() == R.id.iv_top_colse) {
                onWebViewClose();
            } else if (v.getId() == R.id.iv_top_title) {
                operation();
            }
        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // The layout is set before the superclass runs, so the base class can find the title
        // views.
        setContentView(R.layout.activity_web);
        super.onCreateContent(savedInstanceState);
        netErrorView = this.findViewById(R.id.network_error);
        btnRefresh = findViewById(R.id.iv_top_right);
        txt_back = findViewById(R.id.iv_top_left);
        txt_close = findViewById(R.id.iv_top_colse);
        txt_title = findViewById(R.id.iv_top_title);
        // The presenter must exist before loadUser. The user arrives later in getUsersData, so
        // userP can still be null when the popup is used.
        initBasePresenter();
        presenter.loadUser();
    }

    private void initBasePresenter() {
        if (presenter == null) {
            presenter = new UserPresenter(this);
        }
    }

    @Override
    protected CoreWidget onCreateWidget() {
        webWidget = findViewById(R.id.widget_web);
        webWidget.initWidget(this, "", true);
        return webWidget;
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
    }

    @Override
    protected void addViewAction() {
        // Relies on the views having been found in onCreateContent; a missing view would fail
        // here.
        btnRefresh.setOnClickListener(onClickListener);
        txt_back.setOnClickListener(onClickListener);
        txt_close.setOnClickListener(onClickListener);
        txt_title.setOnClickListener(onClickListener);
        findViewById(R.id.btn_network_error).setOnClickListener(onClickListener);
    }

    private void operation() {
        // The popup is anchored on the refresh view. Its cancel callback passes the chosen index
        // as an Integer: 1 copies the mobile, 2 copies the ID number, and 3 reloads the page.
        PopupManager.getInstance().showPopup(btnRefresh);
        PopupManager.getInstance().setCallback(new PopupManager.ItemClickCallback() {

            public void setSureClick(Object o) {
            }

            @Override
            public void setCancleClick(Object o) {
                int index = (int) o;
                if (index == 1) {
                    if (userP != null && !TextUtils.isEmpty(userP.getMobile())) {
                        ClipboardUtil.copy(WebActivity.this, userP.getMobile());
                        showToast("复制成功");
                    } else {
                        showToast("你还未填写手机号");
                    }
                } else if (index == 2) {
                    if (userP != null && !TextUtils.isEmpty(userP.getId_no())) {
                        ClipboardUtil.copy(WebActivity.this, userP.getId_no());
                        showToast("复制成功");
                    } else {
                        showToast("你还未填写身份证");
                    }
                } else if (index == 3) {
                    refresh();
                }
            }
        });
    }

    private void refresh() {
        // Reverses webError: the error panel is hidden and the widget shown again before it
        // reloads.
        netErrorView.setVisibility(View.GONE);
        webWidget.setVisibility(View.VISIBLE);
        webWidget.reload();
    }

    @Override
    public WebForm getForm() {
        // The form field is set only here, so callback sees null until getForm has been called.
        form = (WebForm) getParam();
        return form;
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void webError() {
        netErrorView.setVisibility(View.VISIBLE);
        webWidget.setVisibility(View.GONE);
    }

    @Override
    public void title(String title) {
        txt_title.setText(title);
    }

    @Override
    public void callback(int callbackTag) {
        // Tag 1 finishes the page. When the form has a url, it first opens the configured main
        // page in "native" mode, or otherwise routes the form's url.
        if (callbackTag == 1) {
            if (form != null && !TextUtils.isEmpty(form.url)) {
                if (AppContext.getInstance().getAppMode().equals("native")) {
                    AppController.getInstance().openPage(AppContext.getInstance().getPageConfig().mainPage, null);
                } else {
                    AppController.getInstance().getFunctionRouter().openUrl(form.url);
                }
            }
            finish();
        }

    }

    private void onWebViewClose() {
        onWebViewStatus(1);
    }

    @Override
    public void onWebViewStatus(int type) {
        // Type 1 closes this page through ControllerFactory, type 2 reveals the close button, and
        // other values are ignored.
        if (type == 1) {
            ControllerFactory.getInstance().closePage(1, this);
        } else if (type == 2) {
            txt_close.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void getPicture(final DataCallback<String> response) {
        // Takes a photo through CameraActivity with the menu-style camera and hands the result to
        // CropActivity.
        takePicture(response, CropActivity.class, CAMERA_STYLE_MENU);
    }

    @Override
    public void onPageFinish(WebView view) {
    }

    @Override
    public void getUsersData(UserP userP) {
        // Kept for the popup's copy actions.
        this.userP = userP;
    }
}
