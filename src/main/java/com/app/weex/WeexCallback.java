package com.app.weex;

import com.alibaba.fastjson.JSONObject;

/** Receives the answer to a request a Weex page made, keyed by the request's uri. */
public interface WeexCallback {

    /**
     * uri names the request answered, and data holds its answer.
     */
    void weexCallback(String uri, JSONObject data);
}
