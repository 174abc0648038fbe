// Stand-in for the Weex SDK's WXPickersModule (the real engine is not available): the engine's own pick, pickDate and pickTime.
package com.taobao.weex.appfram.pickers;

import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class WXPickersModule extends WXModule {

    /** No list picker in the stand-in: answers as a cancel. */
    public void pick(Map<String, Object> param, JSCallback callback) {
        answer(callback, false, -1);
    }

    public void pickDate(Map<String, Object> param, final JSCallback callback) {
        DatePickerImpl.pickDate(mWXSDKInstance.getContext(), option(param, "value"), option(param, "max"),
                option(param, "min"), new DatePickerImpl.OnPickListener() {
                    @Override
                    public void onPick(boolean set, String result) {
                        answer(callback, set, result);
                    }
                });
    }

    public void pickTime(Map<String, Object> param, final JSCallback callback) {
        DatePickerImpl.pickTime(mWXSDKInstance.getContext(), option(param, "value"),
                new DatePickerImpl.OnPickListener() {
                    @Override
                    public void onPick(boolean set, String result) {
                        answer(callback, set, result);
                    }
                });
    }

    private static String option(Map<String, Object> param, String key) {
        Object value = param == null ? null : param.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    private static void answer(JSCallback callback, boolean set, Object data) {
        if (callback == null) {
            return;
        }
        Map<String, Object> result = new HashMap<>(2);
        result.put("result", set ? "success" : "cancel");
        result.put("data", data);
        callback.invoke(result);
    }
}
