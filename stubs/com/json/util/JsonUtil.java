// Stand-in for the JsonUtil helper the code names, com.json.util.JsonUtil (not served by any registry): parses JSON through fastjson.
package com.json.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

public class JsonUtil {

    private static final String TAG = "JsonUtil";

    private JsonUtil() {
    }

    /** Parses json into cls; null for null, empty or unparsable input. */
    public static <T> T fromJson(String json, Class<T> cls) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return JSON.parseObject(json, cls);
        } catch (JSONException ex) {
            Log.w(TAG, "unparsable json for " + cls.getName() + ": " + ex.getMessage());
            return null;
        }
    }

    /** Parses UTF-8 json bytes into cls; null for null, empty or unparsable input. */
    public static <T> T fromJsonBytes(byte[] bytes, Class<T> cls) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        try {
            return JSON.parseObject(bytes, cls);
        } catch (JSONException ex) {
            Log.w(TAG, "unparsable json for " + cls.getName() + ": " + ex.getMessage());
            return null;
        }
    }
}
