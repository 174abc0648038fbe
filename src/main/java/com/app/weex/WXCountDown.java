package com.app.weex;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.WXComponent;

/** The "yc-countdown" page element: a text counting seconds down to 0. */
public class WXCountDown extends WXComponent {

    /**
     * Ticks run on the main thread, where the host TextView may be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int seconds;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            ((TextView) getHostView()).setText(String.valueOf(seconds));
            // Stops after showing 0: start(3) shows 3, 2, 1 and 0 over three seconds.
            if (seconds > 0) {
                seconds--;
                handler.postDelayed(this, 1000);
            }
        }
    };

    public WXCountDown(WXSDKInstance instance, String ref) {
        super(instance, ref, new TextView(instance.getContext()));
    }

    /** Shows seconds and counts down once a second, replacing a running count. */
    public void start(int seconds) {
        // A pending tick is dropped so two counts never run on one view.
        handler.removeCallbacks(tick);
        this.seconds = seconds;
        tick.run();
    }
}
