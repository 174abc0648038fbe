package com.app.weexlib.weex;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;

/** The app's image loading adapter handed to the Weex engine (WeexManager.getConfigBuilder). */
public class WeexImageAdapter implements IWXImgLoaderAdapter {
}
