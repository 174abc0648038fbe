package com.app.model;

import com.alibaba.fastjson.JSONObject;

/**
 * The JSON object handed back to a page's callback.
 */
public class JsonParams extends JSONObject {
}
