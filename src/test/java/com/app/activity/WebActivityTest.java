/*
 * Runs WebActivity against a stub server, covering page loading and title, reload and error retry,
 * back and close handling, the title menu copying user data, forwarding to another page, and
 * picking pictures by album, crop or camera. setUp opens the page through the app's own function
 * router and builds the activity from the intent it starts, so each test sees a page already
 * loading index.js. got and callback collect what the picture callbacks deliver.
 */
package com.app.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.baseProduct.R;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.model.AppConfig;
import com.app.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private StubServer server;
    private String url;
    private WebActivity activity;
    private WebView web;
    /**
     * Starts as "none" so a null delivered by a callback can be told apart from no call at all.
     */
    private final Object[] got = {"none"};
    private final DataCallback<String> callback = new DataCallback<String>() {
        @Override
        public void dataCallback(String path) {
            got[0] = path;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0, new File("stubs/server"));
        // The API host and the page URL use the port the stub server reports, so nothing depends
        // on a fixed port.
        AppConfig.getInstance().getAppInfo().apiHost = "http://127.0.0.1:" + server.getPort();
        url = "http://127.0.0.1:" + server.getPort() + "/dist/index.js";
        AppController.getInstance().getFunctionRouter().openUrl(url.replace("http", "url"));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // The WebView is the first child of the widget_web container rather than a view with its
        // own id.
        web = (WebView) ((ViewGroup) activity.findViewById(R.id.widget_web)).getChildAt(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_toast_message)).getText().toString();
    }

    @Test
    public void showsPageOfUrlLinkWithTitleRefreshAndRetry() {
        ShadowWebView page = shadowOf(web);
        assertEquals(url, page.getLastLoadedUrl());
        // The title bar text follows the page title, and the right button reloads.
        page.getWebChromeClient().onReceivedTitle(web, "帮助");
        assertEquals("帮助", ((TextView) activity.findViewById(R.id.iv_top_title)).getText().toString());
        click(R.id.iv_top_right);
        assertEquals(1, page.getReloadInvocations());
        // A load error swaps the web view for the error layout. Its retry button swaps them back
        // and reloads, so the reload count reaches 2.
        page.getWebViewClient().onReceivedError(web, -2, "offline", url);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.network_error).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.widget_web).getVisibility());
        click(R.id.btn_network_error);
        assertEquals(View.GONE, activity.findViewById(R.id.network_error).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.widget_web).getVisibility());
        assertEquals(2, page.getReloadInvocations());
    }

    @Test
    public void backGoesBackThenCloses() {
        // While the web view has history, the left button goes back instead of finishing, and a
        // finished load shows the close button.
        shadowOf(web).setCanGoBack(true);
        click(R.id.iv_top_left);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_top_colse).getVisibility());
        assertFalse(activity.isFinishing());
        shadowOf(web).setCanGoBack(false);
        click(R.id.iv_top_left);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeButtonClosesPage() {
        activity.onWebViewStatus(2);
        click(R.id.iv_top_colse);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void titleMenuCopiesUserData() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        do {
            Thread.sleep(50);
            // The title menu works on user data that may not have arrived yet. The test repeats
            // the tap and menu item 1 every 50 ms for up to 5 s until the expected toast appears.
            click(R.id.iv_top_title);
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(1, 0);
        } while (!"复制成功".equals(toast()) && System.currentTimeMillis() < end);
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Item 1 put the expected value on the clipboard; item 2 shows a toast instead of copying.
        assertEquals("13800000000", clip.getPrimaryClip().getItemAt(0).getText().toString());
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(2, 0);
        assertEquals("你还未填写身份证", toast());
    }

    @Test
    public void callbackOpensFormUrlOrNativeMainPage() {
        // With the launch mode left as it is, callback(1) opens the page URL with ACTION_VIEW and
        // closes this page.
        activity.callback(1);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(url, next.getDataString());
        assertTrue(activity.isFinishing());
        String mode = AppConfig.getInstance().getAppInfo().launchMode;
        // The launch mode lives in a singleton, so it is restored in finally even if callback
        // throws. In native mode callback(1) opens MainActivity instead.
        AppConfig.getInstance().getAppInfo().launchMode = "native";
        try {
            activity.callback(1);
        } finally {
            AppConfig.getInstance().getAppInfo().launchMode = mode;
        }
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void pagePictureThroughAlbumAndCrop() throws Exception {
        // From here got holds a Uri, the first value the page's file chooser receives.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                got[0] = value[0];
            }
        }, null);
        menuButton(R.id.btn_camera_pop_album);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A real 40 by 20 PNG is written so the crop screen has an image to load.
        File png = File.createTempFile("pic", ".png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The album result starts a crop request for the same file URI.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(png), crop.intent.getData());
        // The crop activity is run for real, and its result code and intent are handed back as the
        // system would when it finishes.
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        File cropped = new File(((Uri) got[0]).getPath());
        // The page receives a cropped file saved in the activity's cache directory.
        assertTrue(cropped.isFile() && cropped.getParentFile().equals(activity.getCacheDir()));
    }

    /**
     * Popup choices are taken from the latest popup window's content view, then the looper idles
     * for the click's posted work.
     */
    private void menuButton(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cameraAsksPermission() {
        // Mode 0 offers the choices in a popup window and mode 1 in a dialog, as this test and the
        // next one use them.
        activity.takePicture(callback, null, 0);
        menuButton(R.id.btn_camera_pop_camera);
        assertEquals(android.Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Denial (-1 is PERMISSION_DENIED) shows the no-permission toast and starts an activity
        // for result with request code 200. A grant (0) starts the camera with an output file.
        activity.onRequestPermissionsResult(200, new String[]{android.Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals(activity.getString(R.string.no_permissions), toast());
        assertEquals(200, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.onRequestPermissionsResult(200, new String[]{android.Manifest.permission.CAMERA}, new int[]{0});
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertTrue(camera.hasExtra(MediaStore.EXTRA_OUTPUT));
    }

    @Test
    public void dialogGalleryWithoutCropAndCancels() {
        activity.takePicture(callback, null, 1);
        // Item 1 of the dialog picks from the gallery; without cropping, the callback gets the
        // content URI as a string.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals("content://media/1", got[0]);
        activity.camera(callback, null);
        // A cancelled camera result hands null to the callback.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);
        // Reset so that the next null can only come from the popup's cancel button.
        got[0] = "none";
        activity.takePicture(callback, null, 0);
        menuButton(R.id.btn_camera_pop_cancel);
        assertNull(got[0]);
    }
}
