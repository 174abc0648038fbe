// Stand-in for the Weex SDK's InitConfig (the real engine is not available): the adapters handed to WXSDKEngine.initialize.
package com.taobao.weex;

import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.adapter.URIAdapter;

/**
 * Unlike the Weex SDK's InitConfig, this stub keeps only these three adapters and has no getters,
 * so nothing reads them back.
 */
public class InitConfig {

    private final IWXImgLoaderAdapter imgAdapter;
    private final IWXHttpAdapter httpAdapter;
    private final URIAdapter uriAdapter;

    private InitConfig(Builder builder) {
        imgAdapter = builder.imgAdapter;
        httpAdapter = builder.httpAdapter;
        uriAdapter = builder.uriAdapter;
    }

    public static class Builder {

        private IWXImgLoaderAdapter imgAdapter;
        private IWXHttpAdapter httpAdapter;
        private URIAdapter uriAdapter;

        public Builder() {
        }

        public Builder setImgAdapter(IWXImgLoaderAdapter adapter) {
            imgAdapter = adapter;
            return this;
        }

        public Builder setHttpAdapter(IWXHttpAdapter adapter) {
            httpAdapter = adapter;
            return this;
        }

        public Builder setURIAdapter(URIAdapter adapter) {
            uriAdapter = adapter;
            return this;
        }

        public InitConfig build() {
            return new InitConfig(this);
        }
    }
}
