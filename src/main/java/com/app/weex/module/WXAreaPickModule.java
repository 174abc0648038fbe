/*
 * Gives Weex pages a pick method. It requests the provinces for a country code and length and
 * shows them in the shared picker dialog. It then requests the chosen province's cities and shows
 * those too. A chosen city ends in a success answer holding both places. A cancel at either step
 * ends in cancel, and a null or empty list ends in error. Every answer goes through answer, so the
 * page gets a map with result and data keys.
 */
package com.app.weex.module;

import com.app.controller.ControllerFactory;
import com.app.controller.DataCallback;
import com.app.model.protocol.bean.WXAddressB;
import com.app.model.protocol.bean.WXProvince;
import com.app.weexlib.picker.PickerDialogManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The "areaPick" module: a province, then one of its cities, picked from the server's lists. */
public class WXAreaPickModule extends WXModule {

    /**
     * A step continuation that choose calls with the item the user confirmed, so the province and
     * city steps share one dialog routine.
     */
    private interface Chosen {
        void chosen(WXAddressB item);
    }

    /** Answers {result: success, data: WXProvince with the chosen province and city}, cancel or error. */
    @JSMethod(uiThread = true)
    public void pick(String countryCode, int length, final JSCallback callback) {
        // uiThread = true makes Weex call pick on the UI thread; each request's callback starts
        // the next step.
        ControllerFactory.getController().requestProvinces(countryCode, length, new DataCallback<WXProvince>() {
            @Override
            public void dataCallback(WXProvince provinces) {
                super.dataCallback(provinces);
                choose(provinces == null ? null : provinces.provinces, "选择省份", callback, new Chosen() {
                    @Override
                    public void chosen(final WXAddressB province) {
                        // Cities are requested by the province id as a string, for example id 11
                        // sends "11".
                        ControllerFactory.getController().requestCities(String.valueOf(province.id), new DataCallback<WXProvince>() {
                            @Override
                            public void dataCallback(WXProvince cities) {
                                super.dataCallback(cities);
                                choose(cities == null ? null : cities.cities, "选择城市", callback, new Chosen() {
                                    @Override
                                    public void chosen(WXAddressB city) {
                                        // Both the nested objects and the flat id and name fields
                                        // are filled, so the page can read either form.
                                        WXProvince area = new WXProvince();
                                        area.province = province;
                                        area.province_id = province.id;
                                        area.province_name = province.name;
                                        area.city = city;
                                        area.city_id = city.id;
                                        area.city_name = city.name;
                                        answer(callback, "success", area);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    private void choose(final List<WXAddressB> items, String title, final JSCallback callback, final Chosen chosen) {
        // To the page, a null answer and an empty list look the same: both answer error without
        // opening the dialog.
        if (items == null || items.isEmpty()) {
            answer(callback, "error", null);
            return;
        }
        List<String> names = new ArrayList<>(items.size());
        for (WXAddressB item : items) {
            names.add(item.name);
        }
        // The selection starts at index 0. The same PickerDialogManager instance gets new data and
        // a new listener for each step.
        PickerDialogManager.getInstance().setPickerData(names, 0, title);
        PickerDialogManager.getInstance().setPickerListener(new PickerDialogManager.PickerListener() {
            @Override
            public void setCancleClick(Object obCancle) {
                answer(callback, "cancel", null);
            }

            @Override
            public void setSureClick(Object obSure) {
                // obSure is taken as an index into items, which has the same order as names; for
                // example, 2 picks the third entry.
                chosen.chosen(items.get((Integer) obSure));
            }
        });
        PickerDialogManager.getInstance().show(mWXSDKInstance.getContext());
    }

    private static void answer(JSCallback callback, String result, Object data) {
        // Sized for the two keys; data stays null for cancel and error.
        Map<String, Object> resultData = new HashMap<>(2);
        resultData.put("result", result);
        resultData.put("data", data);
        callback.invoke(resultData);
    }
}
