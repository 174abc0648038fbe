package com.app.model;

import com.app.msg.MsgIntentService;
import com.igexin.sdk.GTIntentService;

/**
 * The services push messages go to: the app's message service and the Getui intent service.
 */
public class ServiceConfig {

    /**
     * Set from AppModel.serviceClass on each AppContext.init.
     */
    public Class<?> msgServiceClass;
    public Class<? extends GTIntentService> pushIntentServiceClass = MsgIntentService.class;
}
