/*
 * Declares the client's server requests. Every method returns void, and all but postForm take a
 * DataCallback typed with the expected response model, so results reach the caller through that
 * callback rather than a return value. postForm sends data to a URL and gives the caller no way to
 * observe the outcome.
 */
package com.app.controller;

import com.app.model.protocol.BaseProtocol;
import com.app.model.protocol.ClientThemesP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.ProtocolUrlListP;
import com.app.model.protocol.ThemeConfig;
import com.app.model.protocol.UpdateP;
import com.app.model.protocol.UserP;
import com.app.model.protocol.bean.OpenAdverts;
import com.app.model.protocol.bean.ThirdLogin;
import com.app.model.protocol.bean.WXProvince;

public interface ApiController {

    public void requestSendCode(String phone, DataCallback<GeneralResultP> callback);

    public abstract void requestUrlListData(DataCallback<ProtocolUrlListP> callBack);

    public void requestThemeConfig(String theme, DataCallback<ThemeConfig> callBack);

    public void requestClientThemes(DataCallback<ClientThemesP> callBack);

    /**
     * Shares the WXProvince result type with requestCities, so one callback type serves both
     * province and city lookups.
     */
    public void requestProvinces(String countryCode, int length, DataCallback<WXProvince> callBack);


    public void requestAdverts(DataCallback<OpenAdverts> callBack);

    public void requestCities(String provinceCode, DataCallback<WXProvince> callBack);

    public void requestUpdate(DataCallback<UpdateP> callBack);


    public void requestThirdLogin(final ThirdLogin thirdLogin, final DataCallback<UserP> callBack);

    /**
     * requestBaseProtocol and requestProtocol have identical signatures: a protocol string and a
     * BaseProtocol callback.
     */
    public void requestBaseProtocol(String protocol,
                                    DataCallback<BaseProtocol> callBack);

    public void postForm(String url, String data);

    public void requestWithParam(String url, final String requestTag, final DataCallback<GeneralResultP> callBack);

    /**
     * Same as requestWithParam, plus a clazzName string; the callback is still typed
     * GeneralResultP.
     */
    public void requestWithParams(String url, final String requestTag, String clazzName, final DataCallback<GeneralResultP> callBack);

    public void requestProtocol(String protocol,
                                DataCallback<BaseProtocol> callBack);

    public void requestGeneral(
            final DataCallback<GeneralResultP> callBack);

    public void requestUserInfo(DataCallback<UserP> callback);

    /**
     * status is "0" when the client is online and "1" when it is not.
     */
    public void updateOnlineStatus(String status, DataCallback<GeneralResultP> callBack);

}
