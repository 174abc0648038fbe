// Stand-in for the Weex SDK's URIAdapter (the real engine is not available): marker type for the app's URI rewriting adapter.
package com.taobao.weex.adapter;

public interface URIAdapter {
}
