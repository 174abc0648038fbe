// Stand-in for the Weex SDK's WXUtils (the real engine is not available): reads a style number such as "32px".
package com.taobao.weex.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WXUtils {

    private static final Pattern LEADING_NUMBER = Pattern.compile("^\\s*([-+]?(\\d+(\\.\\d*)?|\\.\\d+))");

    /** A number, or the leading number of a string ("32px" gives 32), as an int; 0 when there is none. */
    public static int getInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value == null) {
            return 0;
        }
        Matcher matcher = LEADING_NUMBER.matcher(value.toString());
        return matcher.find() ? (int) Double.parseDouble(matcher.group(1)) : 0;
    }
}
