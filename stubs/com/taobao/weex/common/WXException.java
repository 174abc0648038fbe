// Stand-in for the Weex SDK's WXException (the real engine is not available): the checked error of engine registration.
package com.taobao.weex.common;

public class WXException extends Exception {

    public WXException(String message) {
        super(message);
    }
}
