// Stand-in for the Weex SDK's WXComponent (the real engine is not available): a page element with its host view.
package com.taobao.weex.ui.component;

import android.view.View;

import com.taobao.weex.WXSDKInstance;

public class WXComponent {

    private final View hostView;

    /** Registers the component on instance under ref, where modules find it. */
    public WXComponent(WXSDKInstance instance, String ref, View hostView) {
        this.hostView = hostView;
        instance.components.put(ref, this);
    }

    public View getHostView() {
        return hostView;
    }
}
