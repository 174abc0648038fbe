// Stand-in for the Weex SDK's WXPickersModule (the real engine is not available): the engine's pick, pickDate and pickTime, which the app's picker module overrides.
package com.taobao.weex.appfram.pickers;

import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.Map;

public abstract class WXPickersModule extends WXModule {

    public abstract void pick(Map<String, Object> param, JSCallback callback);

    public abstract void pickDate(Map<String, Object> param, JSCallback callback);

    public abstract void pickTime(Map<String, Object> param, JSCallback callback);
}
