/*
 * Stand-in for cn.sharesdk.framework.ShareSDK (ShareSDK, not served by a registry). initSDK records
 * the application context; OnekeyShare.show falls back to it when given no context.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private static Context appContext;

    public static void initSDK(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The context recorded by initSDK, or null before it. */
    public static Context getContext() {
        return appContext;
    }
}
