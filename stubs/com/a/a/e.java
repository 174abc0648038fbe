// Stand-in for an obfuscated fastjson JSONObject, com.a.a.e (not served by any registry): short names handing on to com.alibaba.fastjson.JSONObject.
package com.a.a;

import com.alibaba.fastjson.JSONObject;

public class e extends JSONObject {

    public e() {
    }

    /** put; returns this object. */
    public e a(String key, Object value) {
        put(key, value);
        return this;
    }

    /** getString. */
    public String h(String key) {
        return getString(key);
    }

    /** getBoolean; null when the key is absent. */
    public Boolean e(String key) {
        return getBoolean(key);
    }

    /** toJSONString. */
    public String a() {
        return toJSONString();
    }
}
