package com.app.model;

import com.a.a.e;

/**
 * The JSON object handed back to a page's callback.
 */
public class JsonParams extends e {
}
