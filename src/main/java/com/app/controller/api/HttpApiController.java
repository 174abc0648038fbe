/*
 * Every public request method turns its arguments into a path or full URL, an HTTP method and an
 * optional JSON body, and passes them to request together with the class to parse into. request
 * does its work on a worker thread: it calls fetch for the raw bytes, has JsonUtil parse them, and
 * hands the result to deliver, which posts it through the shared main-looper handler. Network
 * errors and non-200 replies are logged and reported as a null result. The handler is the only
 * state the methods share, and calls may come in any order.
 */
package com.app.controller.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.app.controller.ApiController;
import com.app.controller.DataCallback;
import com.app.model.AppConfig;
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
import com.app.util.LogUtil;
import com.json.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's server requests over HttpURLConnection against the API host setting (AppInfo.apiHost);
 * each runs on its own thread and its parsed answer, or null on failure, reaches the callback on
 * the main thread.
 */
public class HttpApiController implements ApiController {

    public static final String PATH_SEND_CODE = "/api/send_code";
    public static final String PATH_VERIFY_CODE = "/api/verify_code";
    public static final String PATH_PROTOCOL_URLS = "/api/protocol_urls";
    public static final String PATH_CLIENT_THEMES = "/api/client_themes";
    public static final String PATH_PROVINCES = "/api/provinces";
    public static final String PATH_CITIES = "/api/cities";
    public static final String PATH_ADVERTS = "/api/adverts";
    public static final String PATH_UPDATE = "/api/update";
    public static final String PATH_THIRD_LOGIN = "/api/third_login";
    public static final String PATH_GENERAL = "/api/general";
    public static final String PATH_USER_INFO = "/api/user_info";
    public static final String PATH_ONLINE_STATUS = "/api/online_status";
    public static final String PATH_LOGOUT = "/api/logout";
    public static final String PATH_REGISTER = "/api/register";
    public static final String PATH_CLIENT_ID = "/api/client_id";

    /**
     * Bound to the main looper, so callbacks posted from worker threads run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void requestSendCode(String phone, DataCallback<GeneralResultP> callback) {
        // An empty body, not null, makes fetch set the JSON content type and write zero bytes, so
        // the phone number travels only in the query string.
        request("POST", PATH_SEND_CODE + "?phone=" + Uri.encode(phone), "", GeneralResultP.class, callback);
    }

    @Override
    public void requestUrlListData(DataCallback<ProtocolUrlListP> callBack) {
        request("GET", PATH_PROTOCOL_URLS, null, ProtocolUrlListP.class, callBack);
    }

    /** theme is the full URL of the theme config, such as the dist server's app.json. */
    @Override
    public void requestThemeConfig(String theme, DataCallback<ThemeConfig> callBack) {
        request("GET", theme, null, ThemeConfig.class, callBack);
    }

    @Override
    public void requestClientThemes(DataCallback<ClientThemesP> callBack) {
        request("GET", PATH_CLIENT_THEMES, null, ClientThemesP.class, callBack);
    }

    @Override
    public void requestProvinces(String countryCode, int length, DataCallback<WXProvince> callBack) {
        // Uri.encode percent-encodes the codes, so a space becomes %20; length is appended as a
        // plain decimal.
        request("GET", PATH_PROVINCES + "?country_code=" + Uri.encode(countryCode) + "&length=" + length, null, WXProvince.class, callBack);
    }

    @Override
    public void requestAdverts(DataCallback<OpenAdverts> callBack) {
        request("GET", PATH_ADVERTS, null, OpenAdverts.class, callBack);
    }

    @Override
    public void requestCities(String provinceCode, DataCallback<WXProvince> callBack) {
        request("GET", PATH_CITIES + "?province_code=" + Uri.encode(provinceCode), null, WXProvince.class, callBack);
    }

    @Override
    public void requestUpdate(DataCallback<UpdateP> callBack) {
        request("GET", PATH_UPDATE, null, UpdateP.class, callBack);
    }

