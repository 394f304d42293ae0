/*
 * Stand-in for cn.trinea.android.common.util.StringUtils of trinea android-common (not served by a
 * registry).
 */
package cn.trinea.android.common.util;

public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
