package com.app.weex;

import com.a.a.e;

/** Receives the answer to a request a Weex page made, keyed by the request's uri. */
public interface WeexCallback {

    void weexCallback(String uri, e data);
}