    @Override
    public void requestThirdLogin(ThirdLogin thirdLogin, DataCallback<UserP> callBack) {
        // fastjson serializes the ThirdLogin bean into the JSON request body.
        request("POST", PATH_THIRD_LOGIN, JSON.toJSONString(thirdLogin), UserP.class, callBack);
    }

    /** protocol is a path on the API host or a full URL. */
    @Override
    public void requestBaseProtocol(String protocol, DataCallback<BaseProtocol> callBack) {
        request("GET", protocol, null, BaseProtocol.class, callBack);
    }

    @Override
    public void postForm(String url, String data) {
        // A null class and a null callback mean the reply is read but never parsed, and nothing is
        // posted.
        request("POST", url, data, null, null);
    }

    @Override
    public void requestWithParam(String url, String requestTag, DataCallback<GeneralResultP> callBack) {
        // requestTag is used only in this log line.
        LogUtil.debug(requestTag + " " + url);
        request("POST", url, "", GeneralResultP.class, callBack);
    }

    @Override
    public void requestWithParams(String url, String requestTag, String clazzName, DataCallback<GeneralResultP> callBack) {
        LogUtil.debug(requestTag + " " + url);
        Class<? extends GeneralResultP> clazz;
        try {
            // clazzName must be the fully qualified name of GeneralResultP or one of its
            // subclasses.
            clazz = Class.forName(clazzName).asSubclass(GeneralResultP.class);
        } catch (ClassNotFoundException e) {
            LogUtil.error("HttpApiController", requestTag + ": " + e);
            // An unknown class is reported to the caller as a null result, the same way a failed
            // request is.
            deliver(callBack, null);
            return;
        }
        request("POST", url, "", clazz, callBack);
    }

    @Override
    public void requestProtocol(String protocol, DataCallback<BaseProtocol> callBack) {
        requestBaseProtocol(protocol, callBack);
    }

    @Override
    public void requestGeneral(DataCallback<GeneralResultP> callBack) {
        request("GET", PATH_GENERAL, null, GeneralResultP.class, callBack);
    }

    @Override
    public void requestUserInfo(DataCallback<UserP> callback) {
        request("GET", PATH_USER_INFO, null, UserP.class, callback);
    }

    @Override
    public void updateOnlineStatus(String status, DataCallback<GeneralResultP> callBack) {
        request("POST", PATH_ONLINE_STATUS + "?status=" + Uri.encode(status), "", GeneralResultP.class, callBack);
    }

    /** Runs the request off the main thread; body null means no request body. */
    private <T> void request(final String method, final String url, final String body, final Class<? extends T> clazz, final DataCallback<T> callBack) {
        new Thread() {
            @Override
            public void run() {
                T result = null;
                try {
                    // Any address starting with "http" (including "https") is used as is, so theme
                    // config URLs bypass apiHost.
                    byte[] answer = fetch(method, url.startsWith("http") ? url : AppConfig.getInstance().getAppInfo().apiHost + url, body);
                    // With no class, as in postForm, result stays null even when the request
                    // succeeds.
                    if (clazz != null) {
                        result = JsonUtil.fromJsonBytes(answer, clazz);
                    }
                } catch (IOException e) {
                    LogUtil.error("HttpApiController", method + " " + url + ": " + e);
                }
                // Runs after success and after an IOException alike, so the callback hears back
                // once per request whenever fetch throws only IOException.
                deliver(callBack, result);
            }
        }.start();
    }

    private <T> void deliver(final DataCallback<T> callBack, final T result) {
        // With a null callback, as from postForm, nothing is posted.
        if (callBack != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.dataCallback(result);
                }
            });
        }
    }

    private static byte[] fetch(String method, String address, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            // Waits up to 10 s to connect and 15 s per read; a timeout throws an IOException,
            // which ends as a null result.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(method);
            // A null body leaves output off, so the request goes out without a body.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                // The body is encoded as UTF-8 to match the charset in the header.
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Any status but 200, even 204, becomes an IOException, and the caller receives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the reply in chunks of up to 8192 bytes until read returns -1 at end of
            // stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } finally {
            // Runs on success and when an IOException is thrown, so the connection is released
            // either way.
            connection.disconnect();
        }
    }
}
