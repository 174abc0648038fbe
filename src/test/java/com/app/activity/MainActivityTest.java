/*
 * Drives MainActivity under Robolectric against a local StubServer, checking the bottom tab grid,
 * which page fragment is shown, login gating of the last tab, the unread badge, theme reloads and
 * the double back exit. setUp points the AppConfig and AppContext singletons at the stub server
 * and loads the theme from the stub app.json before each test. start then builds the activity, and
 * the small helpers read tab views out of the grid. Every test must call start, since tearDown
 * destroys the controller that start stores.
 */
package com.app.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.baseProduct.R;
import com.app.controller.AppController;
import com.app.model.AppConfig;
import com.app.model.AppContext;
import com.app.model.AppInfo;
import com.app.model.param.TabbarParam;
import com.app.model.protocol.ThemeConfig;
import com.app.stub.server.StubServer;
import com.app.weexlib.model.form.WeexForm;
import com.json.util.JsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Serves files under stubs/server over HTTP; apiHost and distUrl are pointed at the port it
     * reports.
     */
    private StubServer server;
    /**
     * Set by start and destroyed in tearDown; a test that starts twice must destroy the first
     * activity itself.
     */
    private ActivityController<MainActivity> controller;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0, new File("stubs/server"));
        AppInfo info = AppConfig.getInstance().getAppInfo();
        info.apiHost = "http://127.0.0.1:" + server.getPort();
        info.distUrl = info.apiHost + "/dist";
        // These singletons outlive a single activity, so each test resets them: online, the H5 and
        // new-version flags off, and a theme parsed from the same app.json the stub server serves.
        AppContext.getInstance().networkAvailable = true;
        AppConfig.getInstance().setShowH5(false);
        AppConfig.getInstance().setHasNew(false);
        String json = new String(Files.readAllBytes(new File("stubs/server/dist/app.json").toPath()), "UTF-8");
        AppConfig.getInstance().setThemeConfig(JsonUtil.fromJson(json, ThemeConfig.class));
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * A non-null param is wrapped as the "param" extra, while null gives a bare intent that shows
     * the default tab. setup runs create through resume, so the grid exists by the time it is
     * looked up.
     */
    private MainActivity start(TabbarParam param) {
        Intent intent = new Intent();
        if (param != null) {
            Bundle extras = new Bundle();
            extras.putSerializable("param", param);
            intent.putExtras(extras);
        }
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        grid = (GridView) controller.get().findViewById(R.id.main_gridview);
        return controller.get();
    }

    private TextView text(int tab) {
        return (TextView) grid.getChildAt(tab).findViewById(R.id.tab_item_text);
    }

    /**
     * Icons arrive asynchronously, so the main looper is idled every 50 ms for up to 5 s until the
     * icon's top-left pixel equals want. A further 200 ms sleep and idle let a late load settle.
     * The final assertion fails the test if the time ran out.
     */
    private void assertIcon(int tab, int want) throws Exception {
        ImageView icon = (ImageView) grid.getChildAt(tab).findViewById(R.id.tab_item_iamge);
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && pixel(icon) != want; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(want, pixel(icon));
    }

    private static int pixel(ImageView icon) {
        // An icon with no drawable reads as 0, which never equals the opaque colours the tests
        // expect; a drawable that is not a BitmapDrawable throws on the cast.
        return icon.getDrawable() == null ? 0 : ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private void tap(int tab) {
        // The tab index serves as both position and id, and the idle runs the click's posted work
        // before the test asserts.
        grid.performItemClick(grid.getChildAt(tab), tab, tab);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Fragment> fragments() {
        return controller.get().getSupportFragmentManager().getFragments();
    }

    @Test
    public void showsTabsAndSwitchesFragmentOnTap() throws Exception {
        // With no param the first tab is selected. Its text and icon use its selected colour, the
        // other tabs use the shared greys, and only its page exists.
        start(null);
        assertEquals(3, grid.getChildCount());
        assertEquals("Home", text(0).getText().toString());
        assertEquals("Mine", text(2).getText().toString());
        assertEquals(0xFF1565C0, text(0).getCurrentTextColor());
        assertEquals(0xFF757575, text(1).getCurrentTextColor());
        assertIcon(0, 0xFF1565C0);
        assertIcon(1, 0xFFBDBDBD);
        assertIcon(2, 0xFFBDBDBD);
        assertEquals(1, fragments().size());
        assertTrue(fragments().get(0).isVisible());
        // Tapping tab 1 recolours both tabs, hides page 0 and adds page 1.
        tap(1);
        assertEquals(0xFF757575, text(0).getCurrentTextColor());
        assertEquals(0xFF2E7D32, text(1).getCurrentTextColor());
        assertIcon(1, 0xFF2E7D32);
        assertIcon(0, 0xFFBDBDBD);
        assertTrue(fragments().get(0).isHidden());
        assertTrue(fragments().get(1).isVisible());
        tap(0);
        // Going back to tab 0 reuses its page, so the count stays at 2 instead of growing.
        assertEquals(2, fragments().size());
        assertTrue(fragments().get(0).isVisible());
    }

    @Test
    public void lastTabOpensLoginUnlessLoggedIn() {
        MainActivity activity = start(null);
        // While logged out, tab 2 launches the login page as a NavweexActivity carrying a
        // WeexForm, and adds no fragment.
        tap(2);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(NavweexActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("js://login.js?src_type=1", ((WeexForm) login.getSerializableExtra("param")).url);
        assertEquals(1, fragments().size());
        // With a session id and the logged-in flag set, the same tap adds the page and highlights
        // tab 2 in its own colour.
        AppContext.getInstance().setSid("s1");
        AppContext.getInstance().setLoggedIn(true);
        tap(2);
        assertEquals(2, fragments().size());
        assertEquals(0xFFE65100, text(2).getCurrentTextColor());
    }

    // A TabbarParam picks the tab; an index past the last keeps the first tab.
    @Test
    public void tabbarParamSelectsTab() {
        TabbarParam param = new TabbarParam();
        param.tabIndex = 1;
        start(param);
        assertEquals(0xFF2E7D32, text(1).getCurrentTextColor());
        // start overwrites controller, so the first activity is destroyed here; tearDown only
        // handles the second one.
        controller.pause().stop().destroy();
        // With three tabs, index 5 is out of range and falls back to tab 0 with a single page.
        param.tabIndex = 5;
        start(param);
        assertEquals(0xFF1565C0, text(0).getCurrentTextColor());
        assertEquals(1, fragments().size());
    }

    @Test
    public void unreadBadgeShowsOnLastTabAfterBroadcast() {
        start(null);
        // Only the last tab's badge reacts to the unread broadcast; tab 0's badge stays hidden.
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.tab_tv_unread_count).getVisibility());
        AppController.getInstance().getFunctionRouter().sendUnreadCountBroadcast(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.tab_tv_unread_count).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.tab_tv_unread_count).getVisibility());
        // A pause and resume between the two broadcasts checks that the receiver still gets the
        // second one, which hides the badge again.
        controller.pause().resume();
        AppController.getInstance().getFunctionRouter().sendUnreadCountBroadcast(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.tab_tv_unread_count).getVisibility());
    }

    // A theme config set while the main page is open rebuilds its tabs and its shown page on
    // onStart, also when the page opened without one.
    @Test
    public void newThemeConfigReloadsTabsOnStart() {
        ThemeConfig config = AppConfig.getInstance().getThemeConfig();
        // Clearing the theme first makes the activity open without tabs, so the onStart reload is
        // what builds them.
        AppConfig.getInstance().setThemeConfig(null);
        start(null);
        AppConfig.getInstance().setThemeConfig(config);
        // Cycling through stop, restart and start runs onStart, where the new config is applied.
        // The grid's column count follows the number of tabs.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(3, grid.getNumColumns());
        assertEquals(1, fragments().size());
        tap(1);
        // Removing the third tab from the config object and setting it again makes the next
        // onStart rebuild with two tabs while tab 1 is selected.
        config.getTab().remove(2);
        AppConfig.getInstance().setThemeConfig(config);
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getAdapter().getCount());
        int shown = 0;
        for (Fragment page : fragments()) shown += page.isVisible() ? 1 : 0;
        assertEquals(1, shown); // the old pages are removed
        // The reload flag is expected to be cleared once the rebuild has run.
        assertFalse(AppConfig.getInstance().needReload);
    }

    @Test
    public void backTwiceExits() {
        MainActivity activity = start(null);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only shows the hint toast; a second press soon
        // after finishes the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_toast_message);
        assertEquals("再按一次退出程序", toast.getText().toString());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
