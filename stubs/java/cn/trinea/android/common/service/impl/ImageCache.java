/*
 * Stand-in for cn.trinea.android.common.service.impl.ImageCache of trinea android-common (not served
 * by a registry). An in-memory image cache keyed by URL, bounded to an eighth of the heap. The app
 * only keeps a reference to it (FriendRequestAdapter) and loads its images through other loaders.
 */
package cn.trinea.android.common.service.impl;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCache extends LruCache<String, Bitmap> {

    public ImageCache() {
        super((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}
