package com.app.weexlib.model.form;

import android.text.TextUtils;

import com.app.model.param.PageParams;
import com.app.util.UrlUtil;

/** Parameters of a Weex page: its app URL (e.g. js://home.js) and how the page is shown. */
public class WeexForm extends PageParams {

    public String url;
    // the page to reopen when the app is reset (WeexManager.reset)
    public String tag;
    /**
     * True by default, so a form shows the title bar unless it says otherwise.
     */
    public boolean showTitleBar = true;

    public boolean isValid() {
        // Only url is checked. The other fields may be left unset.
        return !TextUtils.isEmpty(url);
    }

    /** The bundle to render: the local dist file or the dev-server URL of url; "" when there is no url. */
    public String getBundleUrl() {
        return isValid() ? UrlUtil.resolveUrl(url) : "";
    }
}
