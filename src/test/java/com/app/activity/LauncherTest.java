/*
 * Tests the start paths of AdLauncherActivity and LauncherActivity, and holds helpers that the
 * other tests import. await runs the main looper until a condition holds or 5 s pass, and next
 * pops the most recently started activity intent. serveOn8081 and forgetEarlierChecks prepare the
 * server and the cache for update checks, and awaitPackage runs queued download services until
 * AppConfig reports updated. release sets AppInfo's release field by reflection so the launcher
 * takes its release path instead of showing the test panel.
 */
package com.app.activity;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.app.baseProduct.R;
import com.app.controller.AppController;
import com.app.controller.ControllerFactory;
import com.app.model.AppConfig;
import com.app.model.AppInfo;
import com.app.model.protocol.ThemeConfig;
import com.app.service.AppService;
import com.app.stub.server.StubServer;
import com.app.util.PrefsUtil;
import com.app.util.UrlUtil;
import com.app.views.CanotSlidingViewpager;
import com.app.weexlib.model.form.WeexForm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.BindException;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private StubServer server;

    @After
    public void stop() {
        // server stays null when a test starts none or serveOn8081 gives up.
        if (server != null) server.stop();
    }

    public static void await(Callable<Boolean> done) throws Exception {
        // The condition is checked first, so one that already holds costs no idle. After 5 s the
        // loop returns without failing and leaves it to the test's assertion to report.
        for (long end = System.currentTimeMillis() + 5000; !done.call() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs whatever is still queued once the condition holds or time is up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call removes one intent, the most recently started, and returns null when none is left.
     */
    static Intent next(android.app.Activity a) {
        return shadowOf(a.getApplication()).getNextStartedActivity();
    }

    /** Serves stubs/server on 8081, where its update answer names the package; null when a stand-in server already does. */
    public static StubServer serveOn8081() throws Exception {
        // Retries every 50 ms for up to 2 s. A BindException after that returns null, and any
        // other failure propagates.
        for (long end = System.currentTimeMillis() + 2000; ; Thread.sleep(50)) {
            try {
                return StubServer.start(8081, new File("stubs/server"));
            } catch (BindException e) {
                // the last test's server may still be closing its port
                if (System.currentTimeMillis() > end) return null;
            }
        }
    }

    /** The test JVM keeps AppController's cache from earlier tests; a new process has no update check under way. */
    public static void forgetEarlierChecks() {
        // Removes the cached in-progress flag so that this test's launch starts an update check of
        // its own.
        AppController.getInstance().removeCache("checkUpdate_doing");
    }

    /** Runs the downloads that the app starts in AppService, as the system would, until the H5 package is unpacked. */
    public static void awaitPackage(Application app) throws Exception {
        await(() -> {
            for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; ) {
                // Only services whose type extra is 2 are run; other started services are drained
                // and dropped.
                if (s.getIntExtra("type", 0) == 2) Robolectric.buildService(AppService.class, s).create().startCommand(0, 1);
            }
            // Checked after each drain, so the wait stops as soon as unpacking sets updated.
            return AppConfig.getInstance().updated;
        });
    }

    private AdLauncherActivity panel() throws Exception {
        server = serveOn8081();
        AdLauncherActivity a = Robolectric.setupActivity(AdLauncherActivity.class);
        // Waits through any posted work until the test panel is visible.
        await(() -> a.findViewById(R.id.layout_test).getVisibility() == View.VISIBLE);
        return a;
    }

    private AppInfo release() {
        AppInfo info = AppConfig.getInstance().getAppInfo();
        // The field is set by reflection because the test changes it directly; with it set, the
        // launcher shows the guide or an advert instead of the panel.
        ReflectionHelpers.setField(info, "release", true);
        return info;
    }

    @Test
    public void releaseFirstRunShowsGuideThenFirstPage() throws Exception {
        release();
        AppConfig.getInstance().setThemeConfig(JSON.parseObject("{firstShowType:'all',firstPageUrl:'js://index.js'}", ThemeConfig.class));
        AdLauncherActivity a = Robolectric.setupActivity(AdLauncherActivity.class);
        await(() -> a.findViewById(R.id.layout_excessive_launcher).getVisibility() == View.VISIBLE);
        CanotSlidingViewpager pager = a.findViewById(R.id.viewPager);
        View button = a.findViewById(R.id.tv_goto_main);
        // The guide has three pages. The go button stays invisible on page 1 and becomes visible
        // only on the last page, index 2.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertEquals(View.INVISIBLE, button.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent page = next(a);
        assertEquals(NavweexActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("js://index.js", ((WeexForm) page.getSerializableExtra("param")).url);
        // Tapping the button finishes the launcher and records the guide as seen.
        assertTrue(a.isFinishing());
        assertFalse(AppConfig.getInstance().isShowGuide());
    }

    @Test
    public void releaseFreshInstallLeavesTheGuideOnceTheServedPackageIsUnpacked() throws Exception {
        release();
        forgetEarlierChecks();
        server = serveOn8081();
        AdLauncherActivity a = Robolectric.setupActivity(AdLauncherActivity.class);
        await(() -> a.findViewById(R.id.layout_excessive_launcher).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.tv_goto_main).performClick();
        // Runs the download that the update check queued and waits until the package is unpacked.
        awaitPackage(a.getApplication());
        // The launcher stays open while unpacking. One more second of looper time opens
        // MainActivity, and discover.js is then in the local dist directory.
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(new File(UrlUtil.getLocalDir(), "discover.js").exists());
    }

    @Test
    public void laterReleaseStartOpensAdvertWhenServed() throws Exception {
        // A free-port server suffices here because this path reads adverts from apiHost.
        server = StubServer.start(0, new File("stubs/server"));
        release().apiHost = "http://127.0.0.1:" + server.getPort();
        AppConfig.getInstance().setGuideShown(true);
        // Loads the open adverts before the launcher starts, so the launcher finds one and hands
        // over to AdActivity.
        ControllerFactory.getAdController().loadOpenAdverts();
        await(() -> ControllerFactory.getAdController().hasOpenAdvert());
        AdLauncherActivity a = Robolectric.setupActivity(AdLauncherActivity.class);
        await(() -> a.isFinishing());
        assertEquals(AdActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void testPanelLoadsThemeConfigFromServer() throws Exception {
        // The saved address is shown in the panel, and a tap with it ends in a toast.
        PrefsUtil.getInstance().putString("server_adress", "127.0.0.2");
        AdLauncherActivity a = panel();
        EditText address = a.findViewById(R.id.editText);
        assertEquals("127.0.0.2", address.getText().toString());
        a.findViewById(R.id.bnt_test).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("服务器地址有问题或检查网络", ShadowToast.getTextOfLatestToast());
        address.setText("");
        a.findViewById(R.id.bnt_test).performClick();
        // The empty-address case is decided without a request, so its toast is there right after
        // the click with no await.
        assertEquals("服务器地址为空", ShadowToast.getTextOfLatestToast());
        address.setText("127.0.0.1");
        // A reachable address loads the theme config, opens MainActivity and stores the address
        // under server_adress.
        a.findViewById(R.id.bnt_test).performClick();
        await(() -> a.isFinishing());
        assertEquals(MainActivity.class.getName(), next(a).getComponent().getClassName());
        assertEquals("js://index.js", AppConfig.getInstance().getThemeConfig().getFirstPageUrl());
        assertEquals("127.0.0.1", PrefsUtil.getInstance().getString("server_adress"));
    }

    @Test
    public void weextabPanelOpensTabUrlWithoutTitleBar() throws Exception {
        // In weextab mode the panel opens NavweexActivity on dist/index.js of the typed host at
        // port 8081, and that page hides its title bar.
        AppConfig.getInstance().getAppInfo().launchMode = "weextab";
        AdLauncherActivity a = panel();
        ((EditText) a.findViewById(R.id.editText)).setText("127.0.0.1");
        a.findViewById(R.id.bnt_test).performClick();
        await(() -> a.isFinishing());
        Intent page = next(a);
        assertEquals("http://127.0.0.1:8081/dist/index.js", ((WeexForm) page.getSerializableExtra("param")).url);
        NavweexActivity tab = Robolectric.buildActivity(NavweexActivity.class, page).setup().get();
        assertEquals(View.GONE, tab.findViewById(R.id.layout_title).getVisibility());
    }

    @Test
    public void schemeLinkIsOpenedByRouterAndBackExits() throws Exception {
        // A scheme link carrying share parameters, which the router answers with a share chooser
        // dialog instead of a page.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("baseproduct://share/?title=T&url=url://a&text=X"));
        LauncherActivity a = Robolectric.buildActivity(LauncherActivity.class, link).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("QQ好友", share.getListView().getAdapter().getItem(0));
        // Back is sent to the activity itself, and it finishes the launcher.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }
}
