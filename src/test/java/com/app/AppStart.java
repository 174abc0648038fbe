/*
 * Drives a manual end-to-end run under Robolectric with a paused main looper. settle runs the main
 * looper and any requested services for a fixed span of real time. show prints the visible texts
 * and draws the decor view into a PNG. After the launcher is handled, the first explicit activity
 * it started is built from its intent and shown the same way.
 */
package com.app;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.activity.AdLauncherActivity;
import com.app.baseProduct.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user does: the manifest's launcher activity under Robolectric, running the
 * services it starts. A shown guide is paged to its end and its button tapped. With
 * -Dserver=ADDRESS it types that address into the test-server panel and taps the button.
 * Prints the resumed activity and the texts on its screen and saves target/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {
    /**
     * Numbers the screenshots within one run, so the first file is screen-1.png.
     */
    private int shots = 0;

    @Test
    public void start() throws Exception {
        // setup takes the launcher through create, start and resume before the first settle.
        Activity launcher = Robolectric.buildActivity(AdLauncherActivity.class).setup().get();
        settle(3000);
        show(launcher);
        View guide = launcher.findViewById(R.id.tv_goto_main);
        // The guide is handled only when its button exists and its layout is on screen.
        // setCurrentItem(2) moves to the third page, which LauncherTest shows is where the button
        // becomes visible.
        if (guide != null && launcher.findViewById(R.id.layout_excessive_launcher).isShown()) {
            ((ViewPager) launcher.findViewById(R.id.viewPager)).setCurrentItem(2);
            guide.performClick();
            settle(5000);
        }
        String server = System.getProperty("server");
        // Skipped unless -Dserver is given and the launcher has the address field.
        if (server != null && launcher.findViewById(R.id.editText) != null) {
            ((EditText) launcher.findViewById(R.id.editText)).setText(server);
            ((Button) launcher.findViewById(R.id.bnt_test)).performClick();
            settle(5000);
        }
        Intent started = shadowOf(launcher.getApplication()).getNextStartedActivity();
        // Intents without a component, such as the permission request StartTest expects, are
        // skipped so that only an explicit activity is built.
        while (started != null && started.getComponent() == null) {
            started = shadowOf(launcher.getApplication()).getNextStartedActivity();
        }
        if (started != null) {
            // The class is loaded by name from the intent, and the intent is passed on so its
            // extras reach the new activity.
            Class<? extends Activity> page = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            Activity next = Robolectric.buildActivity(page, started).setup().get();
            settle(3000);
            show(next);
        }
    }

    /** Runs the main looper, and the services the app starts, as the system would. */
    private void settle(long millis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each round idles the main looper, runs the queued services, then sleeps 100 ms so
        // background threads can post results. For example, 3000 ms gives about 30 rounds.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            // Drains every queued service intent, including any that a service queues during its
            // own startCommand.
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                // Passes no flags and start id 1 to onStartCommand.
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            }
            Thread.sleep(100);
        }
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("Resumed: " + activity.getClass().getName());
        printTexts(root, "  ");
        // Uses a fixed 480x800 px layout so every screenshot has the same size whatever display
        // Robolectric emulates.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        File png = new File("target/screen-" + (++shots) + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getPath());
    }

    private void printTexts(View view, String indent) {
        // Invisible and gone subtrees are skipped. Children reuse the same indent, so the printout
        // is flat.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
