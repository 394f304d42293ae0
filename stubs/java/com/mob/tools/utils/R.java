/*
 * Stand-in for com.mob.tools.utils.R of MobTools (ShareSDK's helper library, not served by a
 * registry). getCachePath gives a cache folder for share images.
 */
package com.mob.tools.utils;

import android.content.Context;

import java.io.File;

public class R {

    /**
     * The folder mob/[category] under the app's cache directory, created if missing; the path ends
     * with a separator, as the callers append a file name.
     */
    public static String getCachePath(Context context, String category) {
        File dir = new File(context.getCacheDir(), "mob");
        if (category != null && category.length() > 0) {
            dir = new File(dir, category);
        }
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
