package com.app.weex.module;

import com.app.weexlib.weex.module.WXEventModule;

/** The app's "event" module (BaseController.initWeex registers it over weexlib's): the same event methods. */
public class BaseWXEvenModule extends WXEventModule {
}
