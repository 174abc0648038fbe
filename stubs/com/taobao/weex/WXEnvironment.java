// Stand-in for the Weex SDK's WXEnvironment (the real engine is not available): the dynamic-mode switch.
package com.taobao.weex;

public class WXEnvironment {

    public static boolean sDynamicMode;
}
