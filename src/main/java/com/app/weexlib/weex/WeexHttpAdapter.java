package com.app.weexlib.weex;

import com.taobao.weex.adapter.IWXHttpAdapter;

/** The app's HTTP adapter handed to the Weex engine (WeexManager.getConfigBuilder). */
public class WeexHttpAdapter implements IWXHttpAdapter {
}
