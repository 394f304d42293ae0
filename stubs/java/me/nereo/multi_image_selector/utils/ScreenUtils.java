/*
 * Stand-in for me.nereo.multi_image_selector.utils.ScreenUtils of MultiImageSelector (not served by
 * a registry).
 */
package me.nereo.multi_image_selector.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class ScreenUtils {

    /** The screen's width (x) and height (y) in pixels. */
    public static Point getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }
}
