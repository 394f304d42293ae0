/*
 * Stand-in for cn.trinea.android.common.util.CacheManager of trinea android-common (not served by a
 * registry). Hands out the one image cache of the process.
 */
package cn.trinea.android.common.util;

import cn.trinea.android.common.service.impl.ImageCache;

public class CacheManager {

    private static ImageCache imageCache;

    public static synchronized ImageCache getImageCache() {
        if (imageCache == null) {
            imageCache = new ImageCache();
        }
        return imageCache;
    }
}
