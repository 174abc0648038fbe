// Stand-in for the Weex SDK's IWXImgLoaderAdapter (the real engine is not available): marker type for the app's image loader adapter.
package com.taobao.weex.adapter;

public interface IWXImgLoaderAdapter {
}
