/*
 * Wraps a WebView for a UserView host. initWidget sets the host, start url and JavaScript flag
 * before calling initView. onCreateContent creates the WebView that every other method uses, so it
 * must run before them. The clients hand link loading to the function router and report errors,
 * titles, page ends and file requests to the host. Back keys walk the page history, and lifecycle
 * calls pass straight to the WebView.
 */
package com.app.webwidget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.model.form.WebForm;
import com.app.presenter.BasePresenter;
import com.app.view.UserView;
import com.app.widget.CoreWidget;

import java.io.File;

/**
 * A WebView page: it loads the given url, or the host's WebForm url, and reports title, load
 * errors, page ends and file requests to its UserView host.
 */
public class WebWidget extends CoreWidget {

    private WebView webView = null;
    private UserView view = null;
    private String url = null;
    /**
     * Defaults to true and is read only when onCreateContent builds the WebView, so changing it
     * afterwards has no effect.
     */
    private boolean javaScriptEnabled = true;

    public WebWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** url may be empty: the host's WebForm url is loaded then. */
    public void initWidget(UserView view, String url, boolean javaScriptEnabled) {
        this.view = view;
        this.url = url;
        this.javaScriptEnabled = javaScriptEnabled;
        initView();
    }

    @Override
    protected void onCreateContent() {
        webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(javaScriptEnabled);
        webView.getSettings().setDomStorageEnabled(true);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void registerListeners() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning true stops the WebView from loading url itself; the router decides
                // which urls it takes over.
                return AppController.getInstance().getFunctionRouter().shouldOverrideUrl(url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                view.webError();
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // Past the first page back only goes one step, so the host shows its close button.
                if (webView.canGoBack()) {
                    view.onWebViewStatus(2);
                }
                view.onPageFinish(webView);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                view.title(title);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                view.getPicture(new DataCallback<String>() {
                    @Override
                    public void dataCallback(String path) {
                        super.dataCallback(path);
                        filePathCallback.onReceiveValue(path == null ? null : new Uri[]{Uri.fromFile(new File(path))});
                    }
                });
                // True means the chooser is handled here, and filePathCallback is answered later
                // through getPicture's callback.
                return true;
            }
        });
    }

    @Override
    protected void onAfterCreate() {
        // A url given to initWidget wins. Only an empty one falls back to the form's url, and with
        // no form or no url nothing is loaded.
        if (TextUtils.isEmpty(url)) {
            WebForm form = view.getForm();
            url = form == null ? null : form.url;
        }
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public void reload() {
        webView.reload();
    }

    /** Back goes back in the page history; on the first page it asks the host to finish. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            view.onFinish();
        }
        // Every back press is consumed; other keys return false so they reach other handlers.
        return true;
    }

    @Override
    public BasePresenter getPresenter() {
        // This widget has no presenter of its own.
        return null;
    }

    @Override
    public void onResume() {
        webView.onResume();
    }

    @Override
    public void onPause() {
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        webView.destroy();
    }
}
