/*
 * Declares image loading into an ImageView, with an optional disk-cache choice and success
 * callback, or as a Bitmap delivered through a DataCallback.
 */
package com.app.controller;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageLoader {
    void display(String url, ImageView view);
    void displayWithCallback(String url, ImageView view, boolean enableDiskCache, DataCallback<Boolean> callback);
    void displayWithCache(String url, ImageView view, boolean enableDiskCache);
    void loadBitmap(String url, DataCallback<Bitmap> callback);
}
