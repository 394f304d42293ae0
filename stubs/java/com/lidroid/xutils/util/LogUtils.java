/*
 * Stand-in for com.lidroid.xutils.util.LogUtils of xUtils 2 (no registry serves xUtils 2).
 * e(msg) logs at error level with a tag naming the calling class, method and line.
 */
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    public static void e(String content) {
        Log.e(callerTag(), String.valueOf(content));
    }

    private static String callerTag() {
        StackTraceElement[] st = new Throwable().getStackTrace();
        if (st.length < 3) {
            return "LogUtils";
        }
        StackTraceElement c = st[2];
        String cls = c.getClassName();
        cls = cls.substring(cls.lastIndexOf('.') + 1);
        return cls + "." + c.getMethodName() + "(L:" + c.getLineNumber() + ")";
    }
}
