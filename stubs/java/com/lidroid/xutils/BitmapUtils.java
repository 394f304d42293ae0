/*
 * Stand-in for com.lidroid.xutils.BitmapUtils of xUtils 2 (no registry serves xUtils 2).
 * display(ImageView, url) loads the image asynchronously into the view through Picasso.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class BitmapUtils {

    private final Context context;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void display(ImageView container, String uri) {
        Picasso.with(context).load(uri).into(container);
    }
}
