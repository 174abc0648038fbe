/*
 * Exercises the AppController singleton under Robolectric: opening pages with their params and
 * intent flags, the key-value cache, network change callbacks, shortcut creation, local
 * broadcasts, downloads through AppService, and location lookup. next reads the intents the
 * application was asked to start, so each check follows the controller call that produced it.
 */
package com.app.controller;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.app.activity.BaseSimpleCoreActivity;
import com.app.activity.MainActivity;
import com.app.activity.WebActivity;
import com.app.baseProduct.R;
import com.app.download.DownloadTask;
import com.app.model.AppContext;
import com.app.model.form.WebForm;
import com.app.model.param.PageParams;
import com.app.service.AppService;
import com.app.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK;
import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppController c = AppController.getInstance();
    /**
     * A one-element holder written by callbacks and receivers; each test's fresh instance starts
     * it at null.
     */
    private final Object[] got = new Object[1];

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openPageParamsReachStartedActivity() {
        WebForm form = new WebForm();
        form.url = "http://127.0.0.1:9/x";
        c.openPage(WebActivity.class, form);
        // The form travels in the intent extras, and the started page reads the same URL back
        // through getForm.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, next()).setup().get();
        assertEquals(form.url, page.getForm().url);
    }

    @Test
    public void flagsAndCloseRules() {
        // This activity is created but never resumed, so it is not the top page; top below is
        // fully set up.
        Activity hidden = Robolectric.buildActivity(BaseSimpleCoreActivity.class).create().get();
        c.openPage(MainActivity.class, null);
        // With no flag given, opening a page adds FLAG_ACTIVITY_NEW_TASK.
        assertEquals(FLAG_ACTIVITY_NEW_TASK, next().getFlags());
        Activity top = Robolectric.buildActivity(BaseSimpleCoreActivity.class).setup().get();
        PageParams params = new PageParams();
        params.closeCurrentPage = true;
        // An explicit flag replaces the default, and closeCurrentPage finishes the resumed
        // activity, not the hidden one.
        c.openPageForResult(MainActivity.class, params, false, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, next().getFlags());
        assertTrue(top.isFinishing());
        params.closeCurrentPage = false;
        params.isOpenNewTask = true;
        // isOpenNewTask adds CLEAR_TASK to NEW_TASK but leaves the given activity open.
        c.openActivity(hidden, MainActivity.class, params, false, 0);
        assertEquals(FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK, next().getFlags());
        assertFalse(hidden.isFinishing());
        // Passing true finishes the given activity, and a flag of -1 leaves the intent with no
        // flags.
        c.openActivity(hidden, MainActivity.class, null, true, -1);
        assertEquals(0, next().getFlags());
        assertTrue(hidden.isFinishing());
        c.putCache("checkUpdate_doing", true);
        // initApp clears the update-in-progress cache entry, and after it a plain openPage also
        // carries CLEAR_TASK.
        c.initApp();
        assertNull(c.getCache("checkUpdate_doing", false));
        c.openPage(MainActivity.class, null);
        assertEquals(FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK, next().getFlags());
    }

    @Test
    public void networkChangeReachesAppContext() {
        AppContext.getInstance().networkAvailable = false;
        // The network starts marked as down, and the connectivity broadcast must reach AppContext
        // and run the callback registered under "t".
        AppContext.getInstance().addNetworkCallback("t", () -> got[0] = "back");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("back", got[0]);
    }

    @Test
    public void cacheGetRemove() {
        c.putCache("k", "v");
        assertEquals("v", c.getCache("k", false));
        // getCache with true returns the value and removes it, so the next read is null;
        // removeCache drops an entry without reading it.
        assertEquals("v", c.getCache("k", true));
        assertNull(c.getCache("k", false));
        c.putCache("k", 2);
        c.removeCache("k");
        assertNull(c.getCache("k", false));
    }

    @Test
    public void shortcutAskedForOnce() {
        c.createShortcut(app, R.mipmap.refresh, MainActivity.class.getName());
        // The second call asks for nothing, so exactly one INSTALL_SHORTCUT broadcast carries the
        // MainActivity intent.
        c.createShortcut(app, R.mipmap.refresh, MainActivity.class.getName());
        int asked = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
                asked++;
                assertEquals(MainActivity.class.getName(), ((Intent) i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
            }
        }
        assertEquals(1, asked);
    }

    @Test
    public void handleIntentSendsLocalBroadcastWithParams() {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // parseIntent rebuilds the form that handleIntent put into the broadcast; the idle
                // delivers it on the main looper.
                got[0] = c.parseIntent(intent);
            }
        }, new IntentFilter("test.handle"));
        WebForm form = new WebForm();
        form.url = "u";
        c.handleIntent(new Intent("test.handle"), form);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("u", ((WebForm) got[0]).url);
    }

    @Test
    public void startDownloadSavesServedFile() throws Exception {
        StubServer server = StubServer.start(0, new File("stubs/server"));
        File file = new File(app.getFilesDir(), "down/index.js");
        try {
            // Started-service intents are drained until one whose "type" extra is 2, and
            // AppService then runs that one; an intent without the extra reads as 0.
            c.startDownload(new DownloadTask("http://127.0.0.1:" + server.getPort() + "/dist/index.js", file.getPath()));
            Intent start = shadowOf(app).getNextStartedService();
            while (start.getIntExtra("type", 0) != 2) start = shadowOf(app).getNextStartedService();
            Robolectric.buildService(AppService.class, start).create().startCommand(0, 1);
            byte[] served = Files.readAllBytes(new File("stubs/server/dist/index.js").toPath());
            // The download completes off the test thread, so the file size is polled up to 100
            // times at 50 ms intervals, about 5 s, before the bytes are compared.
            for (int i = 0; i < 100 && file.length() < served.length; i++) Thread.sleep(50);
            assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void getLocationGivesLatitudeAndLongitude() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.5);
        location.setLongitude(121.25);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // With the permission granted and a last known GPS fix, the callback is expected to run
        // before getLocation returns. It passes latitude then longitude, which are compared
        // exactly.
        c.getLocation(new DataCallback<double[]>() {
            @Override
            public void dataCallback(double[] latLng) {
                got[0] = latLng;
            }
        });
        assertArrayEquals(new double[]{31.5, 121.25}, (double[]) got[0], 0);
    }
}
