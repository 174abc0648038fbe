/*
 * Robolectric tests feed push SDK callbacks straight into MsgIntentService and check what reaches
 * the app: broadcasts, dialogs, listeners, prefs, log lines, and HTTP requests recorded by a
 * StubServer that serves stubs/server. setUp starts that server, points the API host at it,
 * launches AdLauncherActivity, then creates and starts the service the launcher asked for before
 * creating the push service. Background work is awaited by polling a condition while idling the
 * main looper, and request counts come from prefix matches on the server's request log.
 */
package com.app.msg;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import com.app.activity.AdLauncherActivity;
import com.app.model.AppConfig;
import com.app.model.AppContext;
import com.app.model.protocol.MsgP;
import com.app.model.push.PushNotification;
import com.app.service.AppService;
import com.app.stub.server.StubServer;
import com.app.util.PrefsUtil;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Names sort the report test last, so that it reports the messages of the other tests too.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private StubServer server;
    private Application app;
    /**
     * Push service under test; its callbacks are called directly, with the Application as context.
     */
    private MsgIntentService push;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, which getPort reads back.
        server = StubServer.start(0, new File("stubs/server"));
        AppConfig.getInstance().getAppInfo().apiHost = "http://127.0.0.1:" + server.getPort();
        Robolectric.buildActivity(AdLauncherActivity.class).setup();
        app = (Application) AppContext.getInstance().getContext();
        // startCommand is given no flags and start id 1.
        Robolectric.buildService(AppService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        push = Robolectric.buildService(MsgIntentService.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void deliver(String json) {
        // Wraps the JSON text's bytes in a GTTransmitMessage and hands it to the service as
        // received message data.
        push.onReceiveMessageData(app, new GTTransmitMessage(json.getBytes()));
    }

    /**
     * Polls every 50 ms until done is true, idling the main looper each round so posted work can
     * run; fails with "timed out" once millis have passed.
     */
    private void await(long millis, Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + millis; !done.call(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Counts recorded requests that start with the given path and query prefix, so
     * "/api/client_id" matches every client-id upload whatever its value.
     */
    private int count(String request) {
        int n = 0;
        for (String r : server.requests()) {
            n += r.startsWith(request) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void notificationPayloadIsBroadcast() throws Exception {
        final List<Intent> got = new ArrayList<Intent>();
        // The receiver collects intents for the package-scoped notification action.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(app.getPackageName() + ".action.notification"));
        assertEquals(MsgIntentService.class, PushManager.getInstance().getPushIntentService());
        // Unparseable text is delivered first, to show that it does not block the valid message
        // after it.
        deliver("not json");
        deliver("{\"client_url\":\"app://news/1\",\"push_type\":\"notification\",\"id\":1,\"push_code\":\"n1\"}");
        // The valid notification starts AppService, which later broadcasts the payload as a
        // PushNotification in the param extra.
        assertEquals(AppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        await(5000, new Callable<Boolean>() {
            public Boolean call() {
                return !got.isEmpty();
            }
        });
        assertTrue(got.get(0).getSerializableExtra("param") instanceof PushNotification);
    }

    @Test
    public void logoutAsksToSignInAgainAndOtherMessagesGoToListeners() throws Exception {
        final List<MsgP> heard = new ArrayList<MsgP>();
        MessageListener<MsgP> listener = new MessageListener<MsgP>() {
            public void message(MsgP msg) {
                heard.add(msg);
            }
        };
        // The listener is removed in finally so it cannot hear messages from later tests.
        PushMessageDispatcher.getInstance().addListener(listener);
        try {
            // A logout system message carries the sid to adopt; an im message goes to listeners
            // and triggers an unread-count broadcast.
            deliver("{\"client_url\":\"app://users/logout\",\"push_type\":\"system\",\"sid\":\"gone-sid\",\"id\":2}");
            deliver("{\"client_url\":\"app://users/mail\",\"push_type\":\"im\",\"id\":3}");
            await(5000, new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() != null && !heard.isEmpty();
                }
            });
        } finally {
            PushMessageDispatcher.getInstance().removeListener(listener);
        }
        assertEquals("app://users/mail", heard.get(0).getClient_url());
        assertTrue(shadowOf(app).getBroadcastIntents().toString().contains(app.getPackageName() + ".action.new.unread.count"));
        // The dialog message is checked, then its positive button is pressed; once the looper
        // drains, the sid from the logout message is in AppContext.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("登录已失效，请重新登录", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("gone-sid", AppContext.getInstance().getSid());
    }

    @Test
    public void clientIdIsStoredAndUploadedOnce() throws Exception {
        // A fresh id per run, so a value already stored by earlier runs cannot match it.
        final String cid = "cid-" + System.nanoTime();
        // The same id twice and then an empty one should lead to a single upload.
        push.onReceiveClientId(app, cid);
        push.onReceiveClientId(app, cid);
        push.onReceiveClientId(app, "");
        await(5000, new Callable<Boolean>() {
            public Boolean call() {
                return count("/api/client_id?client_id=" + cid) > 0;
            }
        });
        // Waits a little longer so a late duplicate upload would be counted before exactly one is
        // asserted.
        Thread.sleep(300);
        assertEquals(1, count("/api/client_id"));
        assertEquals(cid, AppContext.getInstance().getClientId());
    }

    @Test
    public void reportsArrivalTenSecondsAfterTheLastMessage() throws Exception {
        long start = System.currentTimeMillis();
        deliver("not json"); // skipped
        // Messages 4242 and 4343 are reported together in one request.
        deliver("{\"client_url\":\"app://users/mail\",\"push_type\":\"im\",\"id\":4242,\"push_code\":\"pc42\"}");
        deliver("{\"client_url\":\"app://users/mail\",\"push_type\":\"im\",\"id\":4343,\"push_code\":\"pc43\"}");
        // Arrival reports are batched: ids are joined with a comma, URL-encoded as %2C, and sent
        // about ten seconds after the last message, so the wait allows 15 s and at least 9 s must
        // have passed.
        await(15000, new Callable<Boolean>() {
            public Boolean call() {
                return server.requests().toString().contains("4242%2C4343&type=");
            }
        });
        assertTrue(System.currentTimeMillis() - start >= 9000);
        // The push_code values are joined the same way in the report.
        assertTrue(server.requests().toString().contains("pc42%2Cpc43&country_code=arrived"));
    }

    @Test
    public void onlineChangeReachesControllerAndServer() throws Exception {
        // The offline call is drained first; the two identical online calls that follow should
        // produce a single status=0 request and leave the online pref true.
        push.onReceiveOnlineState(app, false);
        shadowOf(Looper.getMainLooper()).idle();
        push.onReceiveOnlineState(app, true);
        push.onReceiveOnlineState(app, true);
        await(5000, new Callable<Boolean>() {
            public Boolean call() {
                return count("/api/online_status?status=0") > 0;
            }
        });
        // Extra wait so a duplicate request would show up in the count.
        Thread.sleep(300);
        assertEquals(1, count("/api/online_status?status=0"));
        assertTrue(PrefsUtil.getInstance().getBoolean("online"));
    }

    @Test
    public void commandResultsAreLogged() {
        // Tag results are logged with text chosen by code: 0 and 20010 have their own texts, and
        // any other code, such as 12345, gets the unknown-failure text.
        push.onReceiveCommandResult(app, new SetTagCmdMessage("sn1", "0"));
        push.onReceiveCommandResult(app, new SetTagCmdMessage("sn2", "20010"));
        push.onReceiveCommandResult(app, new SetTagCmdMessage("sn3", "12345"));
        // Feedback results log the action id, result, client id and timestamp on separate lines.
        push.onReceiveCommandResult(app, new FeedbackCmdMessage("app", "task", "act", "ok", 7L, "cid"));
        // Log items under the MsgIntentService tag are joined with newlines so one contains check
        // can span several lines.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MsgIntentService");
        String all = "";
        for (ShadowLog.LogItem item : logs) {
            all += item.msg + "\n";
        }
        assertTrue(all, all.contains("sn = sn1, code = 0, text = 设置标签成功"));
        assertTrue(all, all.contains("sn = sn2, code = 20010, text = 已存 tag 超过限制"));
        assertTrue(all, all.contains("sn = sn3, code = 12345, text = 设置标签失败, 未知异常"));
        assertTrue(all, all.contains("actionid = act\nresult = ok\ncid = cid\ntimestamp = 7"));
    }
}
