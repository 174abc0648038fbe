/*
 * Lazily created singletons. getInstance and getAdController return the same factory,
 * getController one shared HttpApiController, and getUserController the AppController. The factory
 * keeps the last open-advert reply, which loadOpenAdverts fills and hasOpenAdvert reads. The other
 * instance methods hand their work to the ApiController or the AppController.
 */
package com.app.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.app.controller.api.HttpApiController;
import com.app.model.param.PageParams;
import com.app.model.protocol.ClientThemesP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.ProtocolUrlListP;
import com.app.model.protocol.UpdateP;
import com.app.model.protocol.UserP;
import com.app.model.protocol.bean.OpenAdverts;
import com.app.model.protocol.bean.ThirdLogin;

/**
 * Hands out the app's controllers: the server requests (ApiController), the user state
 * (AppController) and the open advert state; its instance methods run the shared actions.
 */
public class ControllerFactory {

    private static ControllerFactory instance = null;
    private static ApiController apiController = null;
    private OpenAdverts openAdverts = null;

    public static ControllerFactory getInstance() {
        if (instance == null) {
            instance = new ControllerFactory();
        }
        return instance;
    }

    /**
     * Created on the first call and then shared by every request.
     */
    public static ApiController getController() {
        if (apiController == null) {
            apiController = new HttpApiController();
        }
        return apiController;
    }

    public static AppController getUserController() {
        return AppController.getInstance();
    }

    public static ControllerFactory getAdController() {
        return getInstance();
    }

    /** Asks the server for the open adverts; hasOpenAdvert answers from the last reply. */
    public void loadOpenAdverts() {
        // The reply arrives later, so hasOpenAdvert is false until then; a null reply clears an
        // earlier list.
        getController().requestAdverts(new DataCallback<OpenAdverts>() {
            @Override
            public void dataCallback(OpenAdverts adverts) {
                super.dataCallback(adverts);
                openAdverts = adverts;
            }
        });
    }

    public boolean hasOpenAdvert() {
        // True only for a reply with a non-empty advert list.
        return openAdverts != null && openAdverts.adverts != null && !openAdverts.adverts.isEmpty();
    }

    /** Closes the page (its one caller asks only for type 1, close). */
    public void closePage(int type, Activity activity) {
        activity.finish();
    }

    public MainController getMainController() {
        return AppController.getInstance().getMainController();
    }

    /** Starts the app packageName (its one caller gives no action or extras). */
    public void handleAction(String packageName, String action, Bundle extras) {
        Context context = AppController.getInstance().getAppContext();
        // Null when no app with that package is installed, and then nothing is started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // Needed because the start comes from the application context, not from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void openMain(Class<? extends Activity> mainPage, PageParams params) {
        AppController.getInstance().openPage(mainPage, params);
    }

    public void checkUpdate(DataCallback<UpdateP> callback) {
        getController().requestUpdate(callback);
    }

    public void logout(DataCallback<GeneralResultP> callback) {
        getController().requestWithParam(HttpApiController.PATH_LOGOUT, "logout", callback);
    }

    public void getVerifyCode(String mobile, String codeType, String countryCode, DataCallback<GeneralResultP> callback) {
        // Each value is encoded with Uri.encode, e.g. a mobile "+1 23" is sent as "%2B1%2023".
        String url = HttpApiController.PATH_VERIFY_CODE + "?mobile=" + Uri.encode(mobile) + "&type=" + Uri.encode(codeType)
                + "&country_code=" + Uri.encode(countryCode);
        getController().requestWithParam(url, "verify_code", callback);
    }

    public void getProtocolUrls(DataCallback<ProtocolUrlListP> callback) {
        getController().requestUrlListData(callback);
    }

    public void thirdLogin(ThirdLogin thirdLogin, DataCallback<UserP> callback) {
        getController().requestThirdLogin(thirdLogin, callback);
    }

    public void getClientThemes(DataCallback<ClientThemesP> callback) {
        getController().requestClientThemes(callback);
    }
}
