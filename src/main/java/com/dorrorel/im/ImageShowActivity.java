/*
 * Shows one picture full screen from the URL in the Portrait extra, built in code with no layout
 * file, and a tap on the picture closes the screen.
 */
package com.dorrorel.im;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 查看头像大图，extra Portrait 为图片地址，点击关闭
 */
public class ImageShowActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        // FIT_CENTER scales the whole picture to fit the screen and keeps its aspect ratio.
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(image);
        // Glide loads the picture in the background and ties the request to this activity's
        // lifecycle.
        Glide.with(this).load(getIntent().getStringExtra("Portrait")).into(image);
    }
}
