/*
 * Delegates to TextUtils.isEmpty, true for null or zero-length text.
 */
package util;

import android.text.TextUtils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String value) {
        return TextUtils.isEmpty(value);
    }
}
