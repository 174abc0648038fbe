package com.app.weexlib.weex.module;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.activity.AdLauncherActivity;
import com.app.activity.CropActivity;
import com.app.activity.LauncherTest;
import com.app.activity.NavweexActivity;
import com.app.baseProduct.R;
import com.app.controller.AppController;
import com.app.model.AppConfig;
import com.app.model.AppContext;
import com.app.model.protocol.ThemeConfig;
import com.app.model.protocol.bean.WXProvince;
import com.app.stub.server.StubServer;
import com.app.util.PrefsUtil;
import com.app.util.UrlUtil;
import com.app.weex.WXCountDown;
import com.app.weex.module.WXAreaPickModule;
import com.app.weexlib.manager.WeexManager;
import com.app.weexlib.widget.WeexWidget;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.common.WXModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Calls the registered Weex modules as a page's script would, on pages opened in the app. */
@RunWith(RobolectricTestRunner.class)
public class WeexModulesTest {
    /**
     * Every callback answer lands here, so tests assert on the whole sequence at once, often as
     * its toString.
     */
    private final List<Object> got = new ArrayList<>();
    /**
     * Each invocation of cb adds its argument to got.
     */
    private final JSCallback cb = got::add;
    /**
     * Current launcher activity; started intents are read from its Application, and
     * restartWithServer replaces it.
     */
    private Activity launcher;

    @Before
    public void openApp() throws Exception {
        LauncherTest.forgetEarlierChecks();
        launcher = Robolectric.buildActivity(AdLauncherActivity.class).setup().get();
        // The dist info is loaded, so navigator links open without waiting for a package.
        AppConfig.getInstance().setThemeConfig(new ThemeConfig());
        // The directory is created first so Files.write has a parent; each file's content is just
        // its name.
        new File(UrlUtil.getLocalDir()).mkdirs();
        for (String name : new String[]{"page", "two"}) {
            Files.write(new File(UrlUtil.getLocalDir(), name + ".js").toPath(), name.getBytes());
        }
    }

