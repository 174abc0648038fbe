// Stand-in for the Weex SDK's IWXHttpAdapter (the real engine is not available): marker type for the app's HTTP adapter.
package com.taobao.weex.adapter;

public interface IWXHttpAdapter {
}
