/*
 * Reads an image file at reduced resolution in two decodes: first only its size, then its pixels
 * at the chosen sampling step.
 */
package com.dorrorel.im.friend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片压缩：发布动态前把选中的图片缩小
 */
public class ImageUtils {

    /**
     * 图片的最大边长（像素）
     */
    private static final int MAX_SIDE = 800;

    /**
     * 按 2 的幂次采样读入图片，使长宽都不超过 MAX_SIDE；文件无法解码时返回 null
     */
    public Bitmap compressImage(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int sampleSize = 1;
        // Example: a 2000x1000 image becomes 1000x500 at step 2, which is still too wide, then
        // 500x250 at step 4, so sampleSize is 4.
        while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
