/*
 * Stand-in for cn.trinea.android.common.util.ToastUtils of trinea android-common (not served by a
 * registry). Shows a Toast, short unless a duration is given.
 */
package cn.trinea.android.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
