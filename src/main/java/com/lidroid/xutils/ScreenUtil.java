/*
 * Converts dp to pixels using the app's display density, rounding to nearest.
 */
package com.lidroid.xutils;

import com.dorrorel.im.global.App;

public class ScreenUtil {

    static public int dp2px(float dpValue){
        final float scale = App.getInstance().getApplicationContext().getResources().getDisplayMetrics().density;

        return (int)(dpValue * scale + 0.5f);

    }

}
