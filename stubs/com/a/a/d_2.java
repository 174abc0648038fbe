// Stand-in for an obfuscated fastjson JSONException, com.a.a.d_2 (not served by any registry): unchecked, extending com.alibaba.fastjson.JSONException.
package com.a.a;

import com.alibaba.fastjson.JSONException;

public class d_2 extends JSONException {

    public d_2() {
    }

    public d_2(String message) {
        super(message);
    }

    public d_2(String message, Throwable cause) {
        super(message, cause);
    }
}
