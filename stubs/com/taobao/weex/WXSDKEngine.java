// Stand-in for the Weex SDK's WXSDKEngine (the real engine is not available): keeps the config, registered modules, components and the nav-bar setter.
package com.taobao.weex;

import android.app.Application;
import android.text.TextUtils;

import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {

    private static final Map<String, Class<? extends WXModule>> modules = new HashMap<>();
    private static final Map<String, Class<? extends WXComponent>> components = new HashMap<>();
    private static InitConfig config;
    private static IActivityNavBarSetter navBarSetter;

    /**
     * This stub only keeps the config; Weex's initialize also sets up the engine and its
     * JavaScript framework.
     */
    public static synchronized void initialize(Application app, InitConfig initConfig) {
        config = initConfig;
    }

    /** A later registration under the same name replaces the earlier one. */
    public static synchronized void registerModule(String name, Class<? extends WXModule> moduleClass) throws WXException {
        if (TextUtils.isEmpty(name) || moduleClass == null) {
            throw new WXException("module needs a name and a class: " + name);
        }
        modules.put(name, moduleClass);
    }

    public static synchronized void registerComponent(String type, Class<? extends WXComponent> componentClass,
                                                      boolean appendTree) throws WXException {
        if (TextUtils.isEmpty(type) || componentClass == null) {
            throw new WXException("component needs a type and a class: " + type);
        }
        components.put(type, componentClass);
    }

    /** The module class registered under name, or null. */
    public static synchronized Class<? extends WXModule> getModule(String name) {
        return modules.get(name);
    }

    public static synchronized void setActivityNavBarSetter(IActivityNavBarSetter setter) {
        navBarSetter = setter;
    }

    public static synchronized IActivityNavBarSetter getActivityNavBarSetter() {
        return navBarSetter;
    }
}
