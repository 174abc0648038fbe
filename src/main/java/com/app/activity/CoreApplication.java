package com.app.activity;

import android.app.Application;

import com.app.baseProduct.R;
import com.app.controller.AppController;
import com.app.controller.api.AppMainController;
import com.app.model.AppModel;
import com.app.msg.PushMessageDispatcher;
import com.app.msg.PushMessageQueue;
import com.app.service.AppService;

/**
 * The application: builds the AppModel and starts the AppController.
 */
public class CoreApplication extends Application {

    private static CoreApplication application = null;

    public static Application getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before AppController.start, so code run from start can already reach getApplication.
        application = this;
        AppModel model = new AppModel();
        model.mainActivityClass = MainActivity.class;
        model.serviceClass = AppService.class;
        model.mainController = new AppMainController();
        // Read from com.app.baseProduct's resources, not from com.app.core's.
        model.appCode = getString(R.string.app_code);
        model.nativePageClass = NavweexActivity.class;
        model.h5Update = getResources().getBoolean(R.bool.h5_update);
        // start registers the network receiver on this application context, so it stays for the
        // life of the process.
        AppController.getInstance().start(this, model);
        // Both build their Handler when first created, so they are created here on the main thread.
        PushMessageQueue.getInstance();
        PushMessageDispatcher.getInstance();
    }
}
