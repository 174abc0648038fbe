// Stand-in for the Weex SDK's WXSDKInstance (the real engine is not available): renders a bundle as a plain text view.
package com.taobao.weex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.component.WXComponent;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {

    private static final AtomicInteger nextId = new AtomicInteger(1);

    /** Components on this instance, by ref (WXComponent registers itself here). */
    public final Map<String, WXComponent> components = new HashMap<>();
    /** Names of the global events fired on this instance, in order. */
    public final List<String> firedEvents = new ArrayList<>();
    /** Last lifecycle call: "start", "resume", "pause", "stop", "destroy", or "destroyed" after destroy(). */
    public String state = "created";

    private final Context context;
    private final String instanceId = String.valueOf(nextId.getAndIncrement());
    private IWXRenderListener listener;
    private int width;
    private int height;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public Context getContext() {
        return context;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        this.listener = listener;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Loads the bundle on a background thread (http/https over HTTP, otherwise from a file) and renders it on the main thread. */
    public void renderByUrl(String pageName, final String url, final Map<String, Object> options,
                            final String jsonInitData, final WXRenderStrategy strategy) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread("weex-load-" + instanceId) {
            @Override
            public void run() {
                try {
                    // Unlike the Weex SDK, which fetches remote bundles through the registered
                    // IWXHttpAdapter, this stub opens its own HttpURLConnection and ignores any
                    // adapter.
                    final String bundle = load(url);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            render(bundle, options, jsonInitData, strategy);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onException(WXSDKInstance.this, "WX_LOAD_ERROR", url + ": " + e);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /** Shows the bundle's text in a plain view and reports it to the render listener. */
    public void render(String template, Map<String, Object> options, String jsonInitData, WXRenderStrategy strategy) {
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(template)) {
            listener.onException(this, "WX_EMPTY_BUNDLE", "the bundle is empty");
            return;
        }
        // Unlike the Weex SDK, which runs the bundle as JavaScript and builds native views from
        // it, this stub shows the raw bundle text in one TextView inside a FrameLayout.
        TextView text = new TextView(context);
        text.setText(template);
        FrameLayout root = new FrameLayout(context);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(text);
        listener.onViewCreated(this, root);
        listener.onRenderSuccess(this, width, height);
    }

    public void fireGlobalEventCallback(String event, Map<String, Object> params) {
        // This stub only records the event name and drops params, whereas the Weex SDK passes the
        // event on to listeners in the page's JavaScript.
        firedEvents.add(event);
    }

    /**
     * These lifecycle calls only record state in this stub; the Weex SDK also passes them on to
     * the page's components.
     */
    public void onActivityStart() {
        state = "start";
    }

    public void onActivityResume() {
        state = "resume";
    }

    public void onActivityPause() {
        state = "pause";
    }

    public void onActivityStop() {
        state = "stop";
    }

    public void onActivityDestroy() {
        state = "destroy";
    }

    public void destroy() {
        listener = null;
        components.clear();
        state = "destroyed";
    }

    private static String load(String url) throws IOException {
        InputStream in;
        HttpURLConnection connection = null;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                connection.disconnect();
                throw new IOException("HTTP " + code);
            }
            in = connection.getInputStream();
        } else {
            in = new FileInputStream(url.startsWith("file://") ? url.substring("file://".length()) : url);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
