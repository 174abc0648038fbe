package com.app.weexlib.weex;

import com.taobao.weex.adapter.URIAdapter;

/** The app's URI rewriting adapter handed to the Weex engine (WeexManager.getConfigBuilder). */
public class WeexUriAdapter implements URIAdapter {
}
