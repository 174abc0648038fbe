/*
 * Tests the advert screen against a StubServer. start points the app's API host and dist URL at
 * the server, sets the theme's first-show type and first page, builds AdActivity, and waits until
 * the countdown shows or the activity finishes. Each test then pops started intents with
 * LauncherTest.next and checks the target class and, where given, the WeexForm url.
 */
package com.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.baseProduct.R;
import com.app.controller.AppController;
import com.app.model.AppConfig;
import com.app.model.AppInfo;
import com.app.model.protocol.ThemeConfig;
import com.app.stub.server.StubServer;
import com.app.weexlib.model.form.WeexForm;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static com.app.activity.LauncherTest.await;
import static com.app.activity.LauncherTest.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdActivityTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private StubServer server;

    @After
    public void stop() {
        server.stop();
    }

    private ActivityController<AdActivity> start(File data, String firstShowType) throws Exception {
        // Port 0 lets the system pick a free port, read back through getPort.
        server = StubServer.start(0, data);
        AppInfo info = AppConfig.getInstance().getAppInfo();
        info.apiHost = "http://127.0.0.1:" + server.getPort();
        info.distUrl = info.apiHost + "/dist";
        // In these tests, 'all' and 'unlogin' lead to NavweexActivity with firstPageUrl, while
        // 'login' leads to MainActivity.
        AppConfig.getInstance().setThemeConfig(JSON.parseObject("{firstShowType:'" + firstShowType + "',firstPageUrl:'js://index.js'}", ThemeConfig.class));
        ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class).setup();
        TextView time = ad.get().findViewById(R.id.txt_ad_time);
        // With no showable advert, the activity finishes instead of showing the countdown, so both
        // outcomes end the wait.
        await(() -> time.getVisibility() == View.VISIBLE || ad.get().isFinishing());
        return ad;
    }

    private static void assertPage(Intent page, Class<?> cls, String url) {
        assertEquals(cls.getName(), page.getComponent().getClassName());
        // A null url checks only the target class.
        if (url != null) assertEquals(url, ((WeexForm) page.getSerializableExtra("param")).url);
    }

    @Test
    public void advertCountsDownThenOpensFirstPage() throws Exception {
        AdActivity ad = start(new File("stubs/server"), "all").get();
        TextView time = ad.findViewById(R.id.txt_ad_time);
        assertTrue(ad.findViewById(R.id.image_ad).isEnabled());
        // The label is followed by the seconds left. idleFor advances the paused looper clock
        // without real waiting, so after one second the countdown drops from 3 to 2.
        assertEquals("跳过 3", time.getText().toString());
        shadowOf(ad.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("跳过 2", time.getText().toString());
        assertNull(next(ad));
        // Two more seconds end the countdown, which opens the first page and finishes the
        // activity.
        shadowOf(ad.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertPage(next(ad), NavweexActivity.class, "js://index.js");
        assertTrue(ad.isFinishing());
    }

    @Test
    public void skipTapOpensFirstPageAndCancelsCountdown() throws Exception {
        ActivityController<AdActivity> ad = start(new File("stubs/server"), "login");
        ad.get().findViewById(R.id.txt_ad_time).performClick();
        assertPage(next(ad.get()), MainActivity.class, null);
        // Destroys the activity, then runs 5 s of looper time to show that the cancelled countdown
        // starts nothing more.
        ad.pause().stop().destroy();
        shadowOf(ad.get().getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(next(ad.get()));
    }

    @Test
    public void imageTapOpensFirstPageThenAdvertUrl() throws Exception {
        AdActivity ad = start(new File("stubs/server"), "unlogin").get();
        AppController.getInstance().getFunctionRouter().registerSdk(); // as the launcher did
        // The tap starts the first page and then the advert's url page, so next returns
        // discover.js before index.js.
        ad.findViewById(R.id.image_ad).performClick();
        assertPage(next(ad), NavweexActivity.class, "js://discover.js"); // the last one started
        assertPage(next(ad), NavweexActivity.class, "js://index.js");
    }

    @Test
    public void advertWithoutShownImageGoesToFirstPage() throws Exception {
        File adverts = new File(dir.newFolder("api"), "adverts.json");
        for (String advert : new String[]{"{time:3}", "{image_url:'image://none.png',time:3}", null}) {
            if (advert != null) Files.write(adverts.toPath(), ("{adverts:[" + advert + "]}").getBytes());
            else adverts.delete();
            // The first round starts the server on the temporary folder. Later rounds reuse that
            // server and only build a new activity, so the rewritten file is what gets served.
            AdActivity ad = (server == null ? start(dir.getRoot(), "all") : Robolectric.buildActivity(AdActivity.class).setup()).get();
            await(() -> ad.isFinishing());
            assertPage(next(ad), NavweexActivity.class, "js://index.js");
        }
    }
}
