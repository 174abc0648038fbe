package com.app.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.app.controller.DataCallback;
import com.app.util.UrlUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images from app URLs, http(s) URLs or file paths on a worker thread and shows them on the
 * main thread. A view shows the image of its latest load; an earlier load that ends later is dropped.
 */
public class ImageLoaderPresenter {

    /**
     * Holds at most 32 bitmaps, counted by entry rather than by bytes; the least recently used
     * goes first.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(32);
    /** The latest load of each view (main thread only). */
    private static final Map<ImageView, Object> LATEST = new WeakHashMap<ImageView, Object>();
    /**
     * Results are posted here, so views and LATEST are touched only on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int defaultImage;

    /** defaultImage is shown when a load fails; -1 for none. */
    public ImageLoaderPresenter(int defaultImage) {
        this.defaultImage = defaultImage;
    }

    public void displayImage(String url, ImageView imageView) {
        displayImage(url, imageView, false);
    }

    /** With cache, an image loaded before is shown at once from memory. */
    public void displayImage(String url, ImageView imageView, boolean cache) {
        load(url, imageView, cache, null);
    }

    /** The callback gets whether the image was shown. */
    public void loadImage(String url, ImageView imageView, DataCallback<Boolean> callback) {
        load(url, imageView, false, callback);
    }

    private void load(final String url, final ImageView imageView, final boolean cache, final DataCallback<Boolean> callback) {
        // A fresh object for each load, compared by identity, tells a view's latest load from
        // earlier ones.
        final Object request = new Object();
        // Put before any return, so a cache hit also overrides an earlier load still running for
        // this view.
        LATEST.put(imageView, request);
        // Without cache, the memory copy is neither read now nor written later.
        Bitmap cached = cache ? CACHE.get(url) : null;
        if (cached != null) {
            // A cache hit is shown at once on the calling thread, callback included.
            show(imageView, cached, callback);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // App URLs (image://, js://) are resolved to their http or file:// URL first.
                    String target = url.contains("://") ? UrlUtil.resolveUrl(url) : url;
                    InputStream in = target.startsWith("http://") || target.startsWith("https://")
                            ? new URL(target).openStream() : new FileInputStream(target.replace("file://", ""));
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null bitmap, from a failed read or undecodable data, is never cached, so the
                // next load tries again.
                if (bitmap != null && cache) {
                    CACHE.put(url, bitmap);
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If a later load of the same view replaced request, this result is
                        // dropped and its callback never runs.
                        if (LATEST.get(imageView) == request) {
                            show(imageView, result, callback);
                        }
                    }
                });
            }
        }.start();
    }

    private void show(ImageView imageView, Bitmap bitmap, DataCallback<Boolean> callback) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (defaultImage != -1) {
            imageView.setImageResource(defaultImage);
        }
        if (callback != null) {
            // true only when a bitmap was set.
            callback.dataCallback(bitmap != null);
        }
    }
}
