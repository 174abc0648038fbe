// Stand-in for the Weex SDK's JSCallback (the real engine is not available): hands a module's result back to the page.
package com.taobao.weex.bridge;

public interface JSCallback {

    void invoke(Object data);
}