    /**
     * After idling, implicit intents without a component are skipped until an explicit one, or
     * null, is left, and a NavweexActivity is built and set up from it, then idled again so posted
     * start-up work runs.
     */
    private ActivityController<NavweexActivity> next() {
        idle();
        Intent intent;
        do {
            intent = shadowOf(launcher.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        ActivityController<NavweexActivity> page = Robolectric.buildActivity(NavweexActivity.class, intent).setup();
        idle();
        return page;
    }

    private NavweexActivity open() {
        AppController.getInstance().getFunctionRouter().openUrl("js://page");
        return next().get();
    }

    @SuppressWarnings("unchecked")
    private <T extends WXModule> T module(String name, Activity page) throws Exception {
        Field field = WeexWidget.class.getDeclaredField("instance");
        field.setAccessible(true);
        WXModule module = WXSDKEngine.getModule(name).newInstance();
        module.mWXSDKInstance = (WXSDKInstance) field.get(page.findViewById(R.id.widget_weex));
        return (T) module;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app again, once its first update check has answered, with the stand-in server on 8081 (the API host). */
    private StubServer restartWithServer() throws Exception {
        // Waits for the first update check to finish so the restart does not overlap it.
        LauncherTest.await(() -> !AppConfig.getInstance().isChecking());
        StubServer server = LauncherTest.serveOn8081();
        // A new launcher is built so its start-up requests reach the server that is now listening.
        launcher = Robolectric.buildActivity(AdLauncherActivity.class).setup().get();
        return server;
    }

    @Test
    public void openUrlOfAnAppLinkThatTheServerMapsOpensItsPage() throws Exception {
        StubServer server = restartWithServer();
        try {
            LauncherTest.await(() -> "js://index.js".equals(WeexManager.getInstance().getUrl("app://home")));
            WXEventModule event = module("event", open());
            event.openURL("app://home");
            assertEquals("js://index.js", next().get().getWeexForm().url);
        } finally {
            if (server != null) server.stop();
        }
    }

    @Test
    public void navigatorPushOpensAPageOfTheServedPackage() throws Exception {
        StubServer server = restartWithServer();
        try {
            // Waits for the served package before pushing one of its pages.
            LauncherTest.awaitPackage(launcher.getApplication());
            NavigatorModule nav = module("navigator", open());
            nav.push("{\"url\":\"js://discover.js\"}", "1");
            assertEquals("js://discover.js", next().get().getWeexForm().url);
        } finally {
            if (server != null) server.stop();
        }
    }

    @Test
    public void navigatorPushOpensUrlWithBackOrFails() throws Exception {
        NavigatorModule nav = module("navigator", open());
        // back becomes the tag of the new page's form; only url gets the .js suffix.
        nav.push("{\"url\":\"js://two\",\"back\":\"js://page\"}", "1");
        NavweexActivity two = next().get();
        assertEquals("js://two.js", two.getWeexForm().url);
        assertEquals("js://page", two.getWeexForm().tag);
        // An empty or malformed JSON argument fails; each push reports under the callback id given
        // as its second argument, so the engine records one success and then two failures.
        nav.push("", "2");
        nav.push("{bad", "3");
        assertEquals(Arrays.asList("WX_SUCCESS", "WX_FAILED", "WX_FAILED"),
                WXBridgeManager.getInstance().getCallbacks(nav.mWXSDKInstance.getInstanceId()));
    }

    @Test
    public void openUrlCallbackAnswersOnceWhenThePageGoesBack() throws Exception {
        NavweexActivity page = open();
        WXEventModule event = module("event", page);
        // The next page gets {"a":1} under the key two_in, and cb is registered for its answer.
        event.openURLCallback("js://two", "two_in", "{\"a\":1}", cb);
        ActivityController<NavweexActivity> two = next();
        WXEventModule event2 = module("event", two.get());
        // The new page reads its input, then stores its answer under the same key.
        event2.fetchTempData("two_in", cb);
        event2.storeTempData("two_in", new JSONObject().fluentPut("b", 2));
        NavigatorModule nav2 = module("navigator", two.get());
        // The first back pop reports success and the stored answer reaches the opener's callback;
        // the second pop, after the page is destroyed, only reports success, so the answer arrives
        // once.
        nav2.pop("{\"back\":true}", cb);
        idle();
        two.destroy();
        nav2.pop("{\"back\":true}", cb);
        idle();
        assertEquals("[{\"a\":1}, WX_SUCCESS, {\"b\":2}, WX_SUCCESS]", got.toString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void goingBackWithoutAnswerLeavesTheCallbackAndOtherPopsToTheEngine() throws Exception {
        NavweexActivity page = open();
        WXEventModule event = module("event", page);
        // With the last flag true the opener finishes as soon as the new page starts.
        event.openURLClose("js://two", "two_in", "", cb, true);
        ActivityController<NavweexActivity> two = next();
        assertTrue(page.isFinishing());
        NavigatorModule nav2 = module("navigator", two.get());
        // A back pop with no stored answer finishes the page and reports success without calling
        // the opener's callback; a pop without back also reports success.
        nav2.pop("{\"back\":true}", cb);
        idle();
        assertTrue(two.get().isFinishing());
        nav2.pop("{\"back\":false}", cb);
        assertEquals(Arrays.asList("WX_SUCCESS", "WX_SUCCESS"), got);
    }

    @Test
    public void tempDataIsReadOnceUnlessReused() throws Exception {
        WXEventModule event = module("event", open());
        event.storeTempData("", new JSONObject().fluentPut("x", 1));
        event.fetchTempData("", cb);
        event.fetchTempData("", cb);
        event.storeTempData("k", new JSONObject().fluentPut("y", 2));
        event.fetchTempData("reuse://k", cb);
        event.fetchTempData("k", cb);
        event.fetchTempData("k", cb);
        assertEquals("[{\"x\":1}, null, {\"y\":2}, {\"y\":2}, null]", got.toString());
    }

    @Test
    public void eventLoginSidProgressAndRefresh() throws Exception {
        NavweexActivity page = open();
        WXEventModule event = module("event", page);
        // isLogin answers from the stored user_id: "123dx" gives false and "u123d" gives true.
        PrefsUtil.getInstance().putString("user_id", "123dx");
        event.isLogin(cb);
        PrefsUtil.getInstance().putString("user_id", "u123d");
        event.isLogin(cb);
        event.setLoginState(true, cb);
        // sid answers the current session id as {"sid": ...}; the idle lets posted answers arrive.
        event.sid("req", cb);
        idle();
        assertEquals("[false, true, true, {\"sid\":\"" + AppContext.getInstance().getSid() + "\"}]", got.toString());
        event.showProcess(true);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        event.showProcess(false);
        assertTrue(!progress.isShowing());
        // With refreshEnabled off, refresh keeps the page's WXSDKInstance; with it on the page
        // gets a new instance, seen by a freshly bound module.
        AppContext.getInstance().refreshEnabled = false;
        event.refresh();
        idle();
        assertEquals(event.mWXSDKInstance, ((WXEventModule) module("event", page)).mWXSDKInstance);
        AppContext.getInstance().refreshEnabled = true;
        event.refresh();
        idle();
        assertTrue(event.mWXSDKInstance != ((WXEventModule) module("event", page)).mWXSDKInstance);
    }

    @Test
    public void pickShowsTheDialogAndAnswersOkOrCancel() throws Exception {
        WeexLibWXPickModule picker = module("picker", open());
        // items are the rows, index the preselected row and title the dialog header.
        Map<String, Object> param = new HashMap<>();
        param.put("items", Arrays.asList("a", "b", "c"));
        param.put("index", 1);
        param.put("title", "Pick");
        picker.pick(param, cb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Pick", ((TextView) dialog.findViewById(R.id.text_title)).getText().toString());
        ListView wheel = dialog.findViewById(R.id.wxpick_wheelview);
        assertEquals(1, wheel.getCheckedItemPosition());
        // Clicking row 2 and then OK answers success with that index; Cancel answers cancel with
        // -1.
        wheel.performItemClick(wheel, 2, 2);
        dialog.findViewById(R.id.txt_dialog_ok).performClick();
        picker.pick(param, cb);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_cancel).performClick();
        idle();
        assertEquals("[{result=success, data=2}, {result=cancel, data=-1}]", got.toString());
    }

    @Test
    public void pickDateAndTimeAnswerTheValueOrCancel() throws Exception {
        WeexLibWXPickModule picker = module("picker", open());
        Map<String, Object> param = new HashMap<>();
        // OK answers value unchanged, cancelling answers cancel with null data, and pickTime
        // reuses the same map with an hour:minute value.
        param.put("value", "2020-05-06");
        param.put("min", "2020-01-01");
        picker.pickDate(param, cb);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        picker.pickDate(param, cb);
        ShadowDialog.getLatestDialog().cancel();
        idle();
        param.put("value", "08:30");
        picker.pickTime(param, cb);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[{result=success, data=2020-05-06}, {result=cancel, data=null}, {result=success, data=08:30}]", got.toString());
    }

    @Test
    public void takePictureFromAlbumIsCroppedAndItsPathAnswered() throws Exception {
        NavweexActivity page = open();
        PhotographModule photo = module("PhotographModule", page);
        // takePicture shows a popup menu; the album button closes it and starts a GET_CONTENT
        // request for a result.
        photo.takePicture(cb);
        PopupWindow menu = shadowOf(launcher.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.btn_camera_pop_album).performClick();
        assertTrue(!menu.isShowing());
        Intent gallery = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A real 40x20 PNG is written to the cache so the crop step has an image to decode.
        File picked = new File(page.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the gallery result makes the page start CropActivity for a result; that
        // activity's result is fed back, and the module answers with the path of a non-empty .jpg
        // file.
        shadowOf(page).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
        CropActivity cropPage = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        shadowOf(page).receiveResult(crop, shadowOf(cropPage).getResultCode(), shadowOf(cropPage).getResultIntent());
        String path = (String) got.get(0);
        assertTrue(path.endsWith(".jpg") && new File(path).length() > 0);
    }

    @Test
    public void cameraOpensWithPermissionElseToastsAndCancelAnswersNull() throws Exception {
        NavweexActivity page = open();
        PhotographModule photo = module("PhotographModule", page);
        photo.takePicture(cb);
        // The camera button starts IMAGE_CAPTURE; a denied CAMERA grant (-1) for request 200 shows
        // the no-permissions toast, and a granted one (0) starts capture again.
        shadowOf(launcher.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_camera_pop_camera).performClick();
        assertEquals("android.media.action.IMAGE_CAPTURE", shadowOf(page).getNextStartedActivityForResult().intent.getAction());
        page.onRequestPermissionsResult(200, new String[]{"android.permission.CAMERA"}, new int[]{-1});
        assertTrue(ShadowToast.showedCustomToast(page.getString(R.string.weex_no_permissions), R.id.txt_toast_message));
        page.onRequestPermissionsResult(200, new String[]{"android.permission.CAMERA"}, new int[]{0});
        assertEquals("android.media.action.IMAGE_CAPTURE", shadowOf(page).getNextStartedActivityForResult().intent.getAction());
        photo.takePicture(cb);
        // Cancel on the menu answers null, which is the only answer in got.
        shadowOf(launcher.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_camera_pop_cancel).performClick();
        assertEquals(Arrays.asList((Object) null), got);
    }

    @Test
    public void areaPickAsksProvinceThenCity() throws Exception {
        // Serves stubs/server on a free port so the province and city lists can load.
        StubServer server = StubServer.start(0, new File("stubs/server"));
        try {
            AppConfig.getInstance().getAppInfo().apiHost = "http://127.0.0.1:" + server.getPort();
            WXAreaPickModule area = module("areaPick", open());
            Dialog before = ShadowDialog.getLatestDialog();
            // pick is called with "86" and 2, and is expected to show a province dialog and then a
            // city dialog.
            area.pick("86", 2, cb);
            for (String title : new String[]{"选择省份", "选择城市"}) {
                // Each list loads from the server, so this loop idles for up to 5 s until a dialog
                // other than the previous one appears, then checks its title and confirms it.
                for (long end = System.currentTimeMillis() + 5000; ShadowDialog.getLatestDialog() == before && System.currentTimeMillis() < end; Thread.sleep(50)) {
                    idle();
                }
                before = ShadowDialog.getLatestDialog();
                assertEquals(title, ((TextView) before.findViewById(R.id.text_title)).getText().toString());
                before.findViewById(R.id.txt_dialog_ok).performClick();
            }
            // The answer map holds result and a WXProvince whose province and city names are those
            // first in the served lists.
            WXProvince chosen = (WXProvince) ((Map<?, ?>) got.get(0)).get("data");
            assertEquals("success Beijing Dongcheng", ((Map<?, ?>) got.get(0)).get("result") + " " + chosen.province.name + " " + chosen.city_name);
        } finally {
            server.stop();
        }
    }

    @Test
    public void countDownComponentCountsAndEventMovesTheKeyboardToIt() throws Exception {
        NavweexActivity page = open();
        WXEventModule event = module("event", page);
        // The countdown is bound to the page's instance with ref c.
        WXCountDown countDown = new WXCountDown(event.mWXSDKInstance, "c");
        // start(3) shows 3 at once; idling 5 s of looper time runs its ticks down to 0.
        countDown.start(3);
        assertEquals("3", ((TextView) countDown.getHostView()).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("0", ((TextView) countDown.getHostView()).getText().toString());
        ((ViewGroup) page.findViewById(android.R.id.content)).addView(countDown.getHostView());
        InputMethodManager keyboard = (InputMethodManager) page.getSystemService(Context.INPUT_METHOD_SERVICE);
        event.showSoftKeyboard("c");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        event.hideSoftKeyboard("c");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(!shadowOf(keyboard).isSoftInputVisible());
    }
}
