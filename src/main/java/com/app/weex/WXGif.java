package com.app.weex;

import android.widget.ImageView;

import com.app.controller.AppController;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;

/** The "yc-gif" page element: an image view showing the picture at its src. */
public class WXGif extends WXComponent {

    public WXGif(WXSDKInstance instance, String ref) {
        super(instance, ref, new ImageView(instance.getContext()));
    }

    /**
     * Loads url into the host ImageView through the app's image presenter.
     */
    public void setSrc(String url) {
        AppController.getImagePresenter().displayImage(url, (ImageView) getHostView(), true);
    }
}
