// Stand-in for the Weex SDK's WXModule (the real engine is not available): base of the modules a page's script calls.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;

public abstract class WXModule {

    /** The instance of the page that calls this module; set by whoever creates the module. */
    public WXSDKInstance mWXSDKInstance;

    /** The component registered under ref on this module's instance, or null. */
    protected WXComponent findComponent(String ref) {
        return mWXSDKInstance.components.get(ref);
    }
}
