package com.app.weexlib.util;

import android.content.Context;
import android.util.DisplayMetrics;

/** Weex sizes are given on a 750-unit-wide viewport. */
public class PixelUtil {

    /** A weex size (e.g. a nav bar "32px") as the dp/sp value TextView.setTextSize takes on this screen. */
    public static float convert(Context context, int weexSize) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, 32 on a 1080 px wide screen of density 3 gives 32 * 1080 / 3 / 750 = 15.36.
        return weexSize * metrics.widthPixels / metrics.density / 750f;
    }
}
