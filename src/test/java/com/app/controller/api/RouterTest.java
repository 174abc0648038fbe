/*
 * Robolectric tests drive the app's function router (a BaseController taken from AppController)
 * and the WeexManager URL table, checking which activity, service, dialog or toast each link
 * produces. Each test calls a router method, drains the main looper, reads the next started
 * activity or service through Robolectric shadows, and maps that intent back to its form with
 * AppController.parseIntent to compare URLs. setUp saves the API host and tearDown restores it and
 * stops any StubServer, because some tests point the host at a local server. The answer array lets
 * callback lambdas pass their JSON result back to the test body.
 */
package com.app.controller.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.activity.BaseSimpleCoreActivity;
import com.app.activity.NavweexActivity;
import com.app.activity.WebActivity;
import com.app.baseProduct.R;
import com.app.controller.AppController;
import com.app.model.AppConfig;
import com.app.model.AppContext;
import com.app.model.form.WebForm;
import com.app.model.protocol.ThemeConfig;
import com.app.model.protocol.bean.ProtocolUrlB;
import com.app.model.protocol.bean.ThirdLogin;
import com.app.stub.server.StubServer;
import com.app.util.PrefsUtil;
import com.app.util.UrlUtil;
import com.app.weexlib.manager.WeexManager;
import com.app.weexlib.model.form.WeexForm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {
    private Application app;
    /**
     * The router has initWeex called on it before every test, so Weex-backed pages can be opened.
     */
    private BaseController router;
    private StubServer server;
    /**
     * API host captured in setUp so tearDown can undo tests that point it at a local StubServer.
     */
    private String host;
    /**
     * One-element holder because lambdas can only capture effectively final locals; callbacks
     * write their data into slot 0 and the test reads it from there.
     */
    private final JSONObject[] answer = new JSONObject[1];

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The cast assumes the function router is a BaseController, which exposes initWeex, reset,
        // thirdLogin and the other methods tested here.
        router = (BaseController) AppController.getInstance().getFunctionRouter();
        router.initWeex();
        host = AppConfig.getInstance().getAppInfo().apiHost;
    }

    @After
    public void tearDown() {
        AppConfig.getInstance().getAppInfo().apiHost = host;
        // Only the third-login test sets server; in the other tests it stays null.
        if (server != null) server.stop();
    }

    /**
     * Runs queued main-looper work first, because the router may post its startActivity call, then
     * pops the next started activity intent, or null if none was started.
     */
    private Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * parseIntent yields a WeexForm for Weex pages; any other result is cast to WebForm, so a
     * third form type would throw ClassCastException here.
     */
    private String url(Intent page) {
        Object form = AppController.getInstance().parseIntent(page);
        return form instanceof WeexForm ? ((WeexForm) form).url : ((WebForm) form).url;
    }

    /**
     * Builds one row of the protocol URL table: an app link and the target it maps to.
     */
    private static ProtocolUrlB entry(String appUrl, String jsUrl) {
        ProtocolUrlB b = new ProtocolUrlB();
        b.app_url = appUrl;
        b.js_url = jsUrl;
        return b;
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper each round so
     * callbacks posted by background work can run; the final assertTrue fails the test if the
     * condition never became true.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    /**
     * Reads the latest custom toast's text from its txt_toast_message view; if no toast has been
     * shown this throws NullPointerException.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_toast_message)).getText().toString();
    }

    @Test
    public void getUrlRulesAndProtocolTable() {
        WeexManager m = WeexManager.getInstance();
        assertSame(m, router.getUrlController());
        // With an empty table only the built-in scheme rules apply.
        m.setUrls(new ArrayList<ProtocolUrlB>());
        assertEquals("js://a/b.js?x=1", m.getUrl("tab://a/b?x=1"));
        assertEquals("js://c.js", m.getUrl("js://c.js"));
        assertEquals("urls://h/p?q=2", m.getUrl("urls://h/p?q=2"));
        // Each of these schemes passes through unchanged.
        for (String u : new String[]{"url://h", "app://share/", "apk://h/a.apk", "apks://h", "browser://h", "browsers://h"}) {
            assertEquals(u, m.getUrl(u));
        }
        // The pay link resolves to an empty string, and its tn query value, 7, is stored in prefs
        // instead.
        assertEquals("", m.getUrl("weixin://pay?tn=7"));
        assertEquals("7", PrefsUtil.getInstance().getString("tn"));
        m.setUrls(Arrays.asList(entry("app://t/a", "url://w/a"), entry("app://t/b", "js://b.js"), entry("app://t/c", "app://x"), entry("app://t/d", "d.js")));
        assertEquals("url://w/a", m.getUrl("app://t/a?z=1"));
        assertEquals("js://b.js", m.getUrl("app://t/b"));
        assertEquals("app://t/c?z=1", m.getUrl("app://t/c?z=1"));
        // A bare js_url is resolved against jsBaseUrl and the request's query is appended: d.js
        // with ?z=1 becomes jsBaseUrl + "/d.js?z=1".
        assertEquals(AppConfig.getInstance().jsBaseUrl + "/d.js?z=1", m.getUrl("app://t/d?z=1"));
    }

    @Test
    public void routerOpensPagesBrowserAndDownloads() {
        router.openUrl("js://mine");
        Intent weex = next();
        assertEquals(NavweexActivity.class.getName(), weex.getComponent().getClassName());
        assertEquals("js://mine.js", url(weex));
        router.openUrl("urls://h/p?q=1");
        Intent web = next();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://h/p?q=1", url(web));
        router.openUrl("browser://h/b");
        assertEquals(Uri.parse("http://h/b"), next().getData());
        router.openUrl("apks://h/f.apk");
        Intent service = shadowOf(app).getNextStartedService();
        while (service.getIntExtra("type", 0) != 2) service = shadowOf(app).getNextStartedService();
        assertEquals("https://h/f.apk", ((com.app.download.DownloadTask) service.getSerializableExtra("down")).url);
    }

    @Test
    public void putUrlFallsBackToHomeAndResetReopensTag() {
        AppConfig.getInstance().setThemeConfig(new ThemeConfig()); // dist info loaded: no package check first
        // The requested page is replaced by homeUrl, and the second argument is kept as the tag of
        // the home form.
        WeexManager.getInstance().putUrl("js://missing", "js://back");
        Intent home = next();
        WeexForm form = AppController.getInstance().parseIntent(home);
        assertEquals(AppConfig.getInstance().homeUrl, form.url);
        assertEquals("js://back", form.tag);
        // A live activity built from the home intent gives reset a page to close.
        Activity page = Robolectric.buildActivity(BaseSimpleCoreActivity.class, home).setup().get();
        // reset reopens the tag link with .js appended and finishes the current page.
        router.reset();
        assertEquals("js://back.js", url(next()));
        assertTrue(page.isFinishing());
    }

    @Test
    public void appEventsShareAndConfig() {
        // A running activity is needed to host the share chooser dialog.
        Activity page = Robolectric.buildActivity(BaseSimpleCoreActivity.class).setup().get();
        router.openUrl("app://share/?title=T&url=url://h/p&text=X");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing item 2 of the chooser starts a share intent aimed at an outside app package.
        chooser.getListView().performItemClick(null, 2, 2);
        Intent share = next();
        assertEquals("com.tencent.mm", share.getComponent().getPackageName());
        assertEquals("X\n" + AppConfig.getInstance().getAppInfo().apiHost + "/h/p?code=" + AppContext.getInstance().getAppModel().appCode, share.getStringExtra(Intent.EXTRA_TEXT)); // no session id
        // With the matching client not installed in the test environment, this app event only
        // shows a not-installed toast.
        router.openUrl("app://weixin");
        assertEquals("未安装微信客户端", toast());
        // config/software answers {"status":false}, while an unknown config key answers an empty
        // object.
        router.openUrlForResult("app://config/software", null, null, (uri, data) -> answer[0] = data, false);
        assertEquals("{\"status\":false}", answer[0].toString());
        router.openUrlForResult("app://config/other", null, null, (uri, data) -> answer[0] = data, false);
        assertEquals("{}", answer[0].toString());
    }

    @Test
    public void thirdLoginAnswersSessionOrShowsReason() throws Exception {
        // api/third_login.json is served from a temporary directory; rewriting that file between
        // calls changes the next answer.
        File dir = Files.createTempDirectory("stub").toFile();
        File file = new File(dir, "api/third_login.json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "{\"error\":0,\"sid\":\"s9\",\"id\":3,\"mobile\":\"m\"}".getBytes());
        server = StubServer.start(0, dir);
        AppConfig.getInstance().getAppInfo().apiHost = "http://127.0.0.1:" + server.getPort();
        // An activity is set up so the failure toast has a host.
        Robolectric.buildActivity(BaseSimpleCoreActivity.class).setup();
        // On error 0 the callback receives sid, the id field under the name user_id, and mobile.
        router.thirdLogin(new ThirdLogin(), "key", (uri, data) -> answer[0] = data);
        await(() -> answer[0] != null);
        assertEquals("s9 3 m", answer[0].getString("sid") + " " + answer[0].get("user_id") + " " + answer[0].getString("mobile"));
        // With a nonzero error the error_reason is toasted and the callback is never run, so
        // answer[0] keeps the earlier result instead of becoming null.
        Files.write(file.toPath(), "{\"error\":1,\"error_reason\":\"bad\"}".getBytes());
        router.thirdLogin(new ThirdLogin(), "key", (uri, data) -> answer[0] = null);
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("bad", toast());
        assertNotNull(answer[0]);
    }

    @Test
    public void loginExpiredDialogLogsOutAndOpensLogin() {
        Robolectric.buildActivity(BaseSimpleCoreActivity.class).setup();
        // With an empty sid and the app not marked logged in, no dialog appears.
        router.onLoginExpired("");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        AppContext.getInstance().setLoggedIn(true);
        router.onLoginExpired("s2");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("js://login.js", url(next()));
        assertEquals("s2", AppContext.getInstance().getSid());
        assertFalse(AppController.getInstance().isLogin());
    }

    @Test
    public void shouldOverrideUrlSendsPayLinksToTheSystem() {
        Robolectric.buildActivity(BaseSimpleCoreActivity.class).setup();
        // Ordinary https links are left to the page (false).
        assertFalse(router.shouldOverrideUrl("https://h/p"));
        // Pay scheme links are consumed and sent to the system as an intent carrying the same URI.
        assertTrue(router.shouldOverrideUrl("weixin://pay?x=1"));
        assertEquals(Uri.parse("weixin://pay?x=1"), next().getData());
        // checkActivities(true) makes startActivity fail when no activity resolves the intent, so
        // the alipays link falls back to an install-prompt toast.
        shadowOf(app).checkActivities(true);
        assertTrue(router.shouldOverrideUrl("alipays://p"));
        assertEquals("请安装支付宝或微信", toast());
        assertTrue(router.shouldOverrideUrl("js://q"));
        assertEquals("js://q.js", url(next()));
    }

    @Test
    public void handleUpdatePackageUnzipsDownloadedPackage() throws Exception {
        // h5Update must be on for the downloaded package to be applied.
        AppContext.getInstance().getAppModel().h5Update = true;
        // The package zip is named by appCode inside the update directory.
        final File zip = new File(UrlUtil.getUpdateDir(), AppContext.getInstance().getAppModel().appCode);
        for (String json : new String[]{"{}", "{\"v\":2}"}) { // a later package is unpacked too
            // Each round writes a zip with a single dist/app.json entry; handleUpdatePackage(true)
            // unpacks it into the local dir, deletes the zip and sets updated.
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                out.putNextEntry(new ZipEntry("dist/app.json"));
                out.write(json.getBytes());
            }
            router.handleUpdatePackage(true);
            // Unpacking runs in the background; the deletion of the zip marks that it has
            // finished.
            await(() -> !zip.exists());
            assertTrue(AppConfig.getInstance().updated);
            assertEquals(json, UrlUtil.readFile(UrlUtil.getLocalDir() + "/app.json"));
        }
    }
}
