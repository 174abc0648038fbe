// Stand-in for the Weex SDK's WXRenderStrategy (the real engine is not available): how a bundle is rendered.
package com.taobao.weex.common;

public enum WXRenderStrategy {
    APPEND_ONCE
}
