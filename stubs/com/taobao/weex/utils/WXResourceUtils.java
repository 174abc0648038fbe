// Stand-in for the Weex SDK's WXResourceUtils (the real engine is not available): parses a CSS-style color.
package com.taobao.weex.utils;

import android.graphics.Color;

import java.util.Locale;

public class WXResourceUtils {

    /** "#RGB", "#RRGGBB", "#AARRGGBB", "rgb(r,g,b)", "rgba(r,g,b,a)" (a from 0 to 1) or a color name; 0 when unreadable. */
    public static int getColor(String color) {
        String text = color == null ? "" : color.trim().toLowerCase(Locale.ROOT);
        if (text.isEmpty()) {
            return 0;
        }
        try {
            if (text.matches("#[0-9a-f]{3}")) {
                return Color.parseColor("#" + text.charAt(1) + text.charAt(1) + text.charAt(2) + text.charAt(2)
                        + text.charAt(3) + text.charAt(3));
            }
            if (text.startsWith("rgb(") || text.startsWith("rgba(")) {
                if (!text.endsWith(")")) {
                    return 0;
                }
                String[] parts = text.substring(text.indexOf('(') + 1, text.length() - 1).split(",");
                boolean withAlpha = text.startsWith("rgba(");
                if (parts.length != (withAlpha ? 4 : 3)) {
                    return 0;
                }
                int alpha = withAlpha ? Math.round(clamp(Float.parseFloat(parts[3].trim()), 0, 1) * 255) : 255;
                return Color.argb(alpha, channel(parts[0]), channel(parts[1]), channel(parts[2]));
            }
            return Color.parseColor(text);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    private static int channel(String part) {
        return Math.round(clamp(Float.parseFloat(part.trim()), 0, 255));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
