/*
 * Checks shared base activity behaviour, seen through WebActivity and MainActivity: the offline
 * dialog and the network polling it starts, failure toasts, and the themed title bar with its left
 * button. online fakes the connectivity state, and openNetworkOffline opens a page offline and
 * accepts the dialog. wait advances the paused main looper, so delayed polls run without real
 * sleeping.
 */
package com.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.baseProduct.R;
import com.app.model.AppConfig;
import com.app.model.protocol.ThemeConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SimpleCoreActivityTest {

    /**
     * Replaces the active network with an available Wi-Fi entry whose state is connected or
     * disconnected, which is what the activity sees when it checks the network.
     */
    private void online(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * Builds the page while offline, checks the non-cancelable error dialog, and presses its
     * positive button to start opening the network.
     */
    private WebActivity openNetworkOffline() {
        online(false);
        WebActivity page = Robolectric.buildActivity(WebActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getString(R.string.dialog_title_err_net), shadowOf(dialog).getTitle());
        assertEquals(page.getString(R.string.net_unable), shadowOf(dialog).getMessage());
        assertEquals(page.getString(R.string.btn_open_net_cancel), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_toast_message)).getText().toString();
    }

    /**
     * An int argument picks this method over Object.wait(long). idleFor moves the looper clock
     * forward and runs any posts that fall due in that span.
     */
    private void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void offlineRequestAsksToOpenNetworkAndPollsUntilOnline() {
        WebActivity page = openNetworkOffline();
        assertEquals(page.getString(R.string.net_unable_opening_net), toast());
        int shown = ShadowToast.shownToastCount();
        // 1200 ms of looper time is enough for one more check, which repeats the opening toast, so
        // the count grows by one.
        wait(1200);
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals(page.getString(R.string.net_unable_opening_net), toast());
        online(true);
        // Once online, the next check shows the success toast. 5000 ms later the count is still
        // shown + 2, so polling stopped after success.
        wait(1200);
        assertEquals(page.getString(R.string.net_unable_open_net_success), toast());
        wait(5000);
        assertEquals(shown + 2, ShadowToast.shownToastCount());
    }

    @Test
    public void settingsDialogAfterTenFailedChecks() {
        WebActivity page = openNetworkOffline();
        // After 12 s offline the checks run out, and the page offers the network settings in a new
        // dialog.
        wait(12000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getString(R.string.net_unable_prompt), shadowOf(dialog).getMessage());
        assertEquals(page.getString(R.string.net_unable_open_netsetting), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
    }

    @Test
    public void requestFailureAndPromptToasts() {
        WebActivity page = Robolectric.buildActivity(WebActivity.class).setup().get();
        page.requestDataFail("服务器忙");
        assertEquals("服务器忙", toast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        // An empty message falls back to the generic request-failure string.
        page.requestDataFail("");
        assertEquals(page.getString(R.string.error_request_fail), toast());
        page.netUnablePrompt();
        assertEquals(page.getString(R.string.net_unable_prompt), toast());
    }

    @Test
    public void titleBarThemeColourLeftTextAndItsClickArea() {
        // The title bar background is the theme colour with full alpha, so '#3F51B5' reads back as
        // 0xFF3F51B5.
        AppConfig.getInstance().setThemeConfig(JSON.parseObject("{theme:{themeColor:'#3F51B5'},tab:[]}", ThemeConfig.class));
        MainActivity page = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0xFF3F51B5, ((ColorDrawable) page.findViewById(R.id.layout_title).getBackground()).getColor());
        // A one-element array lets the anonymous listener count clicks.
        final int[] clicks = {0};
        page.setLeftText("返回", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });
        TextView left = page.findViewById(R.id.btn_top_left);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals("返回", left.getText().toString());
        left.performClick();
        // The left text and the surrounding left area both call the same listener, so two clicks
        // give 2.
        page.findViewById(R.id.view_top_left).performClick();
        assertEquals(2, clicks[0]);
    }
}
