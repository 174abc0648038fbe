package com.app.weexlib.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.app.activity.MainActivity;
import com.app.activity.NavweexActivity;
import com.app.baseProduct.R;
import com.app.controller.AppController;
import com.app.model.AppConfig;
import com.app.model.AppContext;
import com.app.model.AppInfo;
import com.app.model.event.GlobalEvent;
import com.app.model.protocol.ThemeConfig;
import com.app.stub.server.StubServer;
import com.app.weexlib.model.form.WeexForm;
import com.json.util.JsonUtil;
import com.taobao.weex.WXSDKEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeexPageTest {
    /**
     * A fresh server for each test, started in setUp and stopped last in tearDown.
     */
    private StubServer server;
    private ActivityController<? extends Activity> controller;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so the real port is read back with getPort
        // below; the data folder is relative to the working directory.
        server = StubServer.start(0, new File("stubs/server"));
        AppInfo info = AppConfig.getInstance().getAppInfo();
        info.apiHost = "http://127.0.0.1:" + server.getPort();
        info.distUrl = info.apiHost + "/dist";
        // Forced on so pages load by default; the offline test clears it after setUp.
        AppContext.getInstance().networkAvailable = true;
    }

    @After
    public void tearDown() {
        // Runs the rest of the lifecycle of the activity the test built, then stops the server; it
        // needs controller set, and every test here sets it, through open() or directly.
        controller.pause().stop().destroy();
        server.stop();
    }

    private NavweexActivity open(String url) {
        Bundle extras = new Bundle();
        // The form travels as the serializable "param" extra, and setup() takes the activity
        // through create, start and resume.
        extras.putSerializable("param", form(url));
        controller = Robolectric.buildActivity(NavweexActivity.class, new Intent().putExtras(extras)).setup();
        return (NavweexActivity) controller.get();
    }

    private static WeexForm form(String url) {
        WeexForm form = new WeexForm();
        form.url = url;
        return form;
    }

    private String waitPage(Activity activity, String text) throws Exception {
        return waitPage(activity.findViewById(R.id.widget_weex), text);
    }

    /**
     * Polls for up to 5 seconds, every 50 ms, idling the main looper each turn so that posted
     * render callbacks run. It stops once the text contains the target and returns the last text
     * seen, or null if no page view appeared, so a timeout shows up as a failed assertEquals
     * rather than an exception.
     */
    private String waitPage(View widget, String text) throws Exception {
        String shown = null;
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && (shown == null || !shown.contains(text)); Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Before a render the first child is missing or not a ViewGroup, and shown stays null;
            // after it, the first child is the FrameLayout and its own first child is the
            // TextView.
            View page = ((ViewGroup) widget).getChildAt(0);
            shown = page instanceof ViewGroup ? ((TextView) ((ViewGroup) page).getChildAt(0)).getText().toString() : null;
        }
        return shown;
    }

    private NavWeexWidget widget(NavweexActivity activity) {
        return activity.findViewById(R.id.widget_weex);
    }

    @Test
    public void opensLocalPageRendersItAndHidesDialog() throws Exception {
        File dist = new File(AppContext.getInstance().getContext().getFilesDir(), "dist");
        dist.mkdirs();
        Files.write(new File(dist, "local.js").toPath(), "Local page".getBytes("UTF-8"));
        NavweexActivity activity = open("js://local.js");
        assertEquals("Local page", waitPage(activity, "Local page"));
        // The latest dialog must be the loading dialog, and it must already be dismissed once the
        // page has rendered.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("载入中...", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertFalse(dialog.isShowing());
        // ShadowLog captures Log calls, so this expects a MobclickAgent-tagged entry naming the
        // opened url.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(log -> log.msg.equals("event: js://local.js")));
        // After setup() the activity is resumed, and the page instance is expected to have
        // followed it.
        assertEquals("resume", widget(activity).instance.state);
    }

    // Offline the network error page shows; when the network returns the page loads.
    @Test
    public void offlineShowsNetworkErrorUntilNetworkReturns() throws Exception {
        AppContext.getInstance().networkAvailable = false;
        NavweexActivity activity = open("js://index.js");
        assertTrue(waitPage(activity, "network_error").contains("网络连接失败"));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The expected text keeps the trailing newline of the served bundle file because the raw
        // bundle text is rendered; the local page above was written without one.
        assertEquals("Home page\n", waitPage(activity, "Home page"));
    }

    @Test
    public void navBarFollowsThePage() throws Exception {
        NavweexActivity activity = open("js://index.js");
        waitPage(activity, "Home page");
        // Calls the setter that the app registered with WXSDKEngine, as a page would, passing the
        // style as JSON strings.
        WXSDKEngine.getActivityNavBarSetter().setNavBarTitle("{\"text\":\"Orders\",\"textColor\":\"#FF0000\"}");
        WXSDKEngine.getActivityNavBarSetter().setNavBarRightItem("{\"text\":\"Edit\",\"textColor\":\"#00FF00\"}");
        WXSDKEngine.getActivityNavBarSetter().setNavBarMoreItem("{\"color\":\"#123456\"}");
        TextView title = activity.findViewById(R.id.txt_top_center);
        TextView right = activity.findViewById(R.id.btn_top_right);
        assertEquals("Orders", title.getText().toString());
        // "#FF0000" has no alpha, so it reads back as the opaque ARGB value 0xFFFF0000.
        assertEquals(0xFFFF0000, title.getCurrentTextColor());
        assertEquals("Edit", right.getText().toString());
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals(0xFF00FF00, right.getCurrentTextColor());
        // The more-item color is expected to become the title bar background, read back from its
        // ColorDrawable.
        assertEquals(0xFF123456, ((ColorDrawable) activity.findViewById(R.id.layout_title).getBackground()).getColor());
        right.performClick();
        // A click on the right item must reach the page as the global event "nav-right-click",
        // recorded by name on the instance.
        assertTrue(widget(activity).instance.firedEvents.contains("nav-right-click"));
    }

    // Both events go out through AppController.handleIntent as local broadcasts.
    @Test
    public void refreshAndGlobalEventReachOpenPages() throws Exception {
        AppController.getInstance().getFunctionRouter().initWeex();
        NavweexActivity activity = open("js://index.js");
        waitPage(activity, "Home page");
        // The refresh carries a different form, so the open page must reload with discover.js in
        // place of index.js.
        AppController.getInstance().handleIntent(new Intent("action.weex.js.refresh"), form("js://discover.js"));
        assertEquals("Discover page\n", waitPage(activity, "Discover page"));
        GlobalEvent event = new GlobalEvent();
        event.eventName = "login";
        AppController.getInstance().handleIntent(new Intent("action.weex.global.event"), event);
        // Idling delivers the broadcast and its callbacks before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(widget(activity).instance.firedEvents.contains("login"));
    }

    // Each tab's fragment renders its page; a hidden fragment pauses its page.
    @Test
    public void tabFragmentsRenderTheirPagesAndPauseWhenHidden() throws Exception {
        // The theme comes from the same app.json file the server serves at /dist/app.json, and it
        // is set before MainActivity is built.
        String json = new String(Files.readAllBytes(new File("stubs/server/dist/app.json").toPath()), "UTF-8");
        AppConfig.getInstance().setThemeConfig(JsonUtil.fromJson(json, ThemeConfig.class));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        GridView grid = (GridView) controller.get().findViewById(R.id.main_gridview);
        // Item 1 switches to the second tab; the fragment list then holds home at index 0 and
        // discover at index 1.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = ((MainActivity) controller.get()).getSupportFragmentManager().getFragments();
        WeexWidget home = (WeexWidget) fragments.get(0).getView().findViewById(R.id.widget_weex);
        assertEquals("Home page\n", waitPage(home, "Home page"));
        assertEquals("Discover page\n", waitPage(fragments.get(1).getView().findViewById(R.id.widget_weex), "Discover page"));
        // Home is now hidden, so its instance must be paused; clicking item 0 shows it again and
        // must resume it.
        assertEquals("pause", home.instance.state);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("resume", home.instance.state);
    }
}
