/*
 * Checks that, under Robolectric's default setup, the application is a CoreApplication with an
 * AppMainController, and that the launcher shows its test-server panel.
 */
package com.app;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.app.activity.AdLauncherActivity;
import com.app.activity.CoreApplication;
import com.app.baseProduct.R;
import com.app.controller.AppController;
import com.app.controller.api.AppMainController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** A developer build starts through CoreApplication and lands on the launcher's test-server panel. */
    @Test
    public void developerBuildLandsOnTheTestPanel() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CoreApplication);
        assertTrue(AppController.getInstance().getMainController() instanceof AppMainController);
        AdLauncherActivity launcher = Robolectric.buildActivity(AdLauncherActivity.class).setup().get();
        // Runs the posted work so the panel's visibility is settled before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.layout_test).getVisibility());
        assertTrue(launcher.findViewById(R.id.bnt_test).isShown());
        // The only activity the launcher starts is the runtime permission request; the second call
        // finds nothing, so no page is opened.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(launcher).getNextStartedActivity().getAction());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
