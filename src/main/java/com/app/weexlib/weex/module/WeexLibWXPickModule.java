/*
 * Serves the Weex pick, pickDate and pickTime calls by reading options from the param map with
 * defaults. Each picker answers the JS callback with a two-entry map of "result" and "data". A
 * single pick converts the items to strings and shows the shared PickerDialogManager dialog. Date
 * and time picks go to DatePickerImpl. Success returns the picked value as data. A cancel returns
 * null as data for date and time, and -1 for a single pick.
 */
package com.app.weexlib.weex.module;

import com.app.weexlib.picker.PickerDialogManager;
import com.taobao.weex.appfram.pickers.DatePickerImpl;
import com.taobao.weex.appfram.pickers.WXPickersModule;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModuleAnno;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Module to use pickers: pick, pickDate, pickTime
 *
 */
public class WeexLibWXPickModule extends WXPickersModule {

    /**
     * DATA, RESULT, SUCCESS and CANCEL build the result map. The KEY_ constants name the options
     * read from param. ERROR is not used in this class.
     */
    private static final String DATA = "data";
    private static final String CANCEL = "cancel";
    private static final String ERROR = "error";
    private static final String RESULT = "result";
    private static final String SUCCESS = "success";
    private static final String KEY_MIN = "min";
    private static final String KEY_MAX = "max";
    private static final String KEY_VALUE = "value";
    private static final String KEY_TITLE = "title";
    private static final String KEY_ITEMS = "items";
    private static final String KEY_INDEX = "index";


    @Override
    @WXModuleAnno
    public void pick(Map<String, Object> param, final JSCallback callback){
        // Defaults are an empty item list, index 0 and no title. For example,
        // {"items":[1,"a",true],"index":2} shows "1", "a" and "true" with the third item
        // preselected.
        performSinglePick(safeConvert(getOption(param, KEY_ITEMS, new ArrayList<>())), getOption(param, KEY_INDEX, 0),getOption(param, KEY_TITLE, null), callback);
    }

    @Override
    @WXModuleAnno

    public void pickDate(Map<String, Object> param, final JSCallback callback){
        performPickDate(param, callback);
    }

    @Override
    @WXModuleAnno
    public void pickTime(Map<String, Object> param, final JSCallback callback){
        performPickTime(param, callback);
    }

    /**
     * String.valueOf turns each item, including a null item, into text. A null item becomes
     * "null".
     */
    private List<String> safeConvert(List items) {
        List<String> values = new ArrayList<>(items.size());
        for(Object item : items) {
            values.add(String.valueOf(item));
        }
        return values;
    }

    /**
     * A key with a null value falls back to def. The cast is unchecked, so a value of the wrong
     * type fails with ClassCastException where the caller uses it, such as an index sent as a
     * string or a double.
     */
    private <T> T getOption(Map<String, Object> source, String option, T def) {
        T val = (T) source.get(option);
        if(val == null) {
            val = def;
        }
        return val;
    }

    private void performPickTime(Map<String, Object> param, final JSCallback callback) {
        // With no "value" option, an empty string is handed to the time picker.
        String value = getOption(param, KEY_VALUE, "");

        DatePickerImpl.pickTime(mWXSDKInstance.getContext(), value, new DatePickerImpl.OnPickListener() {
            @Override
            public void onPick(boolean isPicked, String value) {

                if(isPicked) {
                    Map<String, Object> resultData = new HashMap<>(2);
                    resultData.put(RESULT, SUCCESS);
                    resultData.put(DATA, value);
                    callback.invoke(resultData);
                } else {
                    Map<String, Object> resultData = new HashMap<>(2);
                    resultData.put(RESULT, CANCEL);
                    resultData.put(DATA, null);
                    callback.invoke(resultData);
                }
            }
        });
    }

    private void performPickDate(Map<String, Object> param, final JSCallback callback) {

        String value = getOption(param, KEY_VALUE, "");
        String max = getOption(param, KEY_MAX, "");
        String min = getOption(param, KEY_MIN, "");

        // The picker takes its arguments in the order value, max, min. Each one defaults to an
        // empty string when absent.
        DatePickerImpl.pickDate(mWXSDKInstance.getContext(), value, max, min, new DatePickerImpl.OnPickListener() {
            @Override
            public void onPick(boolean isPicked, String value) {

                if(isPicked) {
                    Map<String, Object> resultData = new HashMap<>(2);
                    resultData.put(RESULT, SUCCESS);
                    resultData.put(DATA, value);
                    callback.invoke(resultData);
                } else {
                    Map<String, Object> resultData = new HashMap<>(2);
                    resultData.put(RESULT, CANCEL);
                    resultData.put(DATA, null);
                    callback.invoke(resultData);
                }
            }
        });
    }

    /**
     * The data and listener are set on a shared singleton, so a later pick replaces the callback
     * of an earlier one.
     */
    private void performSinglePick(List<String> dataList, int defalutIndex, String title, final JSCallback callback) {

        PickerDialogManager.getInstance().setPickerData(dataList, defalutIndex, title);
        PickerDialogManager.getInstance().setPickerListener(new PickerDialogManager.PickerListener() {
            @Override
            public void setCancleClick(Object obCancle) {
                Map<String, Object> resultData = new HashMap<>(2);
                resultData.put(RESULT, CANCEL);
                // A single-pick cancel reports -1 as data, unlike the null used by the date and
                // time pickers.
                resultData.put(DATA, -1);
                callback.invoke(resultData);
            }

            @Override
            public void setSureClick(Object obSure) {
                Map<String, Object> resultData = new HashMap<>(2);
                resultData.put(RESULT, SUCCESS);
                // The selection is passed as PickerDialogManager supplies it, with no conversion.
                resultData.put(DATA, obSure);
                callback.invoke(resultData);
            }
        });
        // The dialog is shown only after the data and listener are set, so it opens with the
        // current items and reports to this callback.
        PickerDialogManager.getInstance().show(mWXSDKInstance.getContext());
    }

}
